package com.taldator.response;

/**
 * Result codes of the Taldator replies (GenericResponse.rc) that the SDK sets itself.
 */
public enum ResponseCode {
	/** No connection to the Taldator server could be made. */
	NOT_CONNECTED(-1);

	private final int value;

	ResponseCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
