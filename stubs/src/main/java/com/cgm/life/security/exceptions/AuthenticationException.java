// Stand-in for the CGM LIFE SDK (com.cgm.life): thrown when a key or PIN does not match, written from this project's calls.
package com.cgm.life.security.exceptions;

public class AuthenticationException extends RuntimeException {

    public AuthenticationException(String message) {
        super(message);
    }
}
