/*
 * Builds HTTP requests to a backend and sends them through one shared manager object. Most public
 * methods take or look up an ApiURL, add query parameters to its configured URL by hand, and pass
 * a new AsyncURL task to Utils.execute. Each task also carries an APIType, the User, an optional
 * JSON body and an integer tag. On a background thread the task uses the APIType to pick GET or
 * JSON POST and the Gson response class, turns failures into an APIError, and then hands response,
 * error and tag back to the APICallBack. The config and login calls also update shared state: the
 * stored user, the application's user, settings and locale, and the filtered channel list.
 */
package com.cyrobex.track.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.manager.LocalePreferences;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.AssetCreateRequest;
import com.cyrobex.track.model.CommandRequest;
import com.cyrobex.track.model.DeviceAlert;
import com.cyrobex.track.model.DocumentResponse;
import com.cyrobex.track.model.EduRouteStoppageResponse;
import com.cyrobex.track.model.GeoTargetActionResponse;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.model.InsightResponse;
import com.cyrobex.track.model.PlaceCreateRequest;
import com.cyrobex.track.model.Reverse;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.model.TrackerResponse;
import com.cyrobex.track.model.UpdatePassword;
import com.cyrobex.track.model.UploadImageRequest;
import com.cyrobex.track.model.UploadImageResponse;
import com.cyrobex.track.model.User;
import com.cyrobex.track.model.UserAddRequest;
import com.cyrobex.track.model.VehicleListingResponse;
import com.cyrobex.track.model.VehicleSpecMetaResponse;
import com.cyrobex.track.request.DocRequest;
import com.cyrobex.track.request.DriverRequest;
import com.cyrobex.track.request.FeedbackRequest;
import com.cyrobex.track.request.FuelRequest;
import com.cyrobex.track.request.LoginRequest;
import com.cyrobex.track.request.ProfileRequest;
import com.cyrobex.track.request.ResetPasswordRequest;
import com.cyrobex.track.request.RouteCreateRequest;
import com.cyrobex.track.request.RouteUserAttach;
import com.cyrobex.track.request.UserResetPassRequest;
import com.cyrobex.track.request.SupportRequest;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.AccountResponse;
import com.cyrobex.track.response.AccountSettingResponse;
import com.cyrobex.track.response.AlertListResponse;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.AppLocale;
import com.cyrobex.track.response.AssetDirectionResponse;
import com.cyrobex.track.response.AssetGroupListResponse;
import com.cyrobex.track.response.AssetListForRouteResponse;
import com.cyrobex.track.response.AssetRouteResponse;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.response.ConfigResponse;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.DashboardResponse;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.DocGetResponse;
import com.cyrobex.track.response.DocTypeSearchResponse;
import com.cyrobex.track.response.DriverGetResponse;
import com.cyrobex.track.response.EduParentListResponse;
import com.cyrobex.track.response.EduRouteListResponse;
import com.cyrobex.track.response.EduStopStudentListResponse;
import com.cyrobex.track.response.FuelResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.GeoResponse;
import com.cyrobex.track.response.HeartbeatResponse;
import com.cyrobex.track.response.LayoutResponse;
import com.cyrobex.track.response.LocaleResponse;
import com.cyrobex.track.response.LocationResponse;
import com.cyrobex.track.response.MessageListResponse;
import com.cyrobex.track.response.PlaceSearchResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.cyrobex.track.response.ReportV2Response;
import com.cyrobex.track.response.RouteGetResponse;
import com.cyrobex.track.response.StoppageResponse;
import com.cyrobex.track.response.SupportGetResponse;
import com.cyrobex.track.response.TrackSummaryResponse;
import com.cyrobex.track.response.TrackerDetailsResponse;
import com.cyrobex.track.response.TrackersResponse;
import com.cyrobex.track.response.TripResponse;
import com.cyrobex.track.response.UserResponse;
import com.cyrobex.track.response.UserRoleResponse;
import com.cyrobex.track.response.VerifyEmailResponse;
import com.cyrobex.track.response.vendor.KeyValueResponse;
import com.cyrobex.track.util.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.taldator.sdk.TaldatorSDK;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Apart from Gson and the preferences, the methods share no mutable state, so several requests can
 * be in flight at once. The int tag each caller passes comes back unchanged in onResponse, which
 * lets one callback tell its requests apart. Methods that take an ApiURL leave the lookup to the
 * caller; the others fetch their entry from the application's config map by a fixed key.
 */
public class TrackAPIManager {
    /**
     * Event category used when a request times out. The timeout catch in doInBackground sends it
     * together with the endpoint's ApiURL name, so timeouts can be grouped by endpoint.
     */
    public final static String EVENT_API_TIMEOUT_CATEGORY = "Timeout";
    public final static String EVENT_API_PARSE_CATEGORY = "Parse Error";
    public final static String EVENT_API_RESPONSE_TIME_CATEGORY = "Api Response time";
    /**
     * Name of the private SharedPreferences file this class shares. init reads the config URL
     * override from it, login reads the stored coordinates and push token, and persistUser and
     * removeUserFromPref write and clear the user entry.
     */
    public final static String PREFS_LOCAL = "TlpLocalPref";
    /**
     * Key under PREFS_LOCAL for the Gson JSON of the signed-in User. persistUser overwrites it,
     * and removeUserFromPref deletes it, for example when the config call retries without a user.
     */
    public final static String PREFS_LOCAL_USER = "userpref_v1";
    /**
     * Key under PREFS_LOCAL holding a config URL. When no value is stored, init falls back to the
     * config_url string resource.
     */
    public final static String PREFS_LOCAL_CONFIG = "config_pref_v1";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller gets
     * the same object and the same Gson.
     */
    private static TrackAPIManager instance = new TrackAPIManager();
    private final static String slash = "/";
    /**
     * Preference keys for the last latitude and longitude. Both are stored as strings and parsed
     * with Double.parseDouble during login.
     */
    private static final String LAT = "lt";
    private static final String LNG = "lng";
    /**
     * Preference key for the push token. login copies whatever is stored here into the request, or
     * null if nothing is stored.
     */
    public static final String PUSH = "push";
    /**
     * One Gson object serializes request bodies and parses responses for all tasks. AsyncURL
     * reaches it through the enclosing instance.
     */
    private Gson gson = new Gson();

    private TrackAPIManager() {

    }

    public static TrackAPIManager getInstance() {
        return instance;
    }

    /**
     * Upper-cases only the first character and leaves the rest alone; null and empty input both
     * give an empty string. For example "maker" becomes "Maker", "mAKER" becomes "MAKER", and a
     * string that already starts upper-case comes back unchanged.
     */
    private String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * URL-encodes a value as UTF-8 for a query string; for example "a b&c" becomes "a+b%26c". If
     * the charset were rejected, the result would be an empty string, not the raw value. A null
     * value goes straight to URLEncoder, so callers that may hold null check first, as the search
     * methods do with Utils.isNotEmpty.
     */
    private String encode(String value) {
        String encoded = "";
        try {
            encoded = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return encoded;
    }

    /**
     * Builds the device label sent with login from the build manufacturer and model. When the
     * model already starts with the manufacturer, only the capitalized model is used so the name
     * is not repeated; this check is case-sensitive. Example: manufacturer "maker" with model
     * "maker X1" gives "Maker X1", and with model "X1" the other branch also gives "Maker X1".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Fetches the app config. Its URL comes from preferences or resources, not from the config
     * map. The matching init case in doInBackground reloads the stored user, may retry without
     * one, stores the refreshed user and loads the locale strings before the callback runs.
     */
    public void init(APICallBack callBack) {
        SharedPreferences prefs = callBack.getContext().getSharedPreferences(PREFS_LOCAL, Context.MODE_PRIVATE);
        // A URL stored under PREFS_LOCAL_CONFIG takes precedence over the bundled config_url
        // resource.
        String url = prefs.getString(TrackAPIManager.PREFS_LOCAL_CONFIG, callBack.getContext().getResources().getString(R.string.config_url));
        ApiURL apiURL = new ApiURL();
        apiURL.setName("config");
        apiURL.setUrl(url);
        // The 5000 timeout value and the non-cacheable flag go to HttpManager with this ApiURL.
        // The name "config" is the label a timeout event for this call is logged under.
        apiURL.setTimeOut(5000);
        apiURL.setCacheable(false);
        // No User is passed in. The init case reads the stored user itself, and the tag stays 0
        // because this constructor sets none.
        Utils.execute(new AsyncURL(callBack, APIType.init, apiURL), new Void[0]);
    }

    /**
     * Adds device context to the LoginRequest before it is posted: the last stored coordinates if
     * any, the device label, and the stored push token. The caller's request object is changed in
     * place, so it keeps these fields afterwards. The login case posts it as JSON and, on success,
     * builds a new User from the response and persists it.
     */
    public void login(APICallBack callBack, LoginRequest loginRequest, User user) {
        SharedPreferences prefs = callBack.getContext().getSharedPreferences(PREFS_LOCAL, Context.MODE_PRIVATE);
        String lat = prefs.getString(LAT, null);
        // Each coordinate is optional and set on its own. A stored value that is not a number
        // makes parseDouble throw right here, on the calling thread, before any task exists.
        if (lat != null) {
            loginRequest.setLat(Double.parseDouble(lat));
        }
        String lng = prefs.getString(LNG, null);
        if (lng != null) {
            loginRequest.setLng(Double.parseDouble(lng));
        }
        loginRequest.setDevice(getDeviceName());
        loginRequest.setToken(prefs.getString(PUSH, null));
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        // The login URL comes from the application's config map. If the map has no "login" entry,
        // the AsyncURL constructor fails when it reads url.getUrl().
        ApiURL url = trackApplication.getConfig().getUrls().get("login");
        // The User passed in is used only while sending this request; after a successful login the
        // task's user is replaced by one built from the response.
        Utils.execute(new AsyncURL(callBack, APIType.login, loginRequest, url, user), new Void[0]);
    }

    /**
     * Requests a page of assets. Page number and size are always sent. The asset type, load_all,
     * the encoded search text, a raw extra query and the comma-joined group ids are added only
     * when present. Example: page 1, size 20, query "a b" and groups g1, g2 on a URL without a
     * query give ?pn=1&pt=20&q=a+b&asset_group_ids=g1,g2.
     */
    public void assets(APICallBack callBack, User user, String assetType, int tag, int pageNumber, int pageSize, String query, List<String> assetGroupIds, boolean loadAll,
                       String extraQuery) {
        // Returns without any callback when the callback or its contexts are gone, so a caller
        // whose screen has been torn down simply gets no answer.
        if (callBack == null || callBack.getContext() == null || callBack.getContext().getApplicationContext() == null)
            return;
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL apiURL = trackApplication.getConfig().getUrls().get("assets");
        String plainURL = apiURL.getUrl();
        // The configured URL may already have a query string. The first parameter is therefore
        // joined with & if the URL contains ? and with ? otherwise, and every later parameter can
        // use &. Most request methods below make the same choice.
        if (plainURL.contains("?")) {
            plainURL += "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            plainURL += "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        if (assetType != null) {
            // The asset type is appended without encoding, so it must already be URL-safe.
            plainURL += "&asset_type=" + assetType;
        }
        if (loadAll) {
            plainURL += "&load_all=true";
        }

        if(Utils.isNotEmpty(query)) {
            plainURL += "&q=" + encode(query);
        }

        // extraQuery is appended as is after an &, so the caller must pass one or more ready-made,
        // already encoded name=value pairs.
        if (extraQuery!=null && !extraQuery.isEmpty()) {
            plainURL += "&" + extraQuery;
        }

        if (assetGroupIds != null && !assetGroupIds.isEmpty()) {
            // TextUtils.join writes each id with its toString, comma-separated and unencoded.
            plainURL += "&asset_group_ids=" + TextUtils.join(",", assetGroupIds);
        }
        Utils.execute(new AsyncURL(callBack, APIType.assets, apiURL, user, plainURL, tag), new Void[0]);
    }

    /**
     * Lists a page of alerts, optionally filtered by assets, a time range and alert types. The
     * time range is sent only when both ends are given; a single bound is dropped. Times are
     * written as plain numbers; for example start 1000 and end 2000 add
     * &start_time=1000&end_time=2000.
     */
    public void alerts(APICallBack callBack, ApiURL url, User user, int pageNumber, int pageSize, List<String> assetIds, Long startTime, Long endTime, List<String> alertTypes) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            plainURL += "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        if (assetIds != null && !assetIds.isEmpty()) {
            plainURL += "&asset_ids=" + TextUtils.join(",", assetIds);
        }
        if (startTime != null && endTime != null) {
            plainURL += "&start_time=" + startTime + "&end_time=" +endTime;
        }
        if(alertTypes != null && alertTypes.size() > 0){
            plainURL += "&alert_types=" + TextUtils.join(",", alertTypes);
        }
        Utils.execute(new AsyncURL(callBack, APIType.alerts, url, user, plainURL), new Void[0]);
    }

    /**
     * Requests a page of messages from the caller's ApiURL; only paging parameters are added.
     */
    public void messages(APICallBack callBack, ApiURL url, User user, int pageNumber, int pageSize) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            plainURL += "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        Utils.execute(new AsyncURL(callBack, APIType.messages, url, user, plainURL), new Void[0]);
    }

    /**
     * Requests the positions of one asset, always with load_all=true. The time range needs both
     * ends. The stoppage and speed filters are sent only when their switches are on, and
     * estimate_route only when the Boolean is not null, so null, true and false give three
     * different requests.
     */
    public void positions(APICallBack callBack, ApiURL url, User user, String assetId, String trackerId, int tag, Long startTime, Long endTime, boolean speedFilterEnabled,
                          boolean stoppageFilterEnabled, String speedFilter, String stoppageFilter, Boolean estimateRoute) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_id=" + assetId + "&tid=" + trackerId + "&load_all=true";
            // With no tracker id, the URL is rebuilt from the original so that tid is left out
            // completely instead of being sent as the text null. The first concatenation is
            // discarded.
            if (trackerId == null)
                plainURL = url.getUrl() + "&asset_id=" + assetId + "&load_all=true";
        } else {
            plainURL += "?asset_id=" + assetId + "&tid=" + trackerId + "&load_all=true";
            if (trackerId == null)
                plainURL = url.getUrl() + "?asset_id=" + assetId + "&load_all=true";
        }
        if (startTime != null && endTime != null) {
            plainURL += "&start_time=" + startTime + "&end_time=" + endTime;
        }
        // Each filter value is appended raw and unencoded, and only when its switch is on.
        if (stoppageFilterEnabled)
            plainURL += "&stopage_filter=" + stoppageFilter;
        if (speedFilterEnabled)
            plainURL += "&speed_filter=" + speedFilter;
        if (estimateRoute != null)
            plainURL += "&estimate_route=" + estimateRoute;
        Utils.execute(new AsyncURL(callBack, APIType.positions, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Requests dashboard data, optionally for a set of assets. The ? or & choice sits inside the
     * id check because nothing else is appended, so with no ids the configured URL is used
     * unchanged.
     */
    public void dashboard(APICallBack callBack, ApiURL url, User user, List<String> assetIds) {
        String plainURL = url.getUrl();
        if (assetIds != null && !assetIds.isEmpty()) {
            if (plainURL.contains("?")) {
                plainURL += "&asset_ids=" + TextUtils.join(",", assetIds);
            } else {
                plainURL += "?asset_ids=" + TextUtils.join(",", assetIds);
            }
        }
        Utils.execute(new AsyncURL(callBack, APIType.dashboard, url, user, plainURL), new Void[0]);
    }

    /**
     * Requests one asset's details. daily_playback is added only when the Boolean is not null, and
     * the reply is parsed straight into Asset.
     */
    public void device(APICallBack callBack, ApiURL url, User user, String assetId, Boolean dailyPlayback) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_id=" + assetId;
        } else {
            plainURL += "?asset_id=" + assetId;
        }
        if(dailyPlayback != null){
            plainURL += "&daily_playback=" + dailyPlayback;
        }
        Utils.execute(new AsyncURL(callBack, APIType.device, url, user, plainURL), new Void[0]);
    }

    /**
     * Single-asset form. It wraps the id in a one-element list and delegates, so both forms build
     * the same asset_ids parameter.
     */
    public void trips(APICallBack callBack, ApiURL url, User user, int pageNumber, int pageSize, String assetId, Long startTime, Long endTime) {
        List<String> assetIds = new ArrayList<>();
        assetIds.add(assetId);
        trips(callBack, url, user, pageNumber, pageSize, assetIds, startTime, endTime);
    }

    /**
     * Requests a page of trips for any number of assets; a null or empty list sends no asset
     * filter. Example: page 0, size 10 and ids a1, a2 on a URL without a query give
     * ?pn=0&pt=10&asset_ids=a1,a2.
     */
    public void trips(APICallBack callBack, ApiURL url, User user, int pageNumber, int pageSize, List<String> assetIds, Long startTime, Long endTime) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            plainURL += "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        if (assetIds != null && !assetIds.isEmpty()) {
            plainURL += "&asset_ids=" + TextUtils.join(",", assetIds);
        }
        if (startTime != null && endTime != null)
            plainURL += "&start_time=" + startTime + "&end_time=" + endTime;
        Utils.execute(new AsyncURL(callBack, APIType.trips, url, user, plainURL), new Void[0]);
    }

    /**
     * No parameters are added, so the task uses the configured URL as is and parses the reply as a
     * plain GenericResponse.
     */
    public void logout(APICallBack callBack, ApiURL url, User user, int tag) {
        Utils.execute(new AsyncURL(callBack, APIType.logout, url, user, tag), new Void[0]);
    }

    /**
     * POST calls like this one put no parameters in the URL. The matching case in doInBackground
     * turns the request object into the JSON body.
     */
    public void feedback(APICallBack callBack, FeedbackRequest feedbackRequest, ApiURL url, User user) {
        Utils.execute(new AsyncURL(callBack, APIType.feedback, feedbackRequest, url, user), new Void[0]);
    }

    /**
     * Posts the password change as JSON and parses the reply as a GenericResponse.
     */
    public void updatePassword(APICallBack callBack, UpdatePassword updatePassword, ApiURL url, User user, int tag) {
        Utils.execute(new AsyncURL(callBack, APIType.updatePassword, updatePassword, url, user, tag), new Void[0]);
    }

    /**
     * Profile and settings updates share one case in doInBackground, which parses the reply as a
     * CustomerResponse, so the caller gets customer data back.
     */
    public void updateProfile(APICallBack callBack, ProfileRequest profileRequest, ApiURL url, User user, int tag) {
        Utils.execute(new AsyncURL(callBack, APIType.updateProfile, profileRequest, url, user, tag), new Void[0]);
    }

    /**
     * postData can be any object Gson can serialize; it is sent unchanged as the body.
     */
    public void updateSettings(APICallBack callBack, Object postData, ApiURL url, User user, int tag) {
        Utils.execute(new AsyncURL(callBack, APIType.updateSettings, postData, url, user, tag), new Void[0]);
    }

    /**
     * Posts alert settings for one asset to the update_asset_settings config URL, with asset_id
     * added, and parses the reply as an Asset. It needs the constructor that takes postData before
     * the type, because only that one carries both a body and a custom URL.
     */
    public void updateDeviceSettings(APICallBack callBack, DeviceAlert deviceAlert, User user, String assetId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL apiURL = trackApplication.getConfig().getUrls().get("update_asset_settings");
        String plainURL = apiURL.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_id=" +assetId;
        } else {
            plainURL += "?asset_id=" +assetId;
        }
        Utils.execute(new AsyncURL(callBack,deviceAlert, APIType.updateDeviceSettings, apiURL, user,plainURL,tag), new Void[0]);
    }



    /**
     * Posts a new place as JSON with no URL parameters.
     */
    public void placeCreate(APICallBack callBack, PlaceCreateRequest placeCreateRequest, ApiURL url, User user, int tag) {
        Utils.execute(new AsyncURL(callBack, APIType.placeCreate, placeCreateRequest, url, user, tag), new Void[0]);
    }

    /**
     * Requests a page of places; load_all and the encoded search text are optional. Example: page
     * 2, size 50, loadAll true and query "x" give ?pn=2&pt=50&load_all=true&q=x on a URL without a
     * query.
     */
    public void placeList(APICallBack callBack, ApiURL url, User user, int pageNumber, int pageSize, boolean loadAll,String query, int tag) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            plainURL += "?pn=" + pageNumber + "&pt=" + pageSize;
        }

        if (loadAll) {
            plainURL += "&load_all=true";
        }

        if(Utils.isNotEmpty(query)) {
            plainURL += "&q=" + encode(query);
        }
        Utils.execute(new AsyncURL(callBack, APIType.placeList, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Reverse lookup for one coordinate. The doubles are concatenated with Java's default
     * formatting, so 12.5 is sent as 12.5 but 0.0001 is sent as 1.0E-4.
     */
    public void placeReverse(APICallBack callBack, ApiURL url, User user, double lat, double lng, int tag) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&lat=" + lat + "&lng=" + lng;
        } else {
            plainURL += "?lat=" + lat + "&lng=" + lng;
        }
        Utils.execute(new AsyncURL(callBack, APIType.placeReverse, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Shorter form that passes null for both asset id and attach type, so the attach filter in the
     * full form is skipped.
     */
    public void geoList(APICallBack callBack, ApiURL url, User user, int pageNumber, int pageSize, int tag, String query,boolean loadAll) {
        geoList(callBack, url, user, pageNumber, pageSize, tag, query, null, null,loadAll);
    }

    /**
     * Requests a page of geotargets, adding the optional search text, attach filter and load_all
     * in that order.
     */
    public void geoList(APICallBack callBack, ApiURL url, User user, int pageNumber, int pageSize, int tag, String query, String assetId, String attachType,boolean loadAll) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            plainURL += "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        if(Utils.isNotEmpty(query)) {
            plainURL += "&q=" + encode(query);
        }

        // The asset and attach-type filter is sent only as a pair; if either value is null,
        // neither is added.
        if (assetId!=null && attachType!=null) {
            plainURL += "&asset_id=" + assetId + "&attach_type=" + attachType;
        }
        if (loadAll) {
            plainURL += "&load_all=true";
        }
        Utils.execute(new AsyncURL(callBack, APIType.geoList, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Detaches a geotarget from an asset with a GET that carries all three ids in the query. The
     * reply is parsed as a GeoTargetActionResponse, the same class geoAttach uses.
     */
    public void geoDeattach(APICallBack callBack, ApiURL url, User user, String geoTargetId, String assetId, String attachType, int tag) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&geotarget_id=" + geoTargetId + "&asset_id=" +assetId + "&attach_type=" + attachType;
        } else {
            plainURL += "?geotarget_id=" + geoTargetId + "&asset_id=" +assetId + "&attach_type=" + attachType;
        }
        Utils.execute(new AsyncURL(callBack, APIType.geoDeattach, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Mirror of geoDeattach under its own APIType; the ids are appended unencoded.
     */
    public void geoAttach(APICallBack callBack, ApiURL url, User user, String geotargetId , String assetId, String attachType, int tag) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&geotarget_id=" + geotargetId + "&asset_id=" +assetId + "&attach_type=" + attachType;
        } else {
            plainURL += "?geotarget_id=" + geotargetId + "&asset_id=" +assetId + "&attach_type=" + attachType;
        }
        Utils.execute(new AsyncURL(callBack, APIType.geoAttach, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Posts a new geotarget by serializing the same GeoTargetResponse model that the list calls
     * return.
     */
    public void geoCreate(APICallBack callBack, GeoTargetResponse geoTargetResponse, ApiURL url, User user, int tag) {
        Utils.execute(new AsyncURL(callBack, APIType.geoCreate, geoTargetResponse, url, user, tag), new Void[0]);
    }

    /**
     * Posts an edited geotarget to the geo/update config URL. Its id goes in the query as
     * geo_target_id, while the other geotarget calls use geotarget_id.
     */
    public void geoUpdate(APICallBack callBack, GeoTargetResponse geoTargetResponse, User user, String geotargetId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL apiURL = trackApplication.getConfig().getUrls().get("geo/update");
        String plainURL = apiURL.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&geo_target_id=" +geotargetId ;
        } else {
            plainURL += "?geo_target_id=" +geotargetId;
        }
        Utils.execute(new AsyncURL(callBack,geoTargetResponse, APIType.geoUpdate, apiURL, user,plainURL,tag), new Void[0]);
    }

    /**
     * Deletes a geotarget with a GET and parses the reply as a GeoResponse.
     */
    public void geoDelete(APICallBack callBack, ApiURL url, User user, String geoTargetId, int tag) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&geotarget_id=" + geoTargetId;
        } else {
            plainURL += "?geotarget_id=" + geoTargetId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.geoDelete, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Deletes a place with a GET. The reply is parsed as a PlacesResponse, the same class used for
     * lists and single places.
     */
    public void placeDelete(APICallBack callBack, ApiURL url, User user, String placeId, int tag) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&place_id=" + placeId;
        } else {
            plainURL += "?place_id=" + placeId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.placeDelete, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Posts the edited place as the JSON body with its id in the query. This needs the constructor
     * that carries both postData and a custom URL.
     */
    public void placeEdit(APICallBack callBack, PlaceCreateRequest placeCreateRequest, ApiURL url, User user, String placeId, int tag) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&place_id=" + placeId;
        } else {
            plainURL += "?place_id=" + placeId;
        }
        Utils.execute(new AsyncURL(callBack, placeCreateRequest, APIType.placeEdit, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Deletes an asset with a GET. deleteAsset and unlockImei share one case, which parses a
     * GenericResponse.
     */
    public void deleteAsset(APICallBack callBack, ApiURL url, User user, String assetId, int tag) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_id=" + assetId;
        } else {
            plainURL += "?asset_id=" + assetId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.deleteAsset, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Posts a command request as JSON to the caller's URL.
     */
    public void command(APICallBack callBack, CommandRequest commandRequest, ApiURL url, User user, int tag) {
        Utils.execute(new AsyncURL(callBack, APIType.command, commandRequest, url, user, tag), new Void[0]);
    }

    /**
     * Sends the asset id under the unlockImei type, which doInBackground handles exactly like
     * deleteAsset.
     */
    public void unlock(APICallBack callBack, ApiURL url, User user, String assetId, int tag) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_id=" + assetId;
        } else {
            plainURL += "?asset_id=" + assetId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.unlockImei, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Requests a page of users, with optional encoded search text.
     */
    public void userList(APICallBack callBack, ApiURL url, User user, int pageNumber, int pageSize, String query, int tag) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            plainURL += "?pn=" + pageNumber + "&pt=" + pageSize;
        }

        if(Utils.isNotEmpty(query)) {
            plainURL += "&q=" + encode(query);
        }
        Utils.execute(new AsyncURL(callBack, APIType.userList, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Deletes the user identified by cust-uid and parses the reply as a UserResponse.
     */
    public void userDelete(APICallBack callBack, ApiURL url, User user, String custUid, int tag) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&cust-uid=" + custUid;
        } else {
            plainURL += "?cust-uid=" + custUid;
        }
        Utils.execute(new AsyncURL(callBack, APIType.userDelete, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Posts a new user as JSON.
     */
    public void userAdd(APICallBack callBack, UserAddRequest userAddRequest, ApiURL url, User user, int tag) {
        Utils.execute(new AsyncURL(callBack, APIType.userAdd, userAddRequest, url, user, tag), new Void[0]);
    }

    /**
     * Updates a user's role and access using query parameters only. cust-uid, role_id and dar are
     * always sent; asset and geotarget ids, the time window and the reset flag are optional; the
     * class name is either sent encoded or replaced by class_name_r=true. Example: custUid u, role
     * r1, dar false, no lists or times, and className "7 B" give
     * ?cust-uid=u&role_id=r1&dar=false&class_name=7+B.
     */
    public void userUpdate(APICallBack callBack, ApiURL url, User user, String custUid, String roleId, List<String> assetId , List<String> geoId, Long startTime, Long endTime, Boolean resetTime, String className,boolean dar, int tag) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&cust-uid=" + custUid+ "&role_id=" + roleId+ "&dar=" + dar;
        } else {
            plainURL += "?cust-uid=" + custUid+ "&role_id=" + roleId+ "&dar=" + dar;
        }
        if (assetId != null && !assetId.isEmpty()) {
            plainURL += "&asset_ids=" + TextUtils.join(",", assetId);
        }
        if (geoId != null && !geoId.isEmpty()) {
            plainURL += "&geotarget_ids=" + TextUtils.join(",", geoId);
        }
        if (startTime != null && endTime != null) {
            plainURL += "&usr_start_time=" + startTime + "&usr_end_time=" +endTime;
        }
        // resetTime is sent only when it is true, so false and null both leave the parameter out.
        if (resetTime != null && resetTime) {
            plainURL += "&usr_reset_time=" + resetTime;
        }
        // A null or empty class name sends class_name_r=true instead of an empty class_name.
        if (Utils.isNotEmpty(className)) {
            plainURL += "&class_name=" + encode(className);
        } else {
            plainURL += "&class_name_r=true";
        }
        Utils.execute(new AsyncURL(callBack, APIType.userUpdate, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Posts a reset request for another user to the user/reset/password config URL.
     */
    public void userResetPassword(APICallBack callBack, UserResetPassRequest userResetPassRequest, User user, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("user/reset/password");
        Utils.execute(new AsyncURL(callBack, APIType.userResetPassword, userResetPassRequest, url, user, tag), new Void[0]);
    }

    /**
     * Looks up a user by encoded email, so characters such as + and @ arrive intact. The reply is
     * parsed into the model package's UserResponse.
     */
    public void userFind(APICallBack callBack, ApiURL url, User user, String email, int tag) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&email=" + encode(email);
        } else {
            plainURL += "?email=" + encode(email);
        }
        Utils.execute(new AsyncURL(callBack, APIType.userFind, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Stores the user as Gson JSON under PREFS_LOCAL_USER. commit writes synchronously; during
     * init and login it is called from doInBackground, so the write finishes on the background
     * thread before the callback runs.
     */
    public void persistUser(Context context, User user) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_LOCAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String json = gson.toJson(user);
        editor.putString(PREFS_LOCAL_USER, json);
        editor.commit();
    }

    /**
     * Deletes only the stored user entry; the config URL, coordinates and push token stay. apply
     * does the write in the background.
     */
    public void removeUserFromPref(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_LOCAL, Context.MODE_PRIVATE);
        prefs.edit().remove(PREFS_LOCAL_USER).apply();
    }

    /**
     * Fetches vehicle specification metadata from the vehicle/specs URL, with no parameters.
     */
    public void getVehicleSpec(APICallBack callBack, User user, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL apiURL = trackApplication.getConfig().getUrls().get("vehicle/specs");
        Utils.execute(new AsyncURL(callBack, APIType.vehicleSpecs, apiURL, user,tag), new Void[0]);
    }


    /**
     * Posts a new asset to the asset/create config URL.
     */
    public void createAsset(APICallBack callBack, AssetCreateRequest assetCreateRequest, User user, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL apiURL = trackApplication.getConfig().getUrls().get("asset/create");
        Utils.execute(new AsyncURL(callBack, APIType.assetCreate, assetCreateRequest, apiURL, user,tag), new Void[0]);
    }

    /**
     * Posts postData as the body to asset/update. assetCreateRequest is used only for its id,
     * which becomes asset_id in the query, so the id and the body come from separate arguments.
     */
    public void updateAsset(APICallBack callBack,Object postData, AssetCreateRequest assetCreateRequest, User user, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL apiURL = trackApplication.getConfig().getUrls().get("asset/update");
        String plainURL = apiURL.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_id=" + assetCreateRequest.getId();
        } else {
            plainURL += "?asset_id=" + assetCreateRequest.getId();
        }
        Utils.execute(new AsyncURL(callBack, postData, APIType.assetUpdate, apiURL, user,plainURL,tag), new Void[0]);
    }

    /**
     * Lists the trackers of one asset from the asset/trackers URL; the reply is a TrackerResponse.
     */
    public void trackers(APICallBack callBack, User user, int tag,String assetId) {

        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("asset/trackers");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_id=" + assetId;
        } else {
            plainURL += "?asset_id=" + assetId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.trackers, url, user,plainURL, tag), new Void[0]);
    }

    /**
     * Attaches a tracker to an asset with a GET carrying both ids.
     */
    public void trackerAttach(APICallBack callBack, User user, int tag,String trackerId,String assetId) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("asset/attach");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_id=" + assetId + "&tracker_id=" + trackerId;
        } else {
            plainURL += "?asset_id=" + assetId + "&tracker_id=" + trackerId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.trackerAttach, url, user,plainURL, tag), new Void[0]);
    }

    /**
     * Detaches a tracker from an asset under the trackerDeattach type. The ids are added in the
     * same order as for attach.
     */
    public void deattach(APICallBack callBack, User user, int tag,String trackerId,String assetId) {

        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("asset/deattach");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_id=" + assetId + "&tracker_id=" + trackerId;
        } else {
            plainURL += "?asset_id=" + assetId + "&tracker_id=" + trackerId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.trackerDeattach, url, user,plainURL,tag), new Void[0]);
    }

    /**
     * Updates sharing for an asset. end_time is added only when endTime is not null and is written
     * with its toString, so a Long 5000 becomes end_time=5000. share_switch is always sent.
     */
    public void share(APICallBack callBack, User user, int tag,String assetId, Object endTime,boolean shareSwitch) {

        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("asset/share/update");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_id=" + assetId;
        } else {
            plainURL += "?asset_id=" + assetId;
        }
        if(endTime!=null){
            plainURL+="&end_time="+endTime;
        }
        // asset_id has already chosen the separator, so share_switch can always use &.
        plainURL+="&share_switch="+shareSwitch;
        Utils.execute(new AsyncURL(callBack, APIType.share, url, user,plainURL,tag), new Void[0]);
    }

    /**
     * Fetches a shared asset's live data by share code and parses it as an Asset. The code is
     * appended unencoded here, whereas checkCode encodes it.
     */
    public void deviceShare(APICallBack callBack, User user,String shareCode, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("asset/live/get");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_share_code=" + shareCode;
        } else {
            plainURL += "?asset_share_code=" + shareCode;
        }
        Utils.execute(new AsyncURL(callBack, APIType.deviceShare, url, user,plainURL, tag), new Void[0]);
    }

    /**
     * Checks a share code. A null or empty code sends the configured URL with no code at all.
     */
    public void checkCode(APICallBack callBack, User user,String shareCode, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("asset/share/check");
        String plainURL = url.getUrl();
        if(shareCode != null && shareCode.length() > 0){
            if (plainURL.contains("?")) {
                plainURL += "&asset_share_code=" + encode(shareCode);
            } else {
                plainURL += "?asset_share_code=" + encode(shareCode);
            }
        }
        Utils.execute(new AsyncURL(callBack, APIType.shareCheck, url, user,plainURL, tag), new Void[0]);
    }

    /**
     * Fetches account info from the info URL and parses it as a CustomerResponse.
     */
    public void info(APICallBack callBack, User user,int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("info");
        Utils.execute(new AsyncURL(callBack, APIType.info, url, user,tag), new Void[0]);
    }


    /**
     * Requests a page of asset groups, adding load_all only when asked.
     */
    public void assetGroupList(APICallBack callBack, ApiURL url, User user, int pageNumber, int pageSize,boolean loadAll, int tag) {
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            plainURL += "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        if (loadAll)
            plainURL+="&load_all=true";
        Utils.execute(new AsyncURL(callBack, APIType.assetGroupList, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Requests all asset titles from asset/titles, optionally limited to asset types. The reply is
     * handled under the assets type and parsed as a DeviceListResponse; assetTitles below builds
     * the same URL in the same way.
     */
    public void assetsLoadAll(APICallBack callBack, User user, List<String> assetTypes,int tag) {

        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL assetApi = trackApplication.getConfig().getUrls().get("asset/titles");

        String plainURL = assetApi.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&load_all=true";
        } else {
            plainURL += "?load_all=true";
        }
        if (assetTypes != null && !assetTypes.isEmpty()) {
            plainURL += "&asset_types=" + TextUtils.join(",", assetTypes);
        }
        Utils.execute(new AsyncURL(callBack, APIType.assets, assetApi, user, plainURL,tag), new Void[0]);

    }

    /**
     * Creates an asset group whose title travels in the query. The title is encoded in place
     * rather than through encode, so if encoding failed the raw title would be kept instead of an
     * empty string.
     */
    public void assetGroupCreate(APICallBack callBack, ApiURL url, User user, String groupTitle, int tag) {

        if(groupTitle != null){
            try {
                groupTitle = URLEncoder.encode(groupTitle, "UTF-8");
            }catch (UnsupportedEncodingException e){
            }
        }

        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&group_title=" + groupTitle;
        } else {
            plainURL += "?group_title=" + groupTitle;
        }
        Utils.execute(new AsyncURL(callBack, APIType.assetGroupCreate, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Renames an asset group. The title is encoded in place as in assetGroupCreate; the group id
     * is appended raw.
     */
    public void assetGroupUpdate(APICallBack callBack, ApiURL url, User user,String assetGroupId, String groupTitle,int tag) {
        if(groupTitle != null){
            try {
                groupTitle = URLEncoder.encode(groupTitle, "UTF-8");
            }catch (UnsupportedEncodingException e){
            }
        }
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_group_id=" + assetGroupId + "&group_title=" + groupTitle;
        } else {
            plainURL += "?asset_group_id=" + assetGroupId + "&group_title=" + groupTitle;
        }
        Utils.execute(new AsyncURL(callBack, APIType.assetGroupUpdate, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Requests insights from the insights URL. Start and end times are always part of the query;
     * the asset ids are optional.
     */
    public void insight(APICallBack callBack, User user,List<String> assetIds,int tag,Long startTime,Long endTime) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL insightURL = trackApplication.getConfig().getUrls().get("insights");
        String plainURL = insightURL.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&start_time=" + startTime + "&end_time=" +endTime;
        } else {
            plainURL += "?start_time=" + startTime + "&end_time=" +endTime;
        }
        if (assetIds != null && !assetIds.isEmpty()) {
            plainURL += "&asset_ids=" + TextUtils.join(",", assetIds);
        }
        Utils.execute(new AsyncURL(callBack, APIType.insight, insightURL, user, plainURL, tag), new Void[0]);
    }

    /**
     * Same URL shape as insight plus report_type, read from the reportv2 config entry and parsed
     * as a ReportV2Response.
     */
    public void reportv2(APICallBack callBack, User user,List<String> assetIds, int tag, Long startTime, Long endTime,String reportType) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL insightURL = trackApplication.getConfig().getUrls().get("reportv2");
        String plainURL = insightURL.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&start_time=" + startTime + "&end_time=" +endTime+"&report_type="+reportType;
        } else {
            plainURL += "?start_time=" + startTime + "&end_time=" +endTime+"&report_type="+reportType;
        }
        if (assetIds != null && !assetIds.isEmpty()) {
            plainURL += "&asset_ids=" + TextUtils.join(",", assetIds);
        }
        Utils.execute(new AsyncURL(callBack, APIType.reportv2, insightURL, user, plainURL, tag), new Void[0]);
    }

    /**
     * Posts an image upload request as JSON; the reply is an UploadImageResponse.
     */
    public void uploadImage(APICallBack callBack, UploadImageRequest uploadImageRequest, ApiURL url, User user, int tag) {
        Utils.execute(new AsyncURL(callBack, APIType.imageUpload, uploadImageRequest, url, user, tag), new Void[0]);
    }

    /**
     * Lists accounts from account/list, passing the configured URL explicitly as plainURL.
     */
    public void accountList(APICallBack callBack, User user, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("account/list");
        Utils.execute(new AsyncURL(callBack, APIType.accountList, url, user, url.getUrl(), tag), new Void[0]);
    }

    /**
     * Requests an asset's timeline for a date. The date parameter chooses ? or &, so asset_id can
     * always follow with &. Example: date d and asset a on a URL without a query give
     * ?date=d&asset_id=a.
     */
    public void assetTimeline(APICallBack callBack, User user, String date, String assetId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("asset/timeline");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&date=" + date;
        } else {
            plainURL += "?date=" + date;
        }
        plainURL += "&asset_id=" + assetId;
        Utils.execute(new AsyncURL(callBack, APIType.assetTimeline, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Builds the same URL and uses the same parsing as assetsLoadAll.
     */
    public void assetTitles(APICallBack callBack, User user, List<String> assetTypes, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL assetApi = trackApplication.getConfig().getUrls().get("asset/titles");
        String plainURL = assetApi.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&load_all=true";
        } else {
            plainURL += "?load_all=true";
        }
        if (assetTypes != null && !assetTypes.isEmpty()) {
            plainURL += "&asset_types=" + TextUtils.join(",", assetTypes);
        }
        Utils.execute(new AsyncURL(callBack, APIType.assets, assetApi, user, plainURL, tag), new Void[0]);
    }

    /**
     * Loads the support list. The TableState is posted as JSON. query, if present, is appended raw
     * after ? or &, so it must already be an encoded name=value string.
     */
    public void customerSupport(APICallBack callBack, User user, TableState tableState, int tag, String query) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("support/list");
        String plainURL = url.getUrl();
        if (Utils.isNotEmpty(query)) {
            if (plainURL.contains("?")) {
                plainURL += "&" + query;
            } else {
                plainURL += "?" + query;
            }
        }
        Utils.execute(new AsyncURL(callBack, tableState, APIType.customerSupport, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Posts a document update to a config entry the caller chooses. When the key is empty or the
     * id is null, nothing is sent and no callback runs. document_id is joined onto the configured
     * URL with & directly.
     */
    public void docUpdate(APICallBack callBack, DocRequest docRequest, User user, String urlKey, String documentId, int tag) {
        if (Utils.isNotEmpty(urlKey) && documentId != null) {
            TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
            ApiURL url = trackApplication.getConfig().getUrls().get(urlKey);
            Utils.execute(new AsyncURL(callBack, docRequest, APIType.docUpdate, url, user, url.getUrl() + "&document_id=" + documentId, tag), new Void[0]);
        }
    }

    /**
     * Posts a new document to the URL under urlKey. An empty key means no request and no callback.
     */
    public void docUpload(APICallBack callBack, DocRequest docRequest, User user, String urlKey, int tag) {
        if (Utils.isNotEmpty(urlKey)) {
            TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
            ApiURL url = trackApplication.getConfig().getUrls().get(urlKey);
            Utils.execute(new AsyncURL(callBack, docRequest, APIType.docUpload, url, user, url.getUrl(), tag), new Void[0]);
        }
    }

    /**
     * Lists the documents of one entity by posting the TableState, with entity_id joined onto the
     * configured URL by &. An empty key or a null id skips the call, and no callback runs.
     */
    public void documentList(APICallBack callBack, TableState tableState, User user, String urlKey, String entityId, int tag) {
        if (Utils.isNotEmpty(urlKey) && entityId != null) {
            TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
            ApiURL url = trackApplication.getConfig().getUrls().get(urlKey);
            Utils.execute(new AsyncURL(callBack, tableState, APIType.documentList, url, user, url.getUrl() + "&entity_id=" + entityId, tag), new Void[0]);
        }
    }

    /**
     * Searches document types for one entity type; the type is appended unencoded.
     */
    public void documentTypeSearch(APICallBack callBack, User user, String entityType, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("document/type/search/list");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&document_type_entity=" + entityType;
        } else {
            plainURL += "?document_type_entity=" + entityType;
        }
        Utils.execute(new AsyncURL(callBack, APIType.documentTypeSearch, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Attaches a driver to an asset through driver/attach, with both ids in the query.
     */
    public void driverAttach(APICallBack callBack, User user, String driverId, String assetId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("driver/attach");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_id=" + assetId + "&driver_id=" + driverId;
        } else {
            plainURL += "?asset_id=" + assetId + "&driver_id=" + driverId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.driverAttach, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Posts a new driver to driver/create.
     */
    public void driverCreate(APICallBack callBack, DriverRequest driverRequest, User user, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("driver/create");
        Utils.execute(new AsyncURL(callBack, driverRequest, APIType.driverCreate, url, user, url.getUrl(), tag), new Void[0]);
    }

    /**
     * Detaches a driver through the driver/dettach config key, so the config map must contain that
     * exact key.
     */
    public void driverDetach(APICallBack callBack, User user, String driverId, String assetId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("driver/dettach");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_id=" + assetId + "&driver_id=" + driverId;
        } else {
            plainURL += "?asset_id=" + assetId + "&driver_id=" + driverId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.driverDetach, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Fetches one driver and parses it as a DriverGetResponse.
     */
    public void driverGet(APICallBack callBack, User user, String driverId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("driver/get");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&driver_id=" + driverId;
        } else {
            plainURL += "?driver_id=" + driverId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.driverGet, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Lists drivers by posting the TableState; like the other table lists, the reply is a
     * LayoutResponse.
     */
    public void driverList(APICallBack callBack, TableState tableState, User user, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("driver/list");
        Utils.execute(new AsyncURL(callBack, tableState, APIType.driverList, url, user, url.getUrl(), tag), new Void[0]);
    }

    /**
     * Fetches driver choices as key-value pairs, sharing its parsing case with fieldSelectList.
     */
    public void driverSearchList(APICallBack callBack, User user, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("driver/search/list");
        Utils.execute(new AsyncURL(callBack, APIType.driverSearchList, url, user, url.getUrl(), tag), new Void[0]);
    }

    /**
     * Posts driver changes with driver_id in the query.
     */
    public void driverUpdate(APICallBack callBack, DriverRequest driverRequest, User user, String driverId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("driver/update");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&driver_id=" + driverId;
        } else {
            plainURL += "?driver_id=" + driverId;
        }
        Utils.execute(new AsyncURL(callBack, driverRequest, APIType.driverUpdate, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Loads the options for a select field from any config entry. A missing entry means no request
     * and no callback. query is appended with no separator, so the caller must start it with ? or
     * &, whichever the configured URL needs.
     */
    public void fieldSelectList(APICallBack callBack, User user, String urlKey, String query, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get(urlKey);
        if (url != null) {
            String plainURL = url.getUrl();
            if (Utils.isNotEmpty(query)) {
                plainURL += query;
            }
            Utils.execute(new AsyncURL(callBack, APIType.fieldSelectList, url, user, plainURL, tag), new Void[0]);
        }
    }

    /**
     * Resends an OTP for a transaction id, which is appended raw. The reply is parsed as a
     * VerifyEmailResponse, as in fpVerifyEmail.
     */
    public void fpResendOTP(APICallBack callBack, User user, String transactionId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("reset/password/resend/otp");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&transaction_id=" + transactionId;
        } else {
            plainURL += "?transaction_id=" + transactionId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.fpResendOTP, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Sends an encoded email to reset/password/verify/email; the reply is a VerifyEmailResponse.
     */
    public void fpVerifyEmail(APICallBack callBack, User user, String email, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("reset/password/verify/email");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&email=" + encode(email);
        } else {
            plainURL += "?email=" + encode(email);
        }
        Utils.execute(new AsyncURL(callBack, APIType.fpVerifyEmail, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Verifies an OTP. The code is encoded, the transaction id is not, and the reply is a plain
     * GenericResponse.
     */
    public void fpVerifyOTP(APICallBack callBack, User user, String otp, String transactionId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("reset/password/verify/otp");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&otp=" + encode(otp) + "&transaction_id=" + transactionId;
        } else {
            plainURL += "?otp=" + encode(otp) + "&transaction_id=" + transactionId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.fpVerifyOTP, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Searches addresses by title. A null or empty title sends the configured URL unchanged; the
     * reply is a PlaceSearchResponse.
     */
    public void getAddress(APICallBack callBack, User user, String addressTitle, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("get/address");
        String plainURL = url.getUrl();
        if (addressTitle != null && addressTitle.length() > 0) {
            if (plainURL.contains("?")) {
                plainURL += "&address_title=" + encode(addressTitle);
            } else {
                plainURL += "?address_title=" + encode(addressTitle);
            }
        }
        Utils.execute(new AsyncURL(callBack, APIType.getAddress, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Requests directions for an asset. It returns silently, with no callback, when the callback
     * or its context is gone.
     */
    public void getAssetDirection(APICallBack callBack, User user, Double lat, Double lng, String assetId, int tag) {
        if (callBack == null || callBack.getContext() == null || callBack.getContext().getApplicationContext() == null)
            return;
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("asset/direction");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_id=" + assetId;
        } else {
            plainURL += "?asset_id=" + assetId;
        }
        // The start point is sent only when both coordinates are present, written as lat,lng; for
        // example 12.5 and 77.25 give &route_start_point=12.5,77.25.
        if (lat != null && lng != null) {
            plainURL += "&route_start_point=" + lat + "," + lng;
        }
        Utils.execute(new AsyncURL(callBack, APIType.assetDirection, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Fetches the route attached to an asset and parses it as an AssetRouteResponse.
     */
    public void getAssetRoute(APICallBack callBack, User user, String assetId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("asset/route/get");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_id=" + assetId;
        } else {
            plainURL += "?asset_id=" + assetId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.getAssetRoute, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Fetches one document from the URL under urlKey, with document_id joined by &. It is skipped,
     * with no callback, when the key is empty or the id is null.
     */
    public void getDocument(APICallBack callBack, User user, String urlKey, String documentId, int tag) {
        if (Utils.isNotEmpty(urlKey) && documentId != null) {
            TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
            ApiURL url = trackApplication.getConfig().getUrls().get(urlKey);
            Utils.execute(new AsyncURL(callBack, APIType.getDocument, url, user, url.getUrl() + "&document_id=" + documentId, tag), new Void[0]);
        }
    }

    /**
     * Deletes a document. Unlike the other document calls, it picks ? or & itself and has no
     * guard, so urlKey must name an entry in the config map.
     */
    public void docDelete(APICallBack callBack, User user, String urlKey, String documentId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get(urlKey);
        String plainURL = url.getUrl() + (url.getUrl().contains("?") ? "&" : "?") + "document_id=" + documentId;
        Utils.execute(new AsyncURL(callBack, APIType.documentDelete, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Reads the fuel rate settings and parses them as a FuelResponse, the same class the update
     * returns.
     */
    public void getFuelSetting(APICallBack callBack, User user, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("fuel/rate/setting/get");
        Utils.execute(new AsyncURL(callBack, APIType.getFuelSetting, url, user, url.getUrl(), tag), new Void[0]);
    }

    /**
     * Fetches one place by id as a PlacesResponse.
     */
    public void getPlace(APICallBack callBack, User user, String placeId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("place/get");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&place_id=" + placeId;
        } else {
            plainURL += "?place_id=" + placeId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.getPlace, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Fetches one route as a RouteGetResponse.
     */
    public void getRoute(APICallBack callBack, User user, String routeId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("route/get");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&route_id=" + routeId;
        } else {
            plainURL += "?route_id=" + routeId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.getRoute, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * getStoppage and listStoppage share a case that parses a StoppageResponse; this call sends no
     * parameters.
     */
    public void getStoppage(APICallBack callBack, User user, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("getStoppage");
        Utils.execute(new AsyncURL(callBack, APIType.getStoppage, url, user, url.getUrl(), tag), new Void[0]);
    }

    public void getSupport(APICallBack callBack, User user, String supportId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("support/get");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&support_id=" + supportId;
        } else {
            plainURL += "?support_id=" + supportId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.getSupport, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Requests a page of stoppages.
     */
    public void listStoppage(APICallBack callBack, User user, int pageNumber, int pageSize, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("listStoppage");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            plainURL += "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        Utils.execute(new AsyncURL(callBack, APIType.listStoppage, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Lists the users of one route stoppage as key-value pairs; both ids are appended unencoded.
     */
    public void manageUserStoppageList(APICallBack callBack, User user, String routeId, String stoppageId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("route/stoppage/user/search/list");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&route_id=" + routeId + "&stoppage_id=" + stoppageId;
        } else {
            plainURL += "?route_id=" + routeId + "&stoppage_id=" + stoppageId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.manageUserStoppageList, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Lists the users of a route as key-value pairs.
     */
    public void manageUsers(APICallBack callBack, User user, String routeId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("route/user/search/list");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&route_id=" + routeId;
        } else {
            plainURL += "?route_id=" + routeId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.manageUsers, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Updates notification settings for an asset. msg is encoded and added only when not null, and
     * notification is always sent. The task runs under the share type, so the reply is parsed as a
     * GenericResponse.
     */
    public void notificationSetting(APICallBack callBack, User user, int tag, String assetId, boolean notification, String message) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("asset/notification/update");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_id=" + assetId;
        } else {
            plainURL += "?asset_id=" + assetId;
        }
        if (message != null) {
            plainURL += "&msg=" + encode(message);
        }
        plainURL += "&notification=" + notification;
        Utils.execute(new AsyncURL(callBack, APIType.share, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Sends the push token unencoded, as gplay_token.
     */
    public void pushToken(APICallBack callBack, User user, String token, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("update/push/token");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&gplay_token=" + token;
        } else {
            plainURL += "?gplay_token=" + token;
        }
        Utils.execute(new AsyncURL(callBack, APIType.pushToken, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Requests a new captcha for the given id; the reply is a plain GenericResponse.
     */
    public void refreshCaptcha(APICallBack callBack, User user, String captchaId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("captcha/refresh");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&captcha_id=" + captchaId;
        } else {
            plainURL += "?captcha_id=" + captchaId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.refreshCaptcha, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Posts the reset password request as JSON to reset/password.
     */
    public void resetPassword(APICallBack callBack, ResetPasswordRequest resetPasswordRequest, User user, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("reset/password");
        Utils.execute(new AsyncURL(callBack, resetPasswordRequest, APIType.resetPassword, url, user, url.getUrl(), tag), new Void[0]);
    }

    /**
     * Lists the assets of a route as key-value pairs.
     */
    public void routeAssetList(APICallBack callBack, User user, String routeId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("route/asset/search/list");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&route_id=" + routeId;
        } else {
            plainURL += "?route_id=" + routeId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.routeAssetList, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Attaches an asset to a route with a GET, asset id first.
     */
    public void routeAttach(APICallBack callBack, User user, String routeId, String assetId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("route/asset/attach");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_id=" + assetId + "&route_id=" + routeId;
        } else {
            plainURL += "?asset_id=" + assetId + "&route_id=" + routeId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.routeAttach, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Posts a new route as JSON.
     */
    public void routeCreate(APICallBack callBack, RouteCreateRequest routeCreateRequest, User user, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("route/create");
        Utils.execute(new AsyncURL(callBack, routeCreateRequest, APIType.routeCreate, url, user, url.getUrl(), tag), new Void[0]);
    }

    /**
     * Detaches an asset from a route through the route/asset/dettach key.
     */
    public void routeDetach(APICallBack callBack, User user, String routeId, String assetId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("route/asset/dettach");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&asset_id=" + assetId + "&route_id=" + routeId;
        } else {
            plainURL += "?asset_id=" + assetId + "&route_id=" + routeId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.routeDetach, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Lists routes by posting the TableState; the reply is a LayoutResponse.
     */
    public void routeList(APICallBack callBack, TableState tableState, User user, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("route/list");
        Utils.execute(new AsyncURL(callBack, tableState, APIType.routeList, url, user, url.getUrl(), tag), new Void[0]);
    }

    /**
     * Posts route changes with route_id in the query.
     */
    public void routeUpdate(APICallBack callBack, RouteCreateRequest routeCreateRequest, User user, String routeId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("route/update");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&route_id=" + routeId;
        } else {
            plainURL += "?route_id=" + routeId;
        }
        Utils.execute(new AsyncURL(callBack, routeCreateRequest, APIType.routeUpdate, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Posts a RouteUserAttach to route/user/add/remove; routeUserStopAttach posts the same body
     * type.
     */
    public void routeUserAttach(APICallBack callBack, RouteUserAttach attach, User user, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("route/user/add/remove");
        Utils.execute(new AsyncURL(callBack, attach, APIType.routeUserAttach, url, user, url.getUrl(), tag), new Void[0]);
    }

    /**
     * Lists a route's users by posting the TableState, with route_id in the query.
     */
    public void routeUserList(APICallBack callBack, TableState tableState, User user, String routeId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("route/user/list");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&route_id=" + routeId;
        } else {
            plainURL += "?route_id=" + routeId;
        }
        Utils.execute(new AsyncURL(callBack, tableState, APIType.routeUserList, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Posts a RouteUserAttach to the stoppage version of the add/remove URL.
     */
    public void routeUserStopAttach(APICallBack callBack, RouteUserAttach attach, User user, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("route/stoppage/user/add/remove");
        Utils.execute(new AsyncURL(callBack, attach, APIType.routeUserStopAttach, url, user, url.getUrl(), tag), new Void[0]);
    }

    /**
     * Posts fuel settings and parses the reply as a FuelResponse.
     */
    public void sendFuelSetting(APICallBack callBack, FuelRequest fuelRequest, User user, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("fuel/rate/setting/update");
        Utils.execute(new AsyncURL(callBack, fuelRequest, APIType.sendFuelSetting, url, user, url.getUrl(), tag), new Void[0]);
    }

    /**
     * Posts a new support request as JSON.
     */
    public void supportCreate(APICallBack callBack, SupportRequest supportRequest, User user, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("support/create");
        Utils.execute(new AsyncURL(callBack, supportRequest, APIType.supportCreate, url, user, url.getUrl(), tag), new Void[0]);
    }

    /**
     * Fetches the details of a device id, sent as did.
     */
    public void trackerDetails(APICallBack callBack, User user, String deviceId, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("device/details");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&did=" + deviceId;
        } else {
            plainURL += "?did=" + deviceId;
        }
        Utils.execute(new AsyncURL(callBack, APIType.trackerDetails, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Requests a page of trackers.
     */
    public void trackerList(APICallBack callBack, User user, int pageNumber, int pageSize, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("tracker/list");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&pn=" + pageNumber + "&pt=" + pageSize;
        } else {
            plainURL += "?pn=" + pageNumber + "&pt=" + pageSize;
        }
        Utils.execute(new AsyncURL(callBack, APIType.trackerList, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Updates a support item's status with encoded remarks. remarks chooses the separator, so
     * support_id follows with &.
     */
    public void updateStatus(APICallBack callBack, User user, int tag, String remarks, String supportId) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("support/status/update");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&remarks=" + encode(remarks);
        } else {
            plainURL += "?remarks=" + encode(remarks);
        }
        plainURL += "&support_id=" + supportId;
        Utils.execute(new AsyncURL(callBack, APIType.supportStatusUpdate, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Updates stoppages from a list of geotarget ids. The list is joined without a null check, so
     * it must not be null.
     */
    public void updateStoppage(APICallBack callBack, User user, List<String> geoTargetIds, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("updateStoppage");
        String plainURL = url.getUrl();
        if (plainURL.contains("?")) {
            plainURL += "&geotarget_ids=" + TextUtils.join(",", geoTargetIds);
        } else {
            plainURL += "?geotarget_ids=" + TextUtils.join(",", geoTargetIds);
        }
        Utils.execute(new AsyncURL(callBack, APIType.updateStoppage, url, user, plainURL, tag), new Void[0]);
    }

    /**
     * Lists user roles as a UserRoleResponse.
     */
    public void userRoleList(APICallBack callBack, User user, int tag) {
        TrackApplication trackApplication = ((TrackApplication) callBack.getContext().getApplicationContext());
        ApiURL url = trackApplication.getConfig().getUrls().get("user/role/list");
        Utils.execute(new AsyncURL(callBack, APIType.userRoleList, url, user, url.getUrl(), tag), new Void[0]);
    }

    /**
     * Names each kind of request. doInBackground switches on it to choose GET or JSON POST and the
     * Gson response class, so every type a request method uses needs a case there. On a connected
     * device, a type without a case leaves the response null and sets no error, so the callback
     * gets null for both.
     */
    enum APIType {
        dashboard, init, login, forgetPassword, assets, trips, positions, device, alerts, messages, feedback, heartbeat,
        updateSettings, updateDeviceSettings, logout, updatePassword, placeCreate, placeList, command, placeReverse, placeDelete, placeEdit,
        geoCreate, geoList, geoDelete, geoAttach, geoDeattach,updateProfile, userList, userDelete, userAdd, userUpdate, userFind, vehicleSpecs, assetCreate
        , trackers, trackerDeattach, trackerAttach, assetUpdate, assetGroupList, assetGroupCreate, assetGroupUpdate, deleteAsset, info, share,
        insight, reportv2, imageUpload, vehicleList, createDoc, documents, documentDelete, routeList, getRoute, routeVehicleAttach, routeVehicleList, routeVehicleDetach,
        employeeAttendance, employeeLeave, updateAttendance, updateLeave, leaveHolidayList, nonWorkingLeaveList, createLeaveHoliday, updateLeaveHoliday,
        createNonWorkingHoliday, updateNonWorkingHoliday, getEmpSetting, postEmpSetting,deleteLeaveType,deleteHoliday,deleteNonWorkingHoliday,empFeeds,

        taskList,empFormList,empCreateTask,empCreateForm,empGetForm,empUpdateTask,empTaskDetail,empExpanseList,getExpense,updateExpense,formUpdateStatus, tagList, createTag, updateTag,
        getStoppage, listStoppage, updateStoppage,empLeaveDetail,chatList,sendChat,chatDetails,chatHistory, getFuelSetting, sendFuelSetting, getAddress,getPlace,geoUpdate,trackerList,trackerDetails,trackerTitleUpdate,reportConfig,reportList,reportDetails,reportFilter,reportCreate,getReport,reportUpdate,reportDelete
        ,empTaskGET,empInsight,assetDirection,empCustomerList,empCustomerCreate,getEmpCustomer,empCustomerUpdate,productList,productCreate,productUpdate,productGet,productStatusUpdate,productSearchList
        ,orderList,workFlowList,workflowCreate,workflowGet,empManagers,workflowStageAdd,workflowStageDelete,workflowStageSwap,workflowSearchList,formWorkflowAttach,custSearchList,ticketList,ticketCustEmp,ticketCreate,getTickets,ticketStageUp,ticketUpdate,workflowUpdate,workflowStageUpdate,ticketNotes,ticketGetStage
        ,ticketPriorityUpdate,ticketReassign,ordersList,custUserList,custUserAdd,custUserFind,custGetUser,roleList,custUserUpdate,createBroadcast,broadcastTags,broadcastList,getBroadcast,updateBroadcast,broadcaseDetail,sendBroadcast,broadcastDelete
        ,messageDelete,userRoleList,formInit,empPunch,customerSearchListV2,signUpRequest,getSignUpRequest,signUpStatusUpdate,getPassDetails,qrCodeScan,domesticEntry,domesticHelpList,reviewAndRating,domesticTypeList,createVendor
        ,getVendorDetail,updateVendor,vendorHistory,vendorReview,vendorAttendance,vendorGetPass,venderCustomerList,vendorDocuments,issueGatePass,documentTypeSearch,vendorDocUpload,vendorGetDocument,vendorDocUpdate,vendorAttach,vendorDetach,userResetPassword,empCustDelete,
        directURL,empFormDelete,visitorTypeList,flatlist,preRequestVerify,createVisitorType,visitorLists,visitorsCompany,visitorFindRequest,updateVisitorStatus,visitorGetDetail,visitorType,visitorOutList,visitorInList,
        visitorTypeGet,visitorTypeUpdate,addWorkingShift,workingShiftList,getWorkingShift,updateWorkingShift,leaveProfile,addLeaveProfile,updateLeaveProfile,leaveProfileSearchList,shiftSearchList,fpVerifyEmail,fpResendOTP,fpVerifyOTP,resetPassword
        ,paymentType,addPayment,paymentList,getPayment,updatePayment,paymentTypeList,createPaymentType,updatePaymentType,getPaymentType,getDocType,updateDocType,createDocType,docTypeList,accSettingDetail,updateAccSettings,accountList,
        custNotesList,addCustNotes,deleteNotes,tagByType,getTag,empForcePunchOut,fieldOrder,driverList,driverCreate,driverUpdate,driverGet,driverAttach,driverDetach,driverSearchList,documentList,docUpload,getDocument,docUpdate
        ,getAssetRoute,routeAttach,routeDetach,routeAssetList,routeUserList,manageUsers,routeUserAttach,routeCreate,routeUpdate,manageUserStoppageList,routeUserStopAttach,updateListForm,formForField,pushToken
        ,refreshCaptcha,notificationGroup,notificationGroupCreate,notificationGroupUpdate,notificationGroupGet,notificationGroupDelete,entityList,getEntityData,uploadEntity,updateEntity,fieldSelectList
        ,ngSearchList,formFieldUpdate,orderTypeList,createOrder,updateOrder,orderUpdateStage,getOrder,assetTimeline,shareCheck,deviceShare,updateOrderNotes,customerSupport,unlockImei
        ,supportStatusUpdate,routeHelper,fetchStudentList,fetchStoppageList,getSupport,supportCreate,parentStudentList
    }


    /**
     * One request. It holds the callback, the ApiURL, the final URL, the user, an optional body
     * and a tag. doInBackground does the network call and parsing off the main thread, and
     * onPostExecute hands the result back. As an inner class it uses the manager's Gson and its
     * user and channel helpers.
     */
    private class AsyncURL extends AsyncTask<Void, Void, GenericResponse> {
        final APICallBack callBack;
        private final ApiURL url;
        final Context context;
        final APIType type;
        /**
         * Starts as the configured URL; a constructor replaces it when the request method has
         * built a query.
         */
        private String plainURL;
        /**
         * Sent with the request; the init and login cases overwrite it.
         */
        private User user;
        /**
         * Stays null unless a failure is detected; it is delivered to the callback together with
         * the response.
         */
        private APIError apiError;
        /**
         * Returned unchanged in onResponse; 0 when the constructor takes no tag.
         */
        int tag;
        /**
         * Serialized to JSON in the POST cases; null for GET requests.
         */
        private Object postData;

        /**
         * Base constructor that all the others chain to. It reads the context and the URL
         * immediately, so a null callback or ApiURL fails here, on the caller's thread.
         */
        public AsyncURL(APICallBack callBack, APIType type, ApiURL url) {
            super();
            this.callBack = callBack;
            this.context = callBack.getContext();
            this.type = type;
            this.url = url;
            this.plainURL = url.getUrl();
        }

        /**
         * Adds the user; the URL stays the configured one.
         */
        public AsyncURL(APICallBack callBack, APIType type, ApiURL url, User user) {
            this(callBack, type, url);
            this.user = user;
        }

        /**
         * Adds a custom URL built by the request method.
         */
        public AsyncURL(APICallBack callBack, APIType type, ApiURL url, User user, String plainURL) {
            this(callBack, type, url, user);
            this.plainURL = plainURL;
        }

        /**
         * Custom URL plus tag; this is the most common GET form.
         */
        public AsyncURL(APICallBack callBack, APIType type, ApiURL url, User user, String plainURL, int tag) {
            this(callBack, type, url, user);
            this.plainURL = plainURL;
            this.tag = tag;
        }

        /**
         * Form without a user, so the user stays null.
         */
        public AsyncURL(APICallBack callBack, APIType type, ApiURL url, String plainURL, int tag) {
            this(callBack, type, url);
            this.plainURL = plainURL;
            this.tag = tag;
        }

        /**
         * Forms that carry a body take the type before postData and keep the configured URL.
         */
        public AsyncURL(APICallBack callBack, APIType type, Object postData, ApiURL url,User user) {
            this(callBack, type,  url,user);
            this.postData = postData;
        }

        public AsyncURL(APICallBack callBack, APIType type, Object postData, ApiURL url,User user, int tag) {
            this(callBack, type,  url,user);
            this.tag = tag;
            this.postData = postData;
        }
        /**
         * The only form with both a body and a custom URL. Its argument order, postData before
         * type, is what separates it from the overloads above.
         */
        public AsyncURL(APICallBack callBack, Object postData, APIType type, ApiURL url, User user,  String plainURL, int tag) {
            this(callBack, type, url);
            this.user = user;
            this.tag = tag;
            this.postData = postData;
            this.plainURL = plainURL;
        }
        /**
         * Adds a user and a tag to the configured URL, with no body.
         */
        public AsyncURL(APICallBack callBack, APIType type, ApiURL url, User user,  int tag) {
            this(callBack, type, url);
            this.user = user;
            this.tag = tag;
        }


        @Override
        protected GenericResponse doInBackground(Void... params) {
            GenericResponse genericResponse = null;
            // Stays true for ordinary calls so that the LOGGED_OUT check below applies. The init
            // case reuses it for its locale result and then clears it.
            boolean success = true;
            try {
                // With no connection, no request is attempted, and the callback gets null and
                // NETWORK_FAIL.
                if (!Utils.isConnected(context)) {
                    apiError = new APIError(APIError.ErrorType.NETWORK_FAIL);
                    return null;
                }
                String strResponse = null;
                // Each case chooses getURL or postJson and the class Gson parses into. Because the
                // reply is parsed into a subclass, the callback can cast the GenericResponse back
                // to the type it expects.
                switch (type) {
                    case init:
                        // The stored user is read again here, so the config request carries
                        // whichever user was last persisted.
                        user = Utils.readUserFromPref(context);
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, ConfigResponse.class);
                        // A failed answer with rc 500 while a user was sent leads to a second,
                        // anonymous attempt: the user is cleared from memory and from preferences,
                        // and the config is fetched once more. Any other failed answer goes
                        // straight to the PARSE_FAILED branch.
                        if (!genericResponse.isS() && genericResponse.getRc() == 500 && user != null) {
                            user = null;//retry without user
                            removeUserFromPref(context);
                            strResponse = HttpManager.getInstance(context).getURL(plainURL, null, context, url);
                            genericResponse = gson.fromJson(strResponse, ConfigResponse.class);
                        }
                        // On success the shared state is refreshed in this order: channels are
                        // filtered, the user and settings are stored, then a locale is chosen and
                        // its strings are loaded.
                        if (genericResponse.isS()) {
                            LocalePreferences localePreferences = new LocalePreferences(context);
                            TrackApplication trackApplication = (TrackApplication) context.getApplicationContext();
                            handleChannels(((ConfigResponse)genericResponse).getCustomer());
                            // The locale starts as "en", is replaced by the config's default
                            // locale when one is set, and then by the customer's app-settings
                            // locale when a customer is present, so the customer's value wins.
                            String locale = "en";
                            if (((ConfigResponse)genericResponse).getDefaultLocale() != null)
                                locale = ((ConfigResponse)genericResponse).getDefaultLocale();
                            if (((ConfigResponse)genericResponse).getCustomer() != null) {
                                User newUser = new User(((ConfigResponse)genericResponse).getCustomer());
                                // Keeps the previously chosen account. If the old user had a
                                // customer id, the account with the same id in the new user's list
                                // is selected. Example: old id B and accounts A, B select B; with
                                // no match, the new user keeps whatever its constructor set.
                                if (user != null && user.getCustomerId() != null) {
                                    for (Account account : newUser.getAccounts()) {
                                        if (account.getCustomerId().equals(user.getCustomerId())) {
                                            newUser.setCustomerId(user.getCustomerId());
                                            newUser.setAccount(account);
                                            break;
                                        }
                                    }
                                }
                                // The refreshed user is persisted and set on the application
                                // before the locale is loaded, so both are already updated even if
                                // the locale step fails.
                                persistUser(context,newUser);
                                trackApplication.setUser(newUser);
                                trackApplication.setSettings(((ConfigResponse)genericResponse).getCustomer().getAppSettings());
                                trackApplication.applyClusterView(((ConfigResponse)genericResponse).getCustomer().getAppSettings().isCluster());
                                // Replaces the locale with the customer's setting even when that
                                // setting is null; in that case the search below finds no match.
                                locale = ((ConfigResponse)genericResponse).getCustomer().getAppSettings().getLocale();
                            }
                            AppLocale appLocale = null;
                            boolean found = false;
                            // Picks the app locale whose key equals the chosen one. Example:
                            // chosen "en" with locales fr and de finds nothing, so the first one,
                            // fr, is used and the key becomes fr. An empty locale list would make
                            // get(0) throw into the general catch.
                            for (AppLocale loc : ((ConfigResponse)genericResponse).getAppLocales()) {
                                if (loc.getKey().equals(locale)) {
                                    appLocale = loc;
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                appLocale = ((ConfigResponse)genericResponse).getAppLocales().get(0);
                                locale = ((ConfigResponse)genericResponse).getAppLocales().get(0).getKey();
                            }
                            // From here on, success only tracks whether the locale strings were
                            // obtained.
                            success =false;
                            // Stored locale data for this key and URL is used when it has entries.
                            // Otherwise the strings are downloaded from the locale's URL, marked
                            // with that URL, and stored for later runs.
                            LocaleResponse localeResponse = localePreferences.getLocaleData(locale, appLocale.getUrl());
                            if (localeResponse != null && !localeResponse.getData().isEmpty()) {
                                trackApplication.setLocale(localeResponse.getData());
                                success = true;
                            } else {
                                // The download is given the config ApiURL, so it goes to
                                // HttpManager with that ApiURL's settings.
                                strResponse = HttpManager.getInstance(context).getURL(appLocale.getUrl(), user, context, url);
                                localeResponse = gson.fromJson(strResponse, LocaleResponse.class);
                                if (localeResponse!= null && !localeResponse.getData().isEmpty()) {
                                    localeResponse.setUrl(appLocale.getUrl());
                                    localePreferences.setLocaleData(localeResponse,locale);
                                    trackApplication.setLocale(localeResponse.getData());
                                    success = true;
                                }
                            }
                            // Without locale strings, the whole init is reported as
                            // INFO_NOT_RECEIVED and the response is dropped, even though the user
                            // and settings have already been stored.
                            if (!success) {
                                apiError = new APIError(APIError.ErrorType.INFO_NOT_RECEIVED);
                                genericResponse = null;
                            }
                        } else {
                            // In this branch the failed config response is still returned, so the
                            // callback receives both it and PARSE_FAILED.
                            apiError = new APIError(APIError.ErrorType.PARSE_FAILED);
                        }
                        // the config call never reports a logged-out state
                        success = false;
                        break;
                    case login:
                        // The body is the LoginRequest that login filled in.
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        CustomerResponse customerResponse = gson.fromJson(strResponse, CustomerResponse.class);
                        genericResponse = customerResponse;
                        // On success, channels are filtered on the response before the User is
                        // built from it and persisted. Unlike init, this case does not set the
                        // user on the application.
                        if (genericResponse.isS()) {
                            handleChannels(customerResponse);
                            user = new User(customerResponse);
                            persistUser(context, user);
                        }
                        break;
                    // The cases from here on follow one pattern: a GET or JSON POST to plainURL
                    // with the task's user, then parsing into the named class.
                    case broadcastDelete:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case heartbeat:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, HeartbeatResponse.class);
                        break;
                    case positions:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, LocationResponse.class);
                        break;
                    case device:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, Asset.class);
                        break;
                    case dashboard:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, DashboardResponse.class);
                        break;
                    case messages:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, MessageListResponse.class);
                        break;
                    case alerts:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, AlertListResponse.class);
                        break;
                    case trips:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, TripResponse.class);
                        break;
                    case assets:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, DeviceListResponse.class);
                        break;
                    case vehicleList:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, VehicleListingResponse.class);
                        break;
                    case logout:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case forgetPassword:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);

                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case feedback:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context,url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case updatePassword:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context,url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    // Shared case: both updates expect customer data back.
                    case updateProfile:
                    case updateSettings:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, CustomerResponse.class);
                        break;
                    case placeCreate:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case placeList:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, PlacesResponse.class);
                        break;
                    case placeReverse:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, Reverse.class);
                        break;
                    case placeDelete:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, PlacesResponse.class);
                        break;
                    case placeEdit:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case geoCreate:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case geoList:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GeoResponse.class);
                        break;
                    case geoDeattach:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GeoTargetActionResponse.class);
                        break;
                    case geoAttach:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GeoTargetActionResponse.class);
                        break;
                    case geoDelete:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GeoResponse.class);
                        break;
                    case command:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case userList:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, UserResponse.class);
                        break;
                    case userRoleList:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, UserRoleResponse.class);
                        break;
                    case userUpdate:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, UserResponse.class);
                        break;
                    case userDelete:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, UserResponse.class);
                        break;
                    case userAdd:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case userResetPassword:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case updateDeviceSettings:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context,url);
                        genericResponse = gson.fromJson(strResponse, Asset.class);
                        break;
                    case userFind:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        // Parses into com.cyrobex.track.model.UserResponse, a different class from
                        // the response.UserResponse used by the other user cases.
                        genericResponse = gson.fromJson(strResponse, com.cyrobex.track.model.UserResponse.class);
                        break;
                    case vehicleSpecs:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, VehicleSpecMetaResponse.class);
                        break;
                    case assetCreate:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case assetUpdate:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    // Two types share this case; they differ only in the URL the request method
                    // built.
                    case deleteAsset:
                    case unlockImei:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case trackers:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, TrackerResponse.class);
                        break;
                    case trackerAttach:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case trackerDeattach:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case share:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case deviceShare:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, Asset.class);
                        break;
                    case info:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, CustomerResponse.class);
                        break;
                    case assetGroupList:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, AssetGroupListResponse.class);
                        break;
                    case assetGroupCreate:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, AssetGroupListResponse.class);
                        break;
                    case assetGroupUpdate:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, AssetGroupListResponse.class);
                        break;
                    case insight:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, InsightResponse.class);
                        break;
                    case reportv2:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, ReportV2Response.class);
                        break;
                    case imageUpload:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, UploadImageResponse.class);
                        break;
                    case createDoc:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case documents:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, DocumentResponse.class);
                        break;
                    case documentDelete:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case getRoute:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, RouteGetResponse.class);
                        break;
                    case routeList:
                        // Table lists such as routes, drivers, documents and support use POST with
                        // the TableState as the body and parse into LayoutResponse.
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, LayoutResponse.class);
                        break;
                    case routeHelper:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, EduRouteListResponse.class);
                        break;
                    case parentStudentList:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, EduParentListResponse.class);
                        break;
                    case routeVehicleAttach:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case routeVehicleDetach:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case routeVehicleList:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, AssetListForRouteResponse.class);
                        break;
                    case assetTimeline:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, TrackSummaryResponse.class);
                        break;
                    case getStoppage:
                    case listStoppage:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, StoppageResponse.class);
                        break;
                    case updateStoppage:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case assetDirection:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, AssetDirectionResponse.class);
                        break;
                    case getFuelSetting:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, FuelResponse.class);
                        break;
                    case sendFuelSetting:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, FuelResponse.class);
                        break;
                    case getAddress:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, PlaceSearchResponse.class);
                        break;
                    case shareCheck:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case getPlace:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, PlacesResponse.class);
                        break;
                    case geoUpdate:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL,gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case trackerList:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, TrackersResponse.class);
                        break;
                    case trackerDetails:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, TrackerDetailsResponse.class);
                        break;
                    case trackerTitleUpdate:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case supportStatusUpdate:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case customerSupport:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, LayoutResponse.class);
                        break;
                    case fpResendOTP:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, VerifyEmailResponse.class);
                        break;
                    case fpVerifyEmail:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, VerifyEmailResponse.class);
                        break;
                    case fpVerifyOTP:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case resetPassword:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL,gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case updateAccSettings:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL,gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case accSettingDetail:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, AccountSettingResponse.class);
                        break;
                    case accountList:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, AccountResponse.class);
                        break;
                    case driverList:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, LayoutResponse.class);
                        break;
                    case driverCreate:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case driverUpdate:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case driverGet:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, DriverGetResponse.class);
                        break;
                    case driverAttach:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case driverDetach:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    // Search lists return key-value pairs, and the field-select options use the
                    // same class.
                    case driverSearchList:
                    case fieldSelectList:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, KeyValueResponse.class);
                        break;
                    case documentList:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, LayoutResponse.class);
                        break;
                    case docUpload:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case docUpdate:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case getDocument:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, DocGetResponse.class);
                        break;
                    case documentTypeSearch:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, DocTypeSearchResponse.class);
                        break;
                    case getAssetRoute:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, AssetRouteResponse.class);
                        break;
                    case routeAssetList:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, KeyValueResponse.class);
                        break;
                    case manageUsers:
                    case manageUserStoppageList:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, KeyValueResponse.class);
                        break;
                    case routeAttach:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case routeDetach:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case routeUserList:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, LayoutResponse.class);
                        break;
                    case routeUserAttach:
                    case routeUserStopAttach:
                    case routeCreate:
                    case routeUpdate:
                    case updateListForm:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case pushToken:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case refreshCaptcha:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case fetchStudentList:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, EduStopStudentListResponse.class);
                        break;
                    case fetchStoppageList:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, EduRouteStoppageResponse.class);
                        break;
                    case ngSearchList:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, KeyValueResponse.class);
                        break;
                    case supportCreate:
                        strResponse = HttpManager.getInstance(context).postJson(plainURL, gson.toJson(postData), user, context, url);
                        genericResponse = gson.fromJson(strResponse, GenericResponse.class);
                        break;
                    case getSupport:
                        strResponse = HttpManager.getInstance(context).getURL(plainURL, user, context, url);
                        genericResponse = gson.fromJson(strResponse, SupportGetResponse.class);
                        break;
                }

                // A failed reply with rc 500 becomes LOGGED_OUT, but only while success is still
                // true, which rules out init.
                if (genericResponse != null && !genericResponse.isS() && genericResponse.getRc() == 500 && success) {
                    apiError = new APIError(APIError.ErrorType.LOGGED_OUT);
                }
            } catch (SocketTimeoutException e) {
                // A timeout is reported as TIME_OUT, logged as a Taldator event under the endpoint's
                // config name, and recorded to Crashlytics. This catch must stay before the
                // general one, because Java rejects a subclass catch placed after its superclass.
                genericResponse = null;
                apiError = new APIError(APIError.ErrorType.TIME_OUT);
                TaldatorSDK.getInstance(context).event(EVENT_API_TIMEOUT_CATEGORY, url.getName(), null, null);
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception e) {
                genericResponse = null;
                // After any other failure, a probe of a fixed connectivity-check address decides
                // which error to report. If the probe succeeds, the request or parsing itself
                // failed: the error is PARSE_FAILED and the exception is recorded to Crashlytics.
                // If it fails, the error is NETWORK_FAIL and nothing is recorded.
                boolean connected = HttpManager.getInstance(context).connectivityCheck("http://connectivitycheck.gstatic.com/generate_204");
                if (connected) {
                    apiError = new APIError(APIError.ErrorType.PARSE_FAILED);
                    FirebaseCrashlytics.getInstance().recordException(e);
                } else {
                    apiError = new APIError(APIError.ErrorType.NETWORK_FAIL);
                }
            }
            return genericResponse;
        }

        @Override
        protected void onPostExecute(GenericResponse response) {
            // Runs on the main thread. The callback gets the response or null, the error or null,
            // and the caller's tag.
            callBack.onResponse(response,apiError, tag);
        }
    }

    /**
     * Filters a customer's channels in place; null input is ignored. A channel is kept only if it
     * has a type. A kept parent channel keeps only the sub-channels that have a type, and any
     * other kept channel gets an empty sub-channel list. The result is sorted and replaces the
     * original list. Example: a parent P with a typed child x and an untyped child y, plus a
     * channel Q with no type, leaves only P with x.
     */
    public void handleChannels(CustomerResponse customerResponse) {
        if (customerResponse!= null) {
            List<AppChannel> channels = new ArrayList<>();
            for (AppChannel appChannel :customerResponse.getChannels()) {
                boolean show = false;
                if (appChannel.getChannelType() !=null) show =true;
                List<AppChannel>subChannel = new ArrayList<>();
                if (appChannel.getChannelType() == ChannelType.parent && show) {
                    for (AppChannel child :appChannel.getSubChannels()) {
                        if (child.getChannelType() != null) {
                            subChannel.add(child);
                        }
                    }
                }
                if (show) {
                    appChannel.setSubChannel(subChannel);
                    channels.add(appChannel);
                }
            }
            // Collections.sort uses AppChannel's natural ordering, so that ordering sets the final
            // order of the list.
            Collections.sort(channels);
            customerResponse.setChannels(channels);
        }
    }
}
