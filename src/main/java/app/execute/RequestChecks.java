/*
 * Fits credentials to a request's API version. prepareVersion first strips the keys that the
 * version does not use, then checks that the keys it needs are present. A missing key fails as a
 * RequestException that wraps an IllegalArgumentException. ApiRequester calls prepareVersion on
 * both its GET and POST paths before writing any parameter.
 */
package app.execute;

import app.model.ApiConfig;
import app.model.Credentials;
import app.model.RequestException;

public final class RequestChecks {
    /** Проверяет наличие ключей, которые требует версия запроса */
    public static void validateKeys(Credentials config, int version) throws RequestException {
        // Versions -2 and 2 need no keys, and -1 and 1 need only the application key. Any other
        // version, such as 0 or 3, needs both the application key and the session key.
        switch (version) {
        case -2:
            break;

        case -1:
        case 1:
            if (config.getAppKey() == null) {
                throw new RequestException(new IllegalArgumentException("No application key"));
            }
            break;

        case 2:
            break;

        default:
            if (config.getAppKey() == null) {
                throw new RequestException(
                        new IllegalArgumentException("No application key"));
            }

            if (config.getSessionKey() == null) {
                throw new RequestException(
                        new IllegalArgumentException("No session key"));
            }
            break;
        }
    }

    /** Убирает ключи, которые не нужны версии запроса */
    public static Credentials applyVersion(ApiConfig config, int version) {
        // -2 drops both the session and the application key, and -1 drops only the session. Every
        // other version keeps the config unchanged.
        switch (version) {
        case -2:
            return config.withoutSession().withoutAppKey();

        case -1:
            return config.withoutSession();

        default:
            return config;
        }
    }

    public static Credentials prepareVersion(ApiConfig config, int version)
    throws RequestException {
        // Stripping comes before validation, so a version -1 request is checked against a config
        // that no longer has a session.
        Credentials checked = applyVersion(config, version);
        validateKeys(checked, version);
        return checked;
    }
}
