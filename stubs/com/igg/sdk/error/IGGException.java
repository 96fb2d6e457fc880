// Stand-in for the publisher SDK's error type, which can't be had: an error with a code.
package com.igg.sdk.error;

public class IGGException extends Exception {
    private final String code;

    public IGGException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
