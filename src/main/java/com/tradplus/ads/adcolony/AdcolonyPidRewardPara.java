package com.tradplus.ads.adcolony;

/**
 * Reward currency and amount of one zone, as given in the server extras.
 */
public class AdcolonyPidRewardPara {

    private final String currency;
    /**
     * Kept as given. The adapter reports a non-whole amount such as "10.5" as 0.
     */
    private final String amount;

    public AdcolonyPidRewardPara(String currency, String amount) {
        this.currency = currency;
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAmount() {
        return amount;
    }
}
