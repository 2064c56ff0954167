/*
 * Pairs a string response with a Spring Resource, so one object carries both text and file
 * content.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

import org.springframework.core.io.Resource;

public class MultipartMixedDto {
    private String response;
    private Resource file;

    public String getResponse() {
        return response;
    }

    public Resource getFile() {
        return file;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setFile(Resource file) {
        this.file = file;
    }
}
