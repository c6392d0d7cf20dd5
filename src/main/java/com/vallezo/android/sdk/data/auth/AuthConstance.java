/*
 * Holds authentication constants: the request code 101, an action string, and the key names for
 * encryption type, digest, password type, path, result and whether the UI was shown.
 */
package com.vallezo.android.sdk.data.auth;

public class AuthConstance {
    public static final int AUTH_REQUEST_CODE = 101;
    public static final String AUTH_ACTION = "com.vallezo.action.Auth";
    public static final String AUTH_ENCRYPTION_TYPE = "encryption_type";
    public static final String AUTH_DIGEST = "digest";
    public static final String AUTH_PASSWORD_TYPE = "password_type";
    public static final String AUTH_PATH_KEY = "path";
    public static final String AUTH_RESUL_KEY = "auth_result";
    public static final String AUTH_UI_SHOWN_KEY = "auth_ui_shown";
}
