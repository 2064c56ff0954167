// Stand-in for the CGM LIFE SDK (com.cgm.life): the kind of token TokenService.createAuthToken gives, written from this project's calls.
package com.cgm.life.security.dto;

public enum SsoTokenType {
    JWT
}
