package com.norvirex.norvirex.api.response;

/** A failed call: the HTTP code (0 when the server was not reached) and the message to show. */
public class ErrorResponse {
    private final int code;
    private final String message;

    public ErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // The code comes first, so a call that never reached the server prints as "0 " and the
        // message.
        return code + " " + message;
    }
}
