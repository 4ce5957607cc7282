/*
 * Persists app settings and cached data in one private SharedPreferences file: Gson turns response
 * objects and a list of local file paths into JSON strings, Utils turns bitmaps into strings, and
 * plain keys hold referral codes and tone indices. The preferences object and its editor are
 * static, so constructing any instance rebinds them for every instance, and one instance must be
 * created before any method runs. Most writes call commit and finish before returning, while
 * addLocalURI uses apply. Readers return null, or 0 for the alert tone, when a key was never
 * written.
 */
package com.cyrobex.track.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.cyrobex.track.model.VehicleSpecMetaResponse;
import com.cyrobex.track.response.LocaleResponse;
import com.cyrobex.track.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LocalePreferences {
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    private static final String PREF_NAME = "TRACKOLAP";
    private static final String LOCAL_URI = "LOCAL_URI";
    public static final String INTENT_SHARE_CODE = "intent_share_code";
    public static final String INTENT_SHARE_SOURCE = "intent_share_src";
    public static final String INDEX_ALERT_TONE = "index_alert_tone";
    public static final String INDEX_PUSH_TONE = "index_push_tone";
    public static final String SHARE_CODE = "share_code";
    private Gson gson;

    public LocalePreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, 0);
        editor = sharedPreferences.edit();
        gson = new Gson();

    }

    public void setBitmap(String key, Bitmap bitmap) {
        String imgString = Utils.BitMapToString(bitmap);
        editor.putString(key, imgString);
        editor.commit();
    }

    /**
     * Returns null when nothing is stored under the key; otherwise Utils.StringToBitMap decodes
     * the stored string.
     */
    public Bitmap getBitmap(String key) {
        String photoBase64 = sharedPreferences.getString(key, null);
        if (photoBase64 != null) {
            return Utils.StringToBitMap(photoBase64);
        } else {
            return null;
        }
    }

    /**
     * Reads the stored list, appends the path and writes the whole list back as JSON, so paths
     * build up across calls; a path already listed is added again.
     */
    public void addLocalURI(String path) {
        List<String> paths = getLocalURI();
        // getLocalURI yields null when the key was never written, so a fresh list is needed before
        // adding.
        if(paths==null || paths.isEmpty()){
            paths = new ArrayList<>();
        }
        paths.add(path);
        String json = new Gson().toJson(paths);
        editor.putString(LOCAL_URI, json);
        // apply queues the write in the background instead of blocking like commit.
        editor.apply();
    }

    private void clearLocalURIs() {
        editor.remove(LOCAL_URI);
        editor.commit();
    }


    /**
     * Deletes from disk every listed file that still exists, then drops the list key even when the
     * list was empty.
     */
    public void removeLocalURI() {
        List<String> paths = getLocalURI();
        if(paths!=null && !paths.isEmpty()) {
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        clearLocalURIs();
    }

    private List<String> getLocalURI() {
        Gson gson = new Gson();
        String json = sharedPreferences.getString(LOCAL_URI, null);
        // The anonymous TypeToken subclass keeps the ArrayList<String> element type that erasure
        // would lose, so Gson builds a list of strings.
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * True for any string under the key, whether or not it decodes to a bitmap.
     */
    public boolean containsBitmap(String key) {
        String photoBase64 = sharedPreferences.getString(key, null);
        return photoBase64 != null;
    }

    public void setLocaleData(LocaleResponse response, String key) {
        String json = gson.toJson(response);
        editor.putString(key, json);
        editor.commit();
    }

    /**
     * Returns the cached response only when it has data and its stored URL equals the requested
     * one ignoring case; a stored "Api/Locale" matches a request for "api/locale". In every other
     * case, including a missing key, it returns null so the caller can fetch again.
     */
    public LocaleResponse getLocaleData(String key, String url) {
        String json = sharedPreferences.getString(key, null);
        if (json != null) {
            LocaleResponse response = gson.fromJson(json, LocaleResponse.class);
            if (response != null && response.getData() != null && response.getUrl().equalsIgnoreCase(url)) {
                return response;
            }
        }
        return null;
    }

    /**
     * Splits on "&" and takes the text after the first "=" of each pair: utm_campaign gives the
     * source, utm_content the code, and a later match overwrites an earlier one. For
     * "utm_campaign=chat&utm_content=AB12" the source is "chat" and the code "AB12". A pair
     * without "=" gives indexOf -1, so the whole pair is taken. A null referrer throws inside the
     * try and is caught, leaving stored values unchanged.
     */
    public void setAndVerifyReferral(String referrer) {
        try {
            String[] referrerPairs = referrer.split("&");
            String source = null;
            String code = null;
            for (String referrerPair : referrerPairs) {
                if (referrerPair.contains("utm_campaign")) {
                    source = referrerPair.substring(referrerPair.indexOf("=")+1, referrerPair.length());
                    Log.e("source", source);
                } else if (referrerPair.contains("utm_content")) {
                    code = referrerPair.substring(referrerPair.indexOf("=")+1, referrerPair.length());
                }
            }
            // Both values are written together only when both were found, so a referrer missing
            // either keeps the earlier stored pair.
            if (source != null && code != null) {
                editor.putString(INTENT_SHARE_CODE, code);
                editor.putString(INTENT_SHARE_SOURCE, source);
                editor.commit();
            }
        }catch (Exception e){}
    }

    public void unsetIntentParams() {
        editor.remove(INTENT_SHARE_CODE);
        editor.remove(INTENT_SHARE_SOURCE);
        editor.commit();
    }
    public String getShareCodeIntent() {
        return sharedPreferences.getString(INTENT_SHARE_CODE, null);
    }

    public String getShareMediumIntent() {
        return sharedPreferences.getString(INTENT_SHARE_SOURCE, null);
    }

    public void setShareCode(String code){
        editor.putString(SHARE_CODE,code);
        editor.commit();
    }
    public String getShareCode(){
        return sharedPreferences.getString(SHARE_CODE,null);
    }

    public VehicleSpecMetaResponse getVehicleSpec(String key) {
        String json = sharedPreferences.getString(key, null);
        if (json != null) {
            return gson.fromJson(json, VehicleSpecMetaResponse.class);
        }
        return null;
    }

    public void setVehicleSpec(VehicleSpecMetaResponse response, String key) {
        String json = gson.toJson(response);
        editor.putString(key, json);
        editor.commit();
    }

    public void setAlertTones(int code){
        editor.putInt(INDEX_ALERT_TONE, code);
        editor.commit();
    }

    public void setPushTones(int code){
        editor.putInt(INDEX_PUSH_TONE, code);
        editor.commit();
    }

    /**
     * Returns 0 when no alert tone index was ever set.
     */
    public int getAlertTones() {
        return sharedPreferences.getInt(INDEX_ALERT_TONE,0);
    }

}
