package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for the IronSource SDK: the error a failed load or show reports.
 */
public class IronSourceError {
    /** IronSource's error code for "no ads to show". */
    public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;

    private final int errorCode;
    private final String errorMessage;

    /**
     * The SDK's class also has getErrorCode and getErrorMessage.
     */
    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
