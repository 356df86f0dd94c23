/*
 * Declares a plain three-value enum of auth types, with no fields or behaviour of its own.
 */
package ru.ok.android.sdk.util;

public enum AuthType {
    NATIVE_SSO, WEBVIEW_OAUTH, ANY
}
