/*
 * Application subclass holding the app's process-wide state. onCreate sets the default locale,
 * starts Firebase, enables Stetho only in dev builds, creates the locale preferences, loads the
 * SDK typeface and records once whether calls are possible. setConfig keeps the server config and
 * derives static color ints and timing values from it, with resource colors as fallbacks.
 * setSettings copies the app settings, replaces the static locale and stores tone values in the
 * preferences. setLocale merges the current user's overrides into a static map, so setUser should
 * run before it.
 */
package com.cyrobex.track.commons;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Typeface;

import com.cyrobex.track.R;
import com.cyrobex.track.manager.LocalePreferences;
import com.cyrobex.track.model.Ringtone;
import com.cyrobex.track.model.User;
import com.cyrobex.track.response.AppSettings;
import com.cyrobex.track.response.ConfigResponse;
import com.cyrobex.track.response.PushSettings;
import com.facebook.stetho.Stetho;
import com.google.firebase.FirebaseApp;
import com.taldator.sdk.TaldatorSDK;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class TrackApplication extends Application {

    /**
     * Static so AndroidUtils.buildDeviceHeader can read it without a context; it stays "en" until
     * setSettings replaces it.
     */
    private static String locale;
    public static int headerBg;
    /**
     * The fixed English locale keeps formatting and parsing independent of the device language.
     */
    public static SimpleDateFormat COMMON_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    private User user;
    public boolean selectMultiUser;

    private String recordFilePath;

    /**
     * Defaults kept until setConfig copies the config's heartbeat and live values over them.
     */
    public static int heartbeat = 10000;
    public static int live = 5000;

    /**
     * Color ints filled by setConfig; they stay 0 until it runs.
     */
    public static int primary;
    public static int secondary;
    public static int buttonBack;
    public static int buttonText;
    public static int background;
    public static int statusBar;
    public static String baseColor = "#086da8";

    public LinkedHashMap<String, Integer> permissionKeys = new LinkedHashMap<>();
    private ConfigResponse config;

    /**
     * Static, so every reader sees the same merged locale map; setLocale replaces it.
     */
    private static Map<String, String> localeData = new HashMap<>();
    private boolean skipTones;


    private boolean vehicleClusterView;
    private boolean assetClusterView;
    private boolean employeeClusterView;
    private boolean clusterView;
    private boolean showCallButton;

    /**
     * Boxed, so they stay null until setSettings runs.
     */
    private Boolean fleetPush;
    private Boolean employeePush;
    private int ringToneCount = 9;
    private Map<String, PushSettings> fleetPushSettings = new HashMap<>();
    private Map<String, PushSettings> empPushSettings = new HashMap<>();

    public LocalePreferences localePreferences;

    public static String getLocale() {
        return locale;
    }

    /**
     * True once setConfig has stored a config.
     */
    public boolean loaded() {
        return config != null;
    }

    @Override
    public void onCreate() {
        locale = "en";
        super.onCreate();
        FirebaseApp.initializeApp(this);
        // Stetho debugging starts only when the dev boolean resource is true.
        if (getResources().getBoolean(R.bool.dev)) {
            Stetho.initializeWithDefaults(this);
        }
        localePreferences = new LocalePreferences(this);
        TaldatorSDK.typeface = Typeface.createFromAsset(getAssets(),
                "fonts/Campton-Book.ttf");

        // The SIM state is read once here; later SIM changes do not update the flag.
        setShowCallButton(AndroidUtils.showCallButton(getApplicationContext()));
    }

    public boolean isSelectMultiUser() {
        return selectMultiUser;
    }

    public void setSelectMultiUser(boolean selectMultiUser) {
        this.selectMultiUser = selectMultiUser;
    }

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isVehicleClusterView() {
        return vehicleClusterView;
    }

    public void setVehicleClusterView(boolean vehicleClusterView) {
        this.vehicleClusterView = vehicleClusterView;
    }

    public boolean isAssetClusterView() {
        return assetClusterView;
    }

    public void setAssetClusterView(boolean assetClusterView) {
        this.assetClusterView = assetClusterView;
    }

    public boolean isEmployeeClusterView() {
        return employeeClusterView;
    }

    public void setEmployeeClusterView(boolean employeeClusterView) {
        this.employeeClusterView = employeeClusterView;
    }

    public LinkedHashMap<String, Integer> getPermissionKeys() {
        return permissionKeys;
    }

    public void setPermissionKeys(LinkedHashMap<String, Integer> permissionKeys) {
        this.permissionKeys = permissionKeys;
    }

    public Map<String, String> getAppLocale() {
        return localeData;
    }

    public void setLocale(Map<String, String> localeData) {
        // Merges the user held at this moment, so a user set after this call is not applied.
        TrackApplication.localeData = overrideLocalData(user, localeData);
    }

    /**
     * Adds the user's entries into the given map in place and returns that same map, so user
     * values win on duplicate keys. Example: {a=1, b=2} with user data {b=3} becomes {a=1, b=3}. A
     * null or empty map, a null user or empty user data leaves the map unchanged.
     */
    public Map<String, String> overrideLocalData(User user, Map<String, String> locale) {
        if (locale != null && !locale.isEmpty() && user != null && user.getLocaleData() != null && !user.getLocaleData().isEmpty()) {
            locale.putAll(user.getLocaleData());
        }
        return locale;
    }

    public boolean isSkipTones() {
        return skipTones;
    }

    /**
     * Expects non-null ui, colors, common and header sections. Each color string that is present
     * goes through Color.parseColor, which throws IllegalArgumentException on an unparsable value;
     * a null string falls back to a resource color.
     */
    public void setConfig(ConfigResponse config) {
        this.config = config;

        heartbeat = config.getHeartbeat();
        live = config.getLive();

        if (config.getUi().getColors().getCommon().getPrimary() != null) {
            primary = Color.parseColor(config.getUi().getColors().getCommon().getPrimary());
        } else {
            primary = getResources().getColor(R.color.trackolap_colorPrimary);
        }

        if (config.getUi().getColors().getCommon().getSecondary() != null) {
            secondary = Color.parseColor(config.getUi().getColors().getCommon().getSecondary());
        } else {
            secondary = getResources().getColor(R.color.trackolap_colorSecondary);
        }
        if (config.getUi().getColors().getCommon().getButtonbck() != null) {
            buttonBack = Color.parseColor(config.getUi().getColors().getCommon().getButtonbck());
        } else {
            buttonBack = getResources().getColor(R.color.trackolap_colorPrimary);
        }
        if (config.getUi().getColors().getCommon().getButtonText() != null) {
            buttonText = Color.parseColor(config.getUi().getColors().getCommon().getButtonText());
        } else {
            buttonText = getResources().getColor(R.color.trackolap_colorSecondary);
        }
        if (config.getUi().getColors().getCommon().getBackground() != null) {
            background = Color.parseColor(config.getUi().getColors().getCommon().getBackground());
        } else {
            background = getResources().getColor(R.color.dialog_background);
        }
        if (config.getUi().getColors().getCommon().getStatusBar() != null) {
            statusBar = Color.parseColor(config.getUi().getColors().getCommon().getStatusBar());
        } else {
            statusBar = getResources().getColor(R.color.background_tab_pressed);
        }
        // When a header bg is given, the ui bg flag picks either the header bg or the slider color
        // for headerBg.
        if (config.getUi().getColors().getHeader().getBg() != null) {
            if (config.getUi().isBg()) {
                headerBg = Color.parseColor(config.getUi().getColors().getHeader().getBg());
            } else {
                headerBg = Color.parseColor(config.getUi().getColors().getHeader().getSlider());
            }
        } else {
            headerBg = getResources().getColor(R.color.background_tab_pressed);
        }

    }

    public ConfigResponse getConfig() {
        return config;
    }

    /**
     * The tone indexes are looked up in the given settings. This also replaces the static locale
     * sent in device headers.
     */
    public void setSettings(AppSettings appSettings) {
        locale = appSettings.getLocale();

        fleetPush = appSettings.getFleetPush();
        employeePush = appSettings.getEmployeePush();
        skipTones = appSettings.isSkipTones();
        empPushSettings = appSettings.getEmpPushSettings();
        fleetPushSettings = appSettings.getFleetPushSettings();
        // localePreferences must already exist, which onCreate ensures.
        localePreferences.setPushTones(findToneValue(appSettings, "pushRingtone"));
        localePreferences.setAlertTones(findToneValue(appSettings, "parkingRingtone"));
        clusterView = appSettings.isCluster();
    }

    /**
     * Returns the value of the first ringtone whose key equals the given key. Returns 0 when there
     * is no ringtone list or no match.
     */
    private int findToneValue(AppSettings appSettings, String toneKey) {
        // Stops at the first match, so a later duplicate key is ignored, and null entries are
        // skipped. Example: entries pushRingtone=3 and parkingRingtone=5 with key parkingRingtone
        // give 5.
        int toneIndex = 0;
        if (toneKey != null && appSettings.getRingtone() != null && appSettings.getRingtone().size() > 0) {
            for (Ringtone ringtone : appSettings.getRingtone()) {
                if (ringtone != null && ringtone.getKey().equals(toneKey)) {
                    toneIndex = ringtone.getValue();
                    break;
                }
            }
        }
        return toneIndex;
    }


    public Boolean getFleetPush() {
        return fleetPush;
    }

    public Boolean getEmployeePush() {
        return employeePush;
    }

    public Map<String, PushSettings> getFleetPushSettings() {
        return fleetPushSettings;
    }

    public Map<String, PushSettings> getEmpPushSettings() {
        return empPushSettings;
    }

    public boolean isClusterView() {
        return clusterView;
    }

    /**
     * The account's cluster feature acts as a gate: when it is off, all three views become false
     * whatever is passed. Needs a current user with account and features set.
     */
    public void applyClusterView(boolean enabled) {

        if (!user.getAccount().getFeatures().isCluster()){
            enabled=false;
        }

        vehicleClusterView = enabled;
        assetClusterView = enabled;
        employeeClusterView = enabled;
    }

    private void setShowCallButton(boolean showCallButton) {
        this.showCallButton = showCallButton;
    }

}
