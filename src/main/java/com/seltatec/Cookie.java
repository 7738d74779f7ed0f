/*
 * A plain holder for one cookie. Each setter stores its value as given and each getter returns it,
 * with no checks, so a Cookie whose setters were never called has null strings, ExpiresAt 0 and
 * Persistent false. FastnetTest reads the name, value, domain, path and Persistent of the cookies
 * that getAllCookies returns.
 */
package com.seltatec;

import anywheresoftware.b4a.BA;

/**
 * One stored cookie, as Fastnet.getAllCookies returns it.
 */
@BA.ShortName("Cookie")
public class Cookie {

    private String Name;
    private String Value;
    private String Domain;
    private String Path;
    /**
     * Milliseconds since the epoch.
     */
    private long ExpiresAt;
    /**
     * False for a cookie that lasts only for the session.
     */
    private boolean Persistent;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getDomain() {
        return Domain;
    }

    public void setDomain(String domain) {
        Domain = domain;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }

    public long getExpiresAt() {
        return ExpiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        ExpiresAt = expiresAt;
    }

    /**
     * Uses the get prefix, not is, for this boolean.
     */
    public boolean getPersistent() {
        return Persistent;
    }

    public void setPersistent(boolean persistent) {
        Persistent = persistent;
    }

}
