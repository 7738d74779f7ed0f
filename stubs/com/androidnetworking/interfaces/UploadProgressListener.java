// Stand-in for Fast Android Networking's UploadProgressListener (not served by Maven Central).
package com.androidnetworking.interfaces;

public interface UploadProgressListener {
    void onProgress(long bytesUploaded, long totalBytes);
}
