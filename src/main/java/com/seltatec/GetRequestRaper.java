/*
 * Wraps an AndroidNetworking GET request builder for B4A, so script code can add query parameters
 * and headers, run the request, and receive the outcome as events named from EventName.
 * executRequest picks one of two paths. URLs matched by isHtml are read on a new thread through
 * HttpURLConnection, with the builder's headers copied onto the connection. All other URLs go
 * through the library's string request. Both paths end in a success event carrying the body text
 * and the request tag, or in reportError, which packs the ANError fields into an Error and raises
 * the error event.
 */
package com.seltatec;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Headers;

@BA.ShortName("GetRequest")
public class GetRequestRaper extends AbsObjectWrapper<ANRequest.GetRequestBuilder<?>>{

    private BA ba;
    private String EventName;

    /**
     * Stores the runtime handle and the event prefix used to name every raised event, and makes
     * builder the wrapped object that all other members read through getObject.
     */
    public GetRequestRaper(final ANRequest.GetRequestBuilder<?> builder, BA ba, String EventName){

        this.ba = ba;
        this.EventName = EventName;
        setObject(builder);
    }
    /**
     * Leaves ba, EventName and the wrapped builder unset.
     */
    public GetRequestRaper(){}
    /**
     * The tag comes from a request built from the current builder; true goes to
     * AndroidNetworking.forceCancel, false to cancel.
     */
    public void Cancel(boolean forceCancel){
        if (forceCancel){
            AndroidNetworking.forceCancel(getObject().build().getTag());
        }else{
            AndroidNetworking.cancel(getObject().build().getTag());
        }
    }

    /**
     * Adds to the URL query string, not a body; returns this so calls can be chained.
     */
    public GetRequestRaper addParametrs(String key , String value){
        getObject().addQueryParameter(key,value);
        return this;
    }
    public GetRequestRaper addHeader(String key, String value){
        getObject().addHeaders(key,value);
        return this;
    }
    /**
     * Each field is copied in its own try block, so a getter that throws, such as toString on a
     * null response or getMessage on a null cause, leaves only that field unset.
     * raiseEventFromDifferentThread is used because getHtml calls this from its worker thread.
     */
    private void reportError(ANError anError){
        Error error = new Error();
        try {
            error.setErrorBody(anError.getErrorBody());
        }catch (Exception e){}
        try {
            error.setResponseBody(anError.getResponse().toString());
        }catch (Exception e){}
        try {
            error.setErrorMsage(anError.getMessage());
        }catch (Exception e){}
        try {
            error.setErrorLocalizedMsage(anError.getLocalizedMessage());
        }catch (Exception e){}
        try {
            error.setErrorDetails(anError.getErrorDetail());
        }catch (Exception e){}
        try {
            error.setCauseMessage(anError.getCause().getMessage());
        }catch (Exception e){}
        // Only the suffix is lowercased here; Fastnet.initialize has already lowercased EventName.
        ba.raiseEventFromDifferentThread(this, null, 0, EventName + "_" + "onError".toLowerCase(), false,
                new Object[] {error, getObject().build().getTag()});
    }

    public void executRequest(){
        final ANRequest anRequest  = getObject().build();
        final String url = anRequest.getUrl();
        // A null URL skips isHtml, which would throw on endsWith, and takes the library path.
        if (url != null && isHtml(url)){
            // getHtml blocks while reading the socket, so each call gets its own new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getHtml(url);
                }
            }).start();
        }else{
            // The library calls back onResponse or onError; a success raises the event with the
            // body text and the request tag.
            anRequest.getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    ba.raiseEvent(this,EventName + "_" + "onSucsess".toLowerCase(),response,getObject().build().getTag());
                }

                @Override
                public void onError(ANError anError) {
                    reportError(anError);
                }
            });
        }
    }

    // URLs that look like a page or a bare domain are fetched directly instead of through AndroidNetworking
    private boolean isHtml(String url) {
        // The match is a plain suffix test on the whole string. A URL ending in page.html or in a
        // bare .com host takes the direct path, and so does any URL whose last letters happen to
        // be "ir", "co" or "app".
        return url.endsWith("html") || url.endsWith("com") || url.endsWith("ir") || url.endsWith("co") || url.endsWith("app");
    }

    /**
     * Both branches run the same steps and differ only in the connection type chosen by the https
     * prefix. The success event is raised before disconnect.
     */
    private void getHtml(String link) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(link);
            InputStream in;
            if (link.startsWith("https")) {
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                connection = conn;
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                // Headers must be copied before getInputStream opens the connection, since request
                // properties can't be added once it is connected.
                addHeaders(conn);
                in = conn.getInputStream();
                String html = convertStreamToString(in);
                ba.raiseEventFromDifferentThread(this, null, 0, EventName + "_" + "onSucsess".toLowerCase(), false,
                        new Object[] {html, getObject().build().getTag()});
                conn.disconnect();

            } else {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                connection = conn;
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                addHeaders(conn);
                in = conn.getInputStream();
                String html = convertStreamToString(in);
                ba.raiseEventFromDifferentThread(this, null, 0, EventName + "_" + "onSucsess".toLowerCase(), false,
                        new Object[] {html, getObject().build().getTag()});
                conn.disconnect();
            }
        } catch (final Exception e) {
            // connection is kept outside the branches so it can be disconnected whichever step
            // failed, including getInputStream throwing on an error status.
            if (connection != null) {
                connection.disconnect();
            }
            ANError anError = new ANError(e.getMessage(),e);
            // Any exception here, from a malformed URL to a failed read, is reported with the
            // detail connectionError.
            anError.setErrorDetail("connectionError");
            reportError(anError);
        }
    }

    /**
     * Copies every header name and value pair the builder holds, in order, onto the raw
     * connection.
     */
    private void addHeaders(HttpURLConnection conn) {
        Headers headers = getObject().build().getHeaders();
        for (int i = 0; i < headers.size(); i++) {
            conn.addRequestProperty(headers.name(i), headers.value(i));
        }
    }

    /**
     * Reads line by line and appends a newline after each line, so \r\n endings become \n and a
     * body without a final newline gains one. An IOException mid-read returns the text read so
     * far. The platform default charset is used.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
