/*
 * Wraps an AndroidNetworking multipart builder for B4A uploads. Script code adds text parts, files
 * by path and headers, may choose a single-thread executor, and then calls startUpload. Progress
 * raises onuploadprogress with bytes sent, total bytes and the tag. Completion raises
 * onuploadsucsess with the response text, and failures go to reportErorr, which raises
 * onuploaderror with an Error built from the ANError. Event names join EventName with these
 * lowercased suffixes.
 */
package com.seltatec;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@BA.ShortName("UploadRequest")
public class UploadRequest extends AbsObjectWrapper<ANRequest.MultiPartBuilder<?>> {
    private BA ba;
    private String EventName;

    /**
     * Stores the runtime handle and event prefix, and wraps builder for every later getObject
     * call.
     */
    public UploadRequest(final ANRequest.MultiPartBuilder<?> builder, BA ba, String EventName){

        this.ba = ba;
        this.EventName = EventName;
        setObject(builder);
    }
    public UploadRequest(){}

    public UploadRequest addMultipartParameter(String key , String value){
        getObject().addMultipartParameter(key,value);
        return this;
    }

    public UploadRequest addHeader(String key , String value){
        getObject().addHeaders(key,value);
        return this;
    }

    /**
     * False leaves the library's default executor in place. Each true call installs a new
     * single-thread executor, whose thread ends after a minute idle.
     */
    public UploadRequest setisRunToAnotherThread(boolean isRun) {
        if (isRun){
            // Core and maximum size are both 1 with an unbounded queue, so uploads on this
            // executor run one at a time and later ones wait in line.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            executor.allowCoreThreadTimeOut(true);
            getObject().setExecutor(executor);
        }
        return this;
    }

    /**
     * The path is only wrapped in a File; nothing here checks that it exists, so a bad path
     * surfaces when the request runs.
     */
    public UploadRequest addMultipartFile(String name  , String path){
        File file = new File(path);
        getObject().addMultipartFile(name,file);
        return this;
    }
    /**
     * Unlike the GET and POST wrappers, the caller supplies the tag and the method returns this.
     */
    public UploadRequest Cancel(String tag,boolean forceCancel){
        if (forceCancel){
            AndroidNetworking.forceCancel(tag);
        }else{
            AndroidNetworking.cancel(tag);
        }
        return this;
    }

    public void startUpload(){
        // The progress listener is attached to the built request before getAsString starts it, so
        // progress is reported from the first bytes.
        getObject().build().setUploadProgressListener(new UploadProgressListener() {
            @Override
            public void onProgress(long bytesUploaded, long totalBytes) {
                ba.raiseEvent(this,EventName + "_" + "onUploadProgress".toLowerCase(),bytesUploaded,totalBytes,getObject().build().getTag());
            }
        }).getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                ba.raiseEvent(this,EventName + "_" + "onUploadSucsess".toLowerCase(),response,getObject().build().getTag());
            }

            @Override
            public void onError(ANError anError) {
                reportErorr(anError);
            }
        });
    }

    /**
     * Each field is copied in its own try block, so one failing getter leaves only that field
     * empty. The Error is raised under the upload-specific onuploaderror name, not the onerror
     * name used by the other wrappers.
     */
    private void reportErorr(ANError anError){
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
        ba.raiseEvent(this,EventName + "_" + "onUploadError".toLowerCase(),error,getObject().build().getTag());
    }
}
