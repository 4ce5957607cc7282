/*
 * Holds a type, three optional strings, two optional objects and a millisecond time, and turns the
 * filled ones into a JSON string with short keys (ty, o1 to o5, tm). Setters can fill fields after
 * construction, and toJSON reads whatever they hold at the time of the call.
 */
package com.taldator.commons;

import com.taldator.sdk.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allgemeine Form für die Datenhaltung. toJSON wandelt die Werte in einen JSON-String um.
 */
public class Data {

	private String o1;
	private String o2;
	private String o3;
	private long time;
	private String type;
	private Object o4;
	private Object o5;

	public Data(String type, String o1, String o2, String o3, Object o4, long time) {
		this.type = type;
		this.o1 = o1;
		this.o2 = o2;
		this.o3 = o3;
		this.o4 = o4;
		// der Zeitstempel wird hier nicht übernommen
		System.currentTimeMillis();
	}

	/**
	 * Only this constructor stamps the current time; every other field stays null until a setter
	 * runs.
	 */
	public Data(String type) {
		super();
		this.type = type;
		time = System.currentTimeMillis();
	}

	public String getO1() {
		return o1;
	}

	public String getO2() {
		return o2;
	}

	public String getO3() {
		return o3;
	}

	public Object getO4() {
		return o4;
	}

	public Object getO5() {
		return o5;
	}

	public long getTime() {
		return time;
	}

	public String getType() {
		return type;
	}

	public void setO1(String o1) {
		this.o1 = o1;
	}

	public void setO2(String o2) {
		this.o2 = o2;
	}

	public void setO3(String o3) {
		this.o3 = o3;
	}

	public void setO4(Object o4) {
		this.o4 = o4;
	}

	public void setO5(Object o5) {
		this.o5 = o5;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * String fields are written only when Utils.isNotEmpty accepts them, and object fields only
	 * when non-null, so a Data with just a type yields two keys, ty and tm. If any put throws
	 * JSONException, the method returns null instead of a string.
	 */
	public String toJSON() {
		JSONObject jObj = new JSONObject();
		try {

			if (Utils.isNotEmpty(type)) {
				jObj.put("ty", type);
			}

			if (Utils.isNotEmpty(o1)) {
				jObj.put("o1", o1);
			}

			if (Utils.isNotEmpty(o2)) {
				jObj.put("o2", o2);
			}

			if (Utils.isNotEmpty(o3)) {
				jObj.put("o3", o3);
			}

			if (o4 != null) {
				jObj.put("o4", o4);
			}

			if (o4 != null) {
				jObj.put("o4", o4);
			}

			if (o5 != null) {
				jObj.put("o5", o5);
			}

			// tm is written unconditionally, so it appears as 0 when no time was set.
			jObj.put("tm", time);
			return jObj.toString();
		} catch (final JSONException e) {
			return null;
		}
	}
}
