/*
 * Fluent builder for one API call: collect a method name, parameters, an optional auth type and a
 * callback, then run the call through one of four execute variants on a.k(). Each variant first
 * requires a method and, when an auth type was set, replaces authTypes with a set holding only
 * that type. Only execute returns the reply; the other three pass the callback instead.
 */
package ru.ok.androidtv.api;

import android.os.Looper;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

import ru.ok.android.sdk.a;
import ru.ok.android.sdk.b;
import ru.ok.android.sdk.c_2;

public class ApiRequest {
    private HashMap<String, String> params = new HashMap<>();
    private b callback;
    private String method;
    private c_2 authType;
    private EnumSet<c_2> authTypes;

    private ApiRequest() {
    }

    public static ApiRequest create() {
        return new ApiRequest();
    }

    /**
     * Null values are skipped, so they neither add a key nor clear one that is already set; a
     * repeated name overwrites its earlier value.
     */
    public ApiRequest param(String name, String value) {
        if (value != null) {
            this.params.put(name, value);
        }

        return this;
    }

    public String execute() {
        if (this.method == null) {
            throw new IllegalStateException("Method cannot be null");
        } else {
            if (this.authType != null) {
                this.authTypes = EnumSet.of(this.authType);
            }

            // Starts empty so a caught IOException returns an empty string; a null result is also
            // mapped to empty at the return, so callers never get null.
            String response = "";

            try {
                response = a.k().s(this.method, this.params, this.authTypes);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return response != null ? response : "";
        }
    }

    public void executeAsync() {
        if (this.method == null) {
            throw new IllegalStateException("Method cannot be null");
        } else {
            if (this.authType != null) {
                this.authTypes = EnumSet.of(this.authType);
            }

            a.k().v(this.method, this.params, this.authTypes, this.callback);
        }
    }

    public void executeInBackground() {
        if (this.method == null) {
            throw new IllegalStateException("Method cannot be null");
        } else {
            if (this.authType != null) {
                this.authTypes = EnumSet.of(this.authType);
            }

            a.k().w(this.method, this.params, this.authTypes, this.callback, true);
        }
    }

    public void executeOnLooper() {
        if (this.method == null) {
            throw new IllegalStateException("Method cannot be null");
        } else {
            if (this.authType != null) {
                this.authTypes = EnumSet.of(this.authType);
            }

            // Passes the calling thread's Looper, which Looper.myLooper() returns as null on a
            // thread that has none.
            a.k().t(this.method, this.params, this.authTypes, this.callback, Looper.myLooper());
        }
    }

    public ApiRequest setCallback(b callback) {
        this.callback = callback;
        return this;
    }

    public ApiRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public ApiRequest setAuthType(c_2 authType) {
        this.authType = authType;
        return this;
    }
}
