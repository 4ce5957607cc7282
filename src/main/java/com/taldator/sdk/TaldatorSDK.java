package com.taldator.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;

import com.cyrobex.track.StartActivity;
import com.taldator.commons.Data;
import com.taldator.commons.Push;
import com.taldator.push.PushUtil;

import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Entry point of the Taldator SDK: analytics records (screens, events, sessions, user mapping, push
 * receipts) and pushes shown as notifications or in-app dialogs.
 *
 * The records go to the Taldator server through APIManager, whose request token comes from the
 * native libmcx1 (APIManager.tok), which holds the SDK's key. That library is not part of this app;
 * nothing here replaces it. Every record is therefore sent on a background thread and any failure
 * (UnsatisfiedLinkError, network, missing server URL) is swallowed, so the app's own jobs never wait
 * for or fail with the SDK. After a link error no further record is sent.
 *
 * The server URL is read from the optional string resource "taldator_url"; without it the records
 * are dropped.
 */
public class TaldatorSDK {

	private static final String TAG = "TaldatorSDK";
	private static final String PREF = "taldator_pref";
	private static final String PREF_USER = "user";

	public static Typeface typeface;

	private static TaldatorSDK instance;

	private final Context context;
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, TAG);
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Map<Activity, PushBrodCast> receivers = new WeakHashMap<>();
	private volatile boolean disabled;

	private TaldatorSDK(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static TaldatorSDK getInstance(Context context) {
		if (instance == null) {
			synchronized (TaldatorSDK.class) {
				if (instance == null) {
					instance = new TaldatorSDK(context);
				}
			}
		}
		return instance;
	}

	public void screen(String name) {
		Data data = new Data("sc");
		data.setO1(name);
		send("screen", data);
	}

	public void event(String category, String action, String label, Double value) {
		Data data = new Data("ev");
		data.setO1(category);
		data.setO2(action);
		data.setO3(label);
		data.setO4(value);
		send("event", data);
	}

	/**
	 * Identifies the user (keys "id" and "email"); the map is kept so later records carry it.
	 */
	public void mapUser(Map<String, String> user) {
		if (user == null) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, String> entry : user.entrySet()) {
				if (entry.getValue() != null) {
					json.put(entry.getKey(), entry.getValue());
				}
			}
		} catch (Exception e) {
			return;
		}
		prefs().edit().putString(PREF_USER, json.toString()).apply();
		Data data = new Data("mu");
		data.setO4(json);
		send("user", data);
	}

	public void unMapUser() {
		prefs().edit().remove(PREF_USER).apply();
		send("user", new Data("uu"));
	}

	public void onStart() {
		send("session", new Data("ss"));
	}

	/**
	 * Session start of a screen; while it is started, in-app pushes (the broadcast with the package
	 * name as action, sent by PushUtil) are shown over it, and action "d" reaches it when it is an
	 * InAppPushReceiver.
	 */
	public void onStart(Activity activity) {
		onStart();
		if (activity == null) {
			return;
		}
		unregister(activity);
		PushBrodCast receiver = new PushBrodCast();
		if (activity instanceof InAppPushReceiver) {
			receiver.setActivity((InAppPushReceiver) activity);
		}
		IntentFilter filter = new IntentFilter(activity.getPackageName());
		try {
			if (Build.VERSION.SDK_INT >= 33) {
				activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				activity.registerReceiver(receiver, filter);
			}
			receivers.put(activity, receiver);
		} catch (Exception e) {
			Log.w(TAG, "push receiver not registered", e);
		}
	}

	public void onStop() {
		send("session", new Data("se"));
	}

	public void onStop(Activity activity) {
		onStop();
		if (activity != null) {
			unregister(activity);
		}
	}

	private void unregister(Activity activity) {
		PushBrodCast receiver = receivers.remove(activity);
		if (receiver != null) {
			try {
				activity.unregisterReceiver(receiver);
			} catch (Exception e) {
				// already unregistered
			}
		}
	}

	/**
	 * A push that is not the app's own: shown as a system notification that opens
	 * TaldatorPushActivity, and broadcast for the in-app dialog.
	 */
	public void ignoreNotification(Map<String, String> map) {
		if (map == null || map.isEmpty()) {
			return;
		}
		Push push = new Push(map);
		new PushUtil(context, getIcon(), push, getNotificationClass()).send();
		Data data = new Data("pr");
		data.setO1(push.getId());
		send("push", data);
	}

	public void enableUninstallTracking(String token) {
		Data data = new Data("ut");
		data.setO1(token);
		send("token", data);
	}

	/** An in-app push was shown. */
	public void sninapp(String pushId) {
		Data data = new Data("ias");
		data.setO1(pushId);
		send("push", data);
	}

	/** An in-app push was closed. */
	public void sncinapp(String pushId) {
		Data data = new Data("iac");
		data.setO1(pushId);
		send("push", data);
	}

	/** A notification was opened. */
	public void snc(String pushId) {
		Data data = new Data("nc");
		data.setO1(pushId);
		send("push", data);
	}

	/** Small icon of the notifications: the app's icon. */
	public int getIcon() {
		int icon = context.getApplicationInfo().icon;
		return icon != 0 ? icon : android.R.drawable.stat_notify_chat;
	}

	/** The screen a push opens: the app's start screen. */
	public Class<?> getNotificationClass() {
		return StartActivity.class;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
	}

	private String serverUrl() {
		int id = context.getResources().getIdentifier("taldator_url", "string", context.getPackageName());
		return id != 0 ? context.getString(id) : null;
	}

	/**
	 * Posts the record on the SDK's thread; never throws and never blocks the caller.
	 */
	private void send(final String path, final Data data) {
		if (disabled) {
			return;
		}
		data.setO5(prefs().getString(PREF_USER, null));
		try {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						String url = serverUrl();
						if (!Utils.isNotEmpty(url) || disabled) {
							return;
						}
						boolean dev = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
						APIManager.getInstance(context, dev).post(url + path, context.getPackageName(), null,
								Utils.sig(context), data.toJSON());
					} catch (UnsatisfiedLinkError e) {
						disabled = true;
						Log.i(TAG, "Taldator disabled: native library missing");
					} catch (Throwable t) {
						Log.d(TAG, "Taldator record not sent: " + t);
					}
				}
			});
		} catch (Throwable t) {
			Log.d(TAG, "Taldator record not queued: " + t);
		}
	}
}
