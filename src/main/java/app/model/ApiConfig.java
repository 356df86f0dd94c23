/*
 * Immutable API access settings: an application key and secret, a session uid, key and secret, and
 * a persistent map from apiok authority to base URI. Each with or without method returns a new
 * instance, or the same instance when nothing would change. Keys and their secrets are set and
 * cleared in pairs. The getters serve as Credentials, and getSecret picks which secret signs
 * requests.
 */
package app.model;

import android.net.Uri;

import app.util.PersistentMap;

import java.util.Objects;

/** Параметры доступа к API */
public final class ApiConfig implements Credentials {
    /**
     * No keys, no secrets and no endpoints; configs are built from here through the with methods.
     */
    public static final ApiConfig EMPTY = new ApiConfig(PersistentMap.empty(), null, null, null, null, null);

    private final String appKey;

    private final String appSecret;

    private final String sessionKey;

    private final String sessionSecret;

    private final String sessionUid;

    /** Адреса для схемы apiok по authority */
    private final PersistentMap<String, Uri> endpoints;

    private ApiConfig(PersistentMap<String, Uri> endpoints, String appKey, String appSecret,
        String sessionUid, String sessionKey, String sessionSecret) {
        this.endpoints = endpoints;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.sessionUid = sessionUid;
        this.sessionKey = sessionKey;
        this.sessionSecret = sessionSecret;
    }

    @Override
    public String getSessionKey() {
        return sessionKey;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    /**
     * The session secret signs requests whenever a session key is present; otherwise the
     * application secret does. Example: after withoutSession() the application secret is used.
     */
    @Override
    public String getSecret() {
        return sessionKey == null ? appSecret : sessionSecret;
    }

    public Uri getEndpoint(String auth) {
        return endpoints.get(auth);
    }


    public ApiConfig withAppKey(String appKey, String appSecret) {
        // Key and secret must be both null or both set, so a key never appears without the secret
        // needed to sign it.
        if ((appKey == null) != (appSecret == null)) {
            throw new IllegalArgumentException("appKey and appSecret should be both null or non-null");
        }

        // Returning this for identical values lets callers compare configs by identity to detect a
        // change.
        if (Objects.equals(appKey, this.appKey) && Objects.equals(appSecret, this.appSecret)) {
            return this;
        }

        return new ApiConfig(endpoints, appKey, appSecret, sessionUid, sessionKey, sessionSecret);
    }

    public ApiConfig withSession(String sessionUid, String sessionKey, String sessionSecret) {
        if ((sessionKey == null) != (sessionSecret == null)) {
            throw new IllegalArgumentException("sessionKey and sessionSecret should be both null or non-null");
        }

        if (Objects.equals(sessionUid, this.sessionUid) &&
            Objects.equals(sessionKey, this.sessionKey) &&
            Objects.equals(sessionSecret, this.sessionSecret)) {
            return this;
        }

        return new ApiConfig(endpoints, appKey, appSecret, sessionUid, sessionKey, sessionSecret);
    }

    /**
     * Keeps the current session uid.
     */
    public ApiConfig withSessionKey(String sessionKey, String sessionSecret) {
        return withSession(sessionUid, sessionKey, sessionSecret);
    }

    public ApiConfig withEndpoint(String basePath, Uri baseUri) {
        PersistentMap<String, Uri> endpoints = this.endpoints.with(basePath, baseUri);

        // When with returns the identical map, this config is returned instead of a copy.
        if (endpoints == this.endpoints) {
            return this;
        }

        return new ApiConfig(endpoints, appKey, appSecret, sessionUid, sessionKey, sessionSecret);
    }

    public ApiConfig withoutAppKey() {
        if (appKey == null) {
            return this;
        }

        // Clears the key and its secret together and keeps the session fields.
        return new ApiConfig(endpoints, null, null, sessionUid, sessionKey, sessionSecret);
    }

    public ApiConfig withoutSession() {
        if (sessionKey == null) {
            return this;
        }

        // Clears the session key and secret but keeps sessionUid.
        return new ApiConfig(endpoints, appKey, appSecret, sessionUid, null, null);
    }
}
