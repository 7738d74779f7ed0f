/*
 * Wraps an AndroidNetworking POST request builder for B4A. Script code adds form fields, a JSON
 * body or headers, and executRequest then runs the request through the library's string listener.
 * A response raises the success event with the body and request tag; an error goes to reportError,
 * which copies the ANError fields into an Error and raises the error event. Event names join
 * EventName with a lowercased suffix, and the builder must be set by the three-argument
 * constructor first.
 */
package com.seltatec;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

@BA.ShortName("PostRequest")
public class PostRequestRaper extends AbsObjectWrapper<ANRequest.PostRequestBuilder<?>>{

    private BA ba;
    private String EventName;

    /**
     * Keeps the runtime handle and event prefix for naming events, and wraps builder for
     * getObject.
     */
    public PostRequestRaper(final ANRequest.PostRequestBuilder<?> builder, BA ba, String EventName){

        this.ba = ba;
        this.EventName = EventName;
        setObject(builder);
    }
    public PostRequestRaper(){}

    /**
     * Cancels by the tag of a request built from the current builder, forcefully when forceCancel
     * is true.
     */
    public void Cancel(boolean forceCancel){
        if (forceCancel){
            AndroidNetworking.forceCancel(getObject().build().getTag());
        }else{
            AndroidNetworking.cancel(getObject().build().getTag());
        }
    }

    /**
     * Adds a form body field, where GetRequest's method of the same name adds to the query.
     */
    public PostRequestRaper addParametrs(String key , String value){
        getObject().addBodyParameter(key,value);
        return this;
    }

    /**
     * Sets the request body to the given JSON object; returns this for chaining.
     */
    public PostRequestRaper addJSONParametrs(JSONObject jsonObject){
        getObject().addJSONObjectBody(jsonObject);
        return this;
    }

    public PostRequestRaper addHeader(String key, String value){
        getObject().addHeaders(key,value);
        return this;
    }
    /**
     * Callbacks come from the library's listener; the success event carries the response text and
     * the request tag.
     */
    public void executRequest(){
        getObject().build().getAsString(new StringRequestListener() {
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
    /**
     * Every getter is guarded on its own, so a null response or null cause leaves only that field
     * unset. The event is raised with plain raiseEvent because this runs only from the library
     * listener.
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
        ba.raiseEvent(this,EventName + "_" + "onError".toLowerCase(),error,getObject().build().getTag());
    }
}
