/*
 * Entry point that sets up both network libraries and hands out request builders. initialize must
 * run first. It stores the BA and the lowercased event prefix, installs an OkHttp client whose
 * cookie jar persists cookies to SharedPreferences, and sets up FileDownloader. Each Build method
 * then gives its wrapper the same ba and prefix, so all events reach one module. The cookie
 * methods work on the saved store directly.
 */
package com.seltatec;

import anywheresoftware.b4a.BA;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

@BA.ShortName("SeltaTec")
@BA.Version(6.8f)
@BA.Author("Jane-Doe")
public class Fastnet {

	private BA ba;
	private String EventName;

	public void initialize(BA ba, String EventName) {
		this.ba = ba;
		// The prefix is lowercased once here, and the wrappers append lowercased suffixes, so
		// every event name ends up all lowercase.
		this.EventName = EventName.toLowerCase();
		AndroidNetworking.initialize(BA.applicationContext, new OkHttpClient.Builder().cookieJar(new PersistentCookieJar(
				new SetCookieCache(), new SharedPrefsCookiePersistor(BA.applicationContext))).build());
		FileDownloader.setup(BA.applicationContext);
	}

	public DownloadRequest buildDownloadQuery() {
		return new DownloadRequest(ba, EventName);
	}

	/**
	 * Every builder gets the caller's tag and MEDIUM priority; the bitmap wrapper later reads the
	 * tag back as text.
	 */
	public GetBitmapReQuest BuildGetBitmapGetQuery(String url, Object tag) {
		return new GetBitmapReQuest(AndroidNetworking.get(url)
				.setTag(tag)
				.setPriority(Priority.MEDIUM), ba, EventName);
	}

	public GetRequestRaper BuildGetQuery(String url, Object tag) {
		return new GetRequestRaper(AndroidNetworking.get(url)
				.setTag(tag)
				.setPriority(Priority.MEDIUM), ba, EventName);
	}
	
	public PostRequestRaper BuildPostQuery(String url, Object tag) {
		return new PostRequestRaper(AndroidNetworking.post(url)
				.setTag(tag)
				.setPriority(Priority.MEDIUM), ba, EventName);
	}

	public UploadRequest BuildUploadQuery(String url, Object tag) {
		return new UploadRequest(AndroidNetworking.upload(url)
				.setTag(tag)
				.setPriority(Priority.MEDIUM), ba, EventName);
	}

	public List<Cookie> getAllCookies() {
		// A new persistor reads the saved SharedPreferences store rather than the client's
		// in-memory cache. Each okhttp3 cookie is copied into the B4A-facing Cookie type.
		List<okhttp3.Cookie> cookies = new  SharedPrefsCookiePersistor(BA.applicationContext).loadAll();
		List<Cookie> cookes = new ArrayList<>();
		for (okhttp3.Cookie cookie : cookies) {
			  Cookie cooke = new Cookie();
			  cooke.setDomain(cookie.domain());
			  cooke.setExpiresAt(cookie.expiresAt());
			  cooke.setValue(cookie.value());
			  cooke.setName(cookie.name());
			  cooke.setPersistent(cookie.persistent());
			  cooke.setPath(cookie.path());
			  cookes.add(cooke);
		}
        return cookes;
	}

	public void ClearCache() {
		// Empties only AndroidNetworking's bitmap cache; cookies are not affected.
		AndroidNetworking.evictAllBitmap();
	}

	public void clearAllCookie() {
		// Removes every cookie saved in SharedPreferences.
		new  SharedPrefsCookiePersistor(BA.applicationContext).clear();
	}

	public void shutDown() {
		AndroidNetworking.shutDown();
	}


}
