package com.cyrobex.track.response;

import java.util.Map;

/**
 * Reply of the fuel rate calls: the currency and the rate per fuel type.
 */
public class FuelResponse extends GenericResponse {
	private String currency;
	private Map<String, Double> rate;

	public String getCurrency() {
		return currency;
	}

	public Map<String, Double> getRate() {
		return rate;
	}
}
