/*
 * Read access to the application key, the session key and the signing secret.
 */
package app.model;

public interface Credentials {
    String getAppKey();

    String getSecret();

    String getSessionKey();
}
