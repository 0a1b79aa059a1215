package com.obtarel.west.lcd.sdk;

/**
 * Error that the SDK hands to its callbacks.
 */
public interface LCDError {

    /**
     * Kind of error.
     */
    public enum ErrorType {
        LCD_ERROR,
    }

    /**
     * @return the kind of error.
     */
    ErrorType getErrorType();

    /**
     * @return the error code (the HTTP status for API errors).
     */
    int getErrorCode();

    /**
     * @return the error message.
     */
    String getErrorMessage();
}
