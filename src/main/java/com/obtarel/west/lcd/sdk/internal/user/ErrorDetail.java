package com.obtarel.west.lcd.sdk.internal.user;

import com.obtarel.west.lcd.sdk.LCDError;

/**
 * Error details handed to the SDK's callbacks.
 */
public final class ErrorDetail implements LCDError {

    private final ErrorType errorType;
    private final int errorCode;
    private final String errorMessage;

    /**
     * Constructor.
     *
     * @param errorType kind of error
     * @param errorCode error code
     * @param errorMessage error message
     */
    public ErrorDetail(ErrorType errorType, int errorCode, String errorMessage) {
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public ErrorType getErrorType() {
        return errorType;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return errorType + " : " + errorCode + " : " + errorMessage;
    }
}
