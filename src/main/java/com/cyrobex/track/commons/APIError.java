package com.cyrobex.track.commons;

/**
 * Why a call to the backend gave no usable reply. Built by TrackAPIManager and handed unchanged to
 * the caller's onResponse; the response itself is null for every type except LOGGED_OUT, which
 * still carries the server's reply.
 */
public class APIError {

    public enum ErrorType {
        /** No connectivity, or the server could not be reached. */
        NETWORK_FAIL,
        /** The config parsed but its locale file could not be loaded. */
        INFO_NOT_RECEIVED,
        /** The reply could not be read or parsed, or the config said s=false. */
        PARSE_FAILED,
        /** The request ran out of time. */
        TIME_OUT,
        /** The server answered s=false with rc 500: the session has expired. */
        LOGGED_OUT
    }

    private final ErrorType type;

    public APIError(ErrorType type) {
        this.type = type;
    }

    public ErrorType getType() {
        return type;
    }
}
