/*
 * Wraps an AndroidNetworking GET builder to fetch a bitmap and report the result as a B4A event.
 * Fastnet.BuildGetBitmapGetQuery supplies the tagged builder, ba and prefix. Callers may cap the
 * decoded size with the two setters, then call startgetBitmap. It raises one of two events,
 * carrying either the bitmap or a ResponseError, each with the tag as text.
 */
package com.seltatec;

import android.graphics.Bitmap;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;

@BA.ShortName("GetBitmapReQuest")
public class GetBitmapReQuest extends
		AbsObjectWrapper<ANRequest.GetRequestBuilder<?>> {

	private String EventName;
	private BA ba;

	public GetBitmapReQuest() {

	}

	public GetBitmapReQuest(
			ANRequest.GetRequestBuilder<?> builder,
			BA ba, String EventName) {
        this.ba = ba;
		this.EventName = EventName;
		this.setObject(builder);
	}

	/**
	 * Set before startgetBitmap, which builds the request from these limits.
	 */
	public GetBitmapReQuest setBitmapMaxHeight(
			int value) {
		getObject().setBitmapMaxHeight(value);
		return this;
	}

	public GetBitmapReQuest setBitmapMaxWidth(
			int value) {
		getObject().setBitmapMaxWidth(value);
		return this;
	}

	public void startgetBitmap() {

		getObject().build().getAsBitmap(new BitmapRequestListener() {

			@Override
			public void onResponse(Bitmap response) {
				// The tag is read back by building the request again from the same builder.
				ba.raiseEvent(this, EventName
						+ "_onGetBitmapOkListener".toLowerCase(),
						new Object[] { response,
								getObject().build().getTag().toString() });
			}

			@Override
			public void onError(ANError anError) {
				// Each ANError getter is copied inside its own try, so a failure such as a null
				// response or cause leaves only that field null. The error event is still raised.
				Error error = new Error();
                try {
                    error.setErrorBody(anError.getErrorBody());
                } catch (Exception e) {
                }

                try {
                    error.setResponseBody(anError.getResponse().toString());
                } catch (Exception e) {
                }

                try {
                    error.setErrorMsage(anError.getMessage());
                } catch (Exception e) {
                }

                try {
                    error.setErrorLocalizedMsage(anError.getLocalizedMessage());
                } catch (Exception e) {
                }

                try {
                    error.setErrorDetails(anError.getErrorDetail());
                } catch (Exception e) {
                }

                try {
                    error.setCauseMessage(anError.getCause().getMessage());
                } catch (Exception e) {
                }
				ba.raiseEvent(this, EventName
						+ "_onGetBitmapErrorListener".toLowerCase(),
						new Object[] { error , getObject().build().getTag().toString() });
			}

		});

	}

}
