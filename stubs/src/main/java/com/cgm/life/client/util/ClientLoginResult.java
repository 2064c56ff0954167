// Stand-in for the CGM LIFE SDK (com.cgm.life): the result of a login (failures are thrown as exceptions), written from this project's calls.
package com.cgm.life.client.util;

public enum ClientLoginResult {
    SUCCESS
}
