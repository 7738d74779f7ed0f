/*
 * Exposed to B4A as ResponseError, with one getter and setter for each String field.
 */
package com.seltatec;

import anywheresoftware.b4a.BA;

/**
 * Holder for request failures (GET, POST, upload and bitmap). Each field stays null unless its
 * getter succeeded while being filled.
 */
@BA.ShortName("ResponseError")
public class Error {

    /**
     * In GetBitmapReQuest.onError, ErrorBody takes ANError.getErrorBody() and ResponseBody takes
     * the response object's toString(). A null response throws there, which leaves ResponseBody
     * null.
     */
    private String ErrorBody;
    private String ResponseBody;
    /**
     * Filled from getErrorDetail(), the library's short description of the failure kind.
     */
    private String ErrorDetails;
    /**
     * ErrorMsage holds getMessage() and ErrorLocalizedMsage holds getLocalizedMessage().
     */
    private String ErrorMsage;
    private String ErrorLocalizedMsage;
    /**
     * Holds the cause's message; it stays null when the error has no cause.
     */
    private String CauseMessage;

    public String getErrorBody() {
        return ErrorBody;
    }

    public void setErrorBody(String errorBody) {
        ErrorBody = errorBody;
    }

    public String getResponseBody() {
        return ResponseBody;
    }

    public void setResponseBody(String responseBody) {
        ResponseBody = responseBody;
    }

    public String getErrorDetails() {
        return ErrorDetails;
    }

    public void setErrorDetails(String errorDetails) {
        ErrorDetails = errorDetails;
    }

    public String getErrorMsage() {
        return ErrorMsage;
    }

    public void setErrorMsage(String errorMsage) {
        ErrorMsage = errorMsage;
    }

    public String getErrorLocalizedMsage() {
        return ErrorLocalizedMsage;
    }

    public void setErrorLocalizedMsage(String errorLocalizedMsage) {
        ErrorLocalizedMsage = errorLocalizedMsage;
    }

    public String getCauseMessage() {
        return CauseMessage;
    }

    public void setCauseMessage(String causeMessage) {
        CauseMessage = causeMessage;
    }

}
