/*
 * Stand-in for the ad network SDK, which can't be had: the app options, with the GDPR consent
 * string and whether GDPR applies.
 */
package com.adcolony.sdk;

public class f {

    private String consent;
    private boolean required;

    public void a(String consent) {
        this.consent = consent;
    }

    public void a(boolean required) {
        this.required = required;
    }

    public String getConsent() {
        return consent;
    }

    public boolean isRequired() {
        return required;
    }
}
