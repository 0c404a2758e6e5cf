/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookRequestError.
 */
package com.facebook;

/**
 * Only getErrorMessage reads a field back; the SDK also offers getErrorCode and getErrorType.
 */
public class FacebookRequestError {
    private final int errorCode;
    private final String errorType;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorType, String errorMessage) {
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
