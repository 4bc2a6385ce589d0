package com.tradplus.ads.mobileads;

/**
 * Errors that an adapter reports to the host, each with an optional message.
 */
public enum TradPlusErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    NETWORK_NO_FILL,
    SHOW_FAILED;

    /**
     * A constant is one object per process, so a message once set stays on every later report of
     * that code.
     */
    private String errormessage;

    public String getErrormessage() {
        return errormessage;
    }

    public void setErrormessage(String errormessage) {
        this.errormessage = errormessage;
    }
}
