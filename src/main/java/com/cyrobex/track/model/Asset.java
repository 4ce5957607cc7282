/*
 * Holds a tracked asset's data as read-only properties: each getter returns the stored field, and
 * only the two selection flags have setters. Lists and nested objects are returned as stored, not
 * copied, so a caller that changes them changes this asset. Object fields start null, except
 * alertsAvai, which starts as an empty list; primitive fields start at zero or false.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.AssetRouteResponse;
import com.cyrobex.track.response.DriverGetResponse;
import com.cyrobex.track.response.GenericResponse;
import java.util.ArrayList;
import java.util.List;

/**
 * A tracked asset (vehicle, employee or asset): the reply of asset, asset/live/get and
 * update_asset_settings, and an element of the asset lists. selected and selectedAsset are
 * the app's own marks in choosers.
 */
public class Asset extends GenericResponse {
    private String id;
    private String title;
    private String number;
    private String assetType;
    private String type;
    private String color;
    private String thumb;
    private GeoData geoData;
    private AssetFeatures features;
    private DeviceAlert alerts;
    /**
     * The only list field with a starting value, so getAlertsAvai returns an empty list rather
     * than null when nothing has been put in its place.
     */
    private List<String> alertsAvai = new ArrayList<>();
    private List<Command> imCommands;
    private List<KeyValue> expPaymentInfo;
    private List<Loc> dailyPlayback;
    private List<GeoData> markers;
    /**
     * A list of lists of TopBarMenu; the outer list, any inner list or any entry may be null, as
     * nothing here checks.
     */
    private List<List<TopBarMenu>> topBar;
    private DriverGetResponse driver;
    /**
     * Boxed Boolean rather than boolean, so it has three states: true, false and null when no
     * value is set.
     */
    private Boolean attachDriver;
    private AssetRouteResponse route;
    private Notification noti;
    private Subscription subscription;
    /**
     * Both filters are plain ints, so an unset value reads as 0 and cannot be told from a real 0.
     */
    private int speedFilter;
    private int stopFilter;
    private String imei;
    private boolean unlockImei;
    private String trackerId;
    private String groupId;
    private String groupT;
    private String model;
    private String manufacture;
    /**
     * Year kept as text, so no number range is checked here.
     */
    private String purchaseYear;
    /**
     * A float holds about seven significant digits: 123456.78 is stored as 123456.78125, so large
     * mileages lose their last decimals.
     */
    private float mileage;
    private String fuelType;
    private String shareDesc;
    private String rideShareDesc;
    private String rideURL;
    private String linkString;
    private boolean shared;
    private boolean notification;
    private String nMsg;
    private boolean showState;
    private boolean immobilizerState;
    private boolean attach;
    private boolean batteryChart;
    private boolean traffic;
    private boolean rl;
    private boolean timelineEnable;
    /**
     * These two fields are the only ones with setters, so they are the only state a caller can
     * change after the object is built.
     */
    private boolean selected;
    private boolean selectedAsset;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getType() {
        return type;
    }

    public String getColor() {
        return color;
    }

    public String getThumb() {
        return thumb;
    }

    public GeoData getGeoData() {
        return geoData;
    }

    public AssetFeatures getFeatures() {
        return features;
    }

    public DeviceAlert getAlerts() {
        return alerts;
    }

    /**
     * Returns the list itself, so adding to or clearing it changes this asset's list.
     */
    public List<String> getAlertsAvai() {
        return alertsAvai;
    }

    public List<Command> getImCommands() {
        return imCommands;
    }

    public List<KeyValue> getExpPaymentInfo() {
        return expPaymentInfo;
    }

    public List<Loc> getDailyPlayback() {
        return dailyPlayback;
    }

    public List<GeoData> getMarkers() {
        return markers;
    }

    public List<List<TopBarMenu>> getTopBar() {
        return topBar;
    }

    public DriverGetResponse getDriver() {
        return driver;
    }

    /**
     * Returns null when no value is set, so unboxing it directly, as in if
     * (asset.getAttachDriver()), would throw NullPointerException.
     */
    public Boolean getAttachDriver() {
        return attachDriver;
    }

    public AssetRouteResponse getRoute() {
        return route;
    }

    public Notification getNoti() {
        return noti;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public int getSpeedFilter() {
        return speedFilter;
    }

    public int getStopFilter() {
        return stopFilter;
    }

    public String getImei() {
        return imei;
    }

    public boolean isUnlockImei() {
        return unlockImei;
    }

    public String getTrackerId() {
        return trackerId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupT() {
        return groupT;
    }

    public String getModel() {
        return model;
    }

    public String getManufacture() {
        return manufacture;
    }

    public String getPurchaseYear() {
        return purchaseYear;
    }

    public float getMileage() {
        return mileage;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public String getRideShareDesc() {
        return rideShareDesc;
    }

    public String getRideURL() {
        return rideURL;
    }

    public String getLinkString() {
        return linkString;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isNotification() {
        return notification;
    }

    /**
     * Getter name keeps the field's lower-case n as it stands.
     */
    public String getnMsg() {
        return nMsg;
    }

    public boolean isShowState() {
        return showState;
    }

    public boolean isImmobilizerState() {
        return immobilizerState;
    }

    public boolean isAttach() {
        return attach;
    }

    public boolean isBatteryChart() {
        return batteryChart;
    }

    public boolean isTraffic() {
        return traffic;
    }

    public boolean isRl() {
        return rl;
    }

    public boolean isTimelineEnable() {
        return timelineEnable;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets only this object's flag; no listener or list is told of the change.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelectedAsset() {
        return selectedAsset;
    }

    public void setSelectedAsset(boolean selectedAsset) {
        this.selectedAsset = selectedAsset;
    }

    /**
     * The tracker subscription period, as display texts.
     */
    public static class Subscription {
        /**
         * Both ends are plain text, so no date parsing or check that the start comes before the
         * end happens here.
         */
        private String startDate;
        private String endDate;

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }
    }
}
