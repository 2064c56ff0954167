// Stand-in for the CGM LIFE SDK (com.cgm.life): thrown when an element (institution, practice, ...) is not known, written from this project's calls.
package com.cgm.life.common.exceptions;

public class ElementNotFoundException extends RuntimeException {

    public ElementNotFoundException(String message) {
        super(message);
    }
}
