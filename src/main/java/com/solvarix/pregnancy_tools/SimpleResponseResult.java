/*
 * Carries one Boolean response field, filled by Gson from the upload server's JSON reply.
 */
package com.solvarix.pregnancy_tools;

public class SimpleResponseResult {

    Boolean response;

    public SimpleResponseResult(){
    }

    public Boolean getResponse() {
        return response;
    }

    public void setResponse(Boolean response) {
        this.response = response;
    }
}
