// Stand-in for the PersistentCookieJar library's SharedPrefsCookiePersistor (not served by Maven
// Central): keeps cookies in the app's shared preferences, one entry a cookie, in Set-Cookie form.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor {
    private final SharedPreferences preferences;

    public SharedPrefsCookiePersistor(Context context) {
        preferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    /**
     * Cookies with the same key replace each other.
     */
    public static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // The key starts with the scheme and the domain that the cookie was set for.
            String key = entry.getKey();
            HttpUrl url = HttpUrl.get(key.substring(0, key.indexOf('/', key.indexOf("://") + 3)));
            cookies.add(Cookie.parse(url, (String) entry.getValue()));
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            // Saved as Set-Cookie text, where the library's persistor stores a Base64 string of
            // the serialized cookie.
            editor.putString(key(cookie), cookie.toString());
        }
        // commit writes synchronously; the library's persistor uses apply.
        editor.commit();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(cookie));
        }
        editor.commit();
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}
