// Stand-in for Fast Android Networking's ANError (not served by Maven Central): why a request
// failed, with the server's response and body when it answered with an error status.
package com.androidnetworking.error;

import okhttp3.Response;

public class ANError extends Exception {
    private String errorBody;
    private String errorDetail;
    private Response response;

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }

    public ANError(Response response, String errorBody) {
        super(response.message());
        this.response = response;
        this.errorBody = errorBody;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public Response getResponse() {
        return response;
    }
}
