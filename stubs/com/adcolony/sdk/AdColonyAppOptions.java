/*
 * Stand-in for the ad network SDK, which can't be had: the app options, with the GDPR consent
 * string and whether GDPR applies.
 */
package com.adcolony.sdk;

public class AdColonyAppOptions {

    private String consent;
    private boolean required;

    public void setGDPRConsentString(String consent) {
        this.consent = consent;
    }

    public void setGDPRRequired(boolean required) {
        this.required = required;
    }

    public String getGDPRConsentString() {
        return consent;
    }

    public boolean getGDPRRequired() {
        return required;
    }
}
