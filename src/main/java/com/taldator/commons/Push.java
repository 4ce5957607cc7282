/*
 * Carries one push message's fields between Android Intent extras and string maps, using the
 * shared mx- key constants for both reading and writing. One constructor reads an Intent and the
 * other a Map of strings such as a remote message payload. Numeric fields arrive either as ints or
 * as strings and are parsed leniently. The putValues methods copy the whole message, or the small
 * subset a click result needs, back into an Intent or a new map, and the Intent constructor can
 * rebuild a Push from what they write.
 */
package com.taldator.commons;

import android.content.Intent;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class Push {

	/**
	 * Keys used by both constructors and every putValues method; changing one changes what is read
	 * and what is written alike.
	 */
	public static String ACTION = "mx-ra";
	public static String ACTION_EXT = "mx-ext";
	public static String ACTION_BACK = "mx-bck";

	public static String DETAIL_ID = "detailId";
	public static String PUSH_TYPE = "pushType";
	public static String STYLE = "mx-st";
	public static String NUMBER = "mx-num";
	public static String ID = "mx-id";
	public static String ACTION_VALUE = "mx-rav";
	public static String TITLE = "mx-t";
	public static String MESSAGE = "mx-m";
	public static String MESSAGEL = "mx-m-l";
	public static String IMAGE = "mx-im";
	public static String IMAGE_LARGE = "mx-im-l";
	public static String IMAGE_LARGE_BITMAP = "mx-im-lb";
	public static String PUSH_SOUND = "mx-sound";
	public static String IN_APP = "mx-ia";
	public static String IN_APP_BACK_COLOR = "mx-ia-bc";
	public static String IN_APP_TEXT_COLOR = "mx-ia-tx";
	public static String IN_APP_BUTTON_BACK_COLOR = "mx-ia-btn";
	public static String IN_APP_BUTTON_GO = "mx-ia-go";
	public static String IN_APP_BUTTON_CANCEL = "mx-ia-cancel";
	public static String INTERNNAL_OPEN = "internal-open";

	private String image;
	private String imageL;
	/**
	 * Boxed so the map constructor can leave it null when PUSH_SOUND is missing or not a number;
	 * the Intent constructor falls back to 0 instead.
	 */
	private Integer sound;
	private String detailId;
	/**
	 * Defaults to true when read from an Intent without INTERNNAL_OPEN; the map constructor never
	 * sets it, so it stays false there.
	 */
	private boolean open;
	/**
	 * Only ever parsed from a string, and no putValues method writes STYLE, so style does not
	 * survive a round trip through an Intent.
	 */
	private int style;
	private int number;
	private String id;
	private String action;
	private String actionValue;
	private String actionExt;
	private String title;
	private String message;
	private String messageL;
	private String background;
	private String text;
	private String buttonBackground;
	private String go;
	private String cancel;
	private String pushType;
	private String ia;

	public Push(final Intent intent) {
		id = intent.getStringExtra(ID);
		message = intent.getStringExtra(MESSAGE);
		messageL = intent.getStringExtra(MESSAGEL);
		number = intent.getIntExtra(NUMBER, 0);
		action = intent.getStringExtra(ACTION);
		sound = intent.getIntExtra(PUSH_SOUND, 0);
		title = intent.getStringExtra(TITLE);
		image = intent.getStringExtra(IMAGE);
		imageL = intent.getStringExtra(IMAGE_LARGE);
		background = intent.getStringExtra(IN_APP_BACK_COLOR);
		text = intent.getStringExtra(IN_APP_TEXT_COLOR);
		buttonBackground = intent.getStringExtra(IN_APP_BUTTON_BACK_COLOR);
		go = intent.getStringExtra(IN_APP_BUTTON_GO);
		cancel = intent.getStringExtra(IN_APP_BUTTON_CANCEL);
		ia = intent.getStringExtra(IN_APP);
		actionValue = intent.getStringExtra(ACTION_VALUE);
		actionExt = intent.getStringExtra(ACTION_EXT);
		detailId = intent.getStringExtra(DETAIL_ID);
		pushType = intent.getStringExtra(PUSH_TYPE);
		open = intent.getBooleanExtra(INTERNNAL_OPEN, true);

		// A missing STYLE extra makes getStringExtra return null, and Integer.parseInt(null)
		// throws NumberFormatException, which is swallowed so style stays 0.
		try {
			style = Integer.parseInt(intent.getStringExtra(STYLE));
		} catch (final NumberFormatException nfe) {

		}
		// NUMBER is read twice to accept either type: an int extra such as 5 is kept from
		// getIntExtra because getStringExtra then returns null and parsing fails, while a string
		// extra such as "5" gives 0 from getIntExtra and is replaced by 5 here.
		try {
			number = Integer.parseInt(intent.getStringExtra(NUMBER));
		} catch (final NumberFormatException nfe) {

		}
	}

	/**
	 * Every value is a string, so number, style and sound are parsed; a missing or malformed entry
	 * leaves number and style at 0 and sound null. open is not read from the map.
	 */
	public Push(final Map<String, String> map) {
		id = map.get(ID);
		message = map.get(MESSAGE);
		messageL = map.get(MESSAGEL);
		action = map.get(ACTION);
		title = map.get(TITLE);
		image = map.get(IMAGE);
		pushType = map.get(PUSH_TYPE);
		detailId = map.get(DETAIL_ID);
		imageL = map.get(IMAGE_LARGE);
		background = map.get(IN_APP_BACK_COLOR);
		text = map.get(IN_APP_TEXT_COLOR);
		buttonBackground = map.get(IN_APP_BUTTON_BACK_COLOR);
		go = map.get(IN_APP_BUTTON_GO);
		cancel = map.get(IN_APP_BUTTON_CANCEL);
		ia = map.get(IN_APP);
		actionValue = map.get(ACTION_VALUE);
		actionExt = map.get(ACTION_EXT);

		try {
			number = Integer.parseInt(map.get(NUMBER));
		} catch (final NumberFormatException nfe) {

		}

		try {
			style = Integer.parseInt(map.get(STYLE));
		} catch (final NumberFormatException nfe) {

		}

		try {
			sound = Integer.parseInt(map.get(PUSH_SOUND));
		} catch (final NumberFormatException nfe) {

		}

	}

	public String getAction() {
		return action;
	}

	public String getActionValue() {
		return actionValue;
	}

	public String getBackground() {
		return background;
	}

	public String getButtonBackground() {
		return buttonBackground;
	}

	public String getCancel() {
		return cancel;
	}

	public String getDetailId() {
		return detailId;
	}

	public String getGo() {
		return go;
	}

	public String getIa() {
		return ia;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getImageL() {
		return imageL;
	}

	public String getMessage() {
		return message;
	}

	public String getMessageL() {
		return messageL;
	}

	/**
	 * Returns the count as parsed by the constructors, 0 when none was given.
	 */
	public int getN() {
		return number;
	}

	public String getPushType() {
		return pushType;
	}

	public Integer getSound() {
		return sound;
	}

	public int getStyle() {
		return style;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Writes every string field plus number and sound, but not style or open; the Intent
	 * constructor reading the result therefore gets style 0 and open true.
	 */
	public void putValuesAnaltics(final Intent intent) {
		intent.putExtra(ID, id);
		intent.putExtra(ACTION, action);
		intent.putExtra(NUMBER, number);
		intent.putExtra(PUSH_SOUND, sound);
		intent.putExtra(TITLE, title);
		intent.putExtra(MESSAGE, message);
		intent.putExtra(MESSAGEL, messageL);
		intent.putExtra(IMAGE, image);
		intent.putExtra(IMAGE_LARGE, imageL);
		intent.putExtra(IN_APP_BACK_COLOR, background);
		intent.putExtra(IN_APP_TEXT_COLOR, text);
		intent.putExtra(IN_APP_BUTTON_BACK_COLOR, buttonBackground);
		intent.putExtra(IN_APP_BUTTON_GO, go);
		intent.putExtra(IN_APP_BUTTON_CANCEL, cancel);
		intent.putExtra(IN_APP, ia);
		intent.putExtra(ACTION_VALUE, actionValue);
		intent.putExtra(ACTION_EXT, actionExt);
		intent.putExtra(DETAIL_ID, detailId);
		intent.putExtra(PUSH_TYPE, pushType);

	}

	/**
	 * Builds on putValuesAnaltics and adds the INTERNNAL_OPEN flag, which the Intent constructor
	 * reads into open. The large bitmap is attached only when given, so receivers must expect
	 * IMAGE_LARGE_BITMAP to be absent.
	 */
	public void putValuesBroadcast(final Intent intent, final Bitmap bitmap, final boolean internalOpen) {
		putValuesAnaltics(intent);
		intent.putExtra(INTERNNAL_OPEN, internalOpen);
		intent.putExtra(DETAIL_ID, detailId);
		intent.putExtra(PUSH_TYPE, pushType);
		intent.putExtra(PUSH_SOUND, sound);

		if (bitmap != null) {
			intent.putExtra(IMAGE_LARGE_BITMAP, bitmap);
		}
	}

	/**
	 * Writes only what a click result needs: the extra action, detail id, push type, sound and the
	 * ACTION_BACK flag taken from close.
	 */
	public void putValuesExtra(final Intent intent, final boolean close) {
		intent.putExtra(ACTION_EXT, actionExt);
		intent.putExtra(ACTION_BACK, close);
		intent.putExtra(DETAIL_ID, detailId);
		intent.putExtra(PUSH_TYPE, pushType);
		intent.putExtra(PUSH_SOUND, sound);

	}

	/**
	 * Map form of putValuesExtra without sound; close becomes the string "true" or "false", and
	 * null fields are stored as null values, which HashMap permits.
	 */
	public Map<String, String> putValuesExtraInApp(final boolean close) {

		final Map<String, String> sendBack = new HashMap<String, String>();
		sendBack.put(ACTION_EXT, actionExt);
		sendBack.put(ACTION_BACK, String.valueOf(close));
		sendBack.put(DETAIL_ID, detailId);
		sendBack.put(PUSH_TYPE, pushType);

		return sendBack;
	}

	public void setAction(final String action) {
		this.action = action;
	}

	public void setActionValue(final String actionValue) {
		this.actionValue = actionValue;
	}

	public void setBackground(final String background) {
		this.background = background;
	}

	public void setButtonBackground(final String buttonBackground) {
		this.buttonBackground = buttonBackground;
	}

	public void setCancel(final String cancel) {
		this.cancel = cancel;
	}

	public void setDetailId(final String detailId) {
		this.detailId = detailId;
	}

	public void setGo(final String go) {
		this.go = go;
	}

	public void setIa(final String ia) {
		this.ia = ia;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setImage(final String image) {
		this.image = image;
	}

	public void setImageL(final String imageL) {
		this.imageL = imageL;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public void setMessageL(final String message) {
		messageL = message;
	}

	public void setOpen(final boolean open) {
		this.open = open;
	}

	public void setStyle(final int style) {
		this.style = style;
	}

	public void setText(final String text) {
		this.text = text;
	}

	public void setTitle(final String title) {
		this.title = title;
	}
}
