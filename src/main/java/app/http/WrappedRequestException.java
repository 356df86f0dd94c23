/*
 * Carries a checked RequestException through HttpEntity.writeTo as an unchecked exception;
 * getCause returns it already typed.
 */
package app.http;

import app.model.RequestException;

final class WrappedRequestException extends RuntimeException {
    public WrappedRequestException(RequestException e) {
        super(e);
    }

    @Override
    public RequestException getCause() {
        return (RequestException) super.getCause();
    }
}
