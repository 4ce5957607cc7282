/*
 * Gathers account-setting inputs: callback switch and URL, distance unit, time-zone id, an nMsg
 * string, dar fields and a share-notification flag. Only setters are declared.
 */
package com.cyrobex.track.request;

public class AccountSettingRequest {

    /**
     * Boxed Booleans, so null marks a value the caller never set, distinct from false.
     */
    private  Boolean callBackSwitch;

    private Boolean dar;


    private String callBackURL;

    private  String distanceUnit;

    private String timeZoneId;

    private String nMsg;

    /**
     * A boxed Integer, so it stays null unless a setter call sets it.
     */
    private Integer darhourOfDay;

    /**
     * A primitive boolean, unlike the boxed flags above, so it is false when never set.
     */
    private boolean shareNotification;

    public void setCallBackSwitch(Boolean callBackSwitch) {
        this.callBackSwitch = callBackSwitch;
    }

    public void setCallBackURL(String callBackURL) {
        this.callBackURL = callBackURL;
    }

    public void setDar(Boolean dar) {
        this.dar = dar;
    }

    public void setDarhourOfDay(Integer darhourOfDay) {
        this.darhourOfDay = darhourOfDay;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public void setShareNotification(boolean shareNotification) {
        this.shareNotification = shareNotification;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    /**
     * Named setnMsg with a lowercase n, which bean tools match to a property named nMsg.
     */
    public void setnMsg(String nMsg) {
        this.nMsg = nMsg;
    }
}
