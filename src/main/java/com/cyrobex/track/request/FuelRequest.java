package com.cyrobex.track.request;

import java.util.Map;

/**
 * Body of fuel/rate/setting/update: the currency and the rate per fuel type.
 */
public class FuelRequest {
    private String currency;
    private Map<String, Double> rate;

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setRate(Map<String, Double> rate) {
        this.rate = rate;
    }
}
