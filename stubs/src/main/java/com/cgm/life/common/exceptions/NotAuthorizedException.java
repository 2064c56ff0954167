// Stand-in for the CGM LIFE SDK (com.cgm.life): thrown when the caller is not logged in or not known to the platform, written from this project's calls.
package com.cgm.life.common.exceptions;

public class NotAuthorizedException extends RuntimeException {

    public NotAuthorizedException(String message) {
        super(message);
    }
}
