/*
 * Getter-only feed item with type, color, title, detail, friendlyDate, thumb and dateTime strings,
 * plus a list of AddFormField entries.
 */
package com.cyrobex.track.model;

import java.util.List;

public class Feed {

    private String type;
    private String color;
    private String title;
    private String detail;
    private String friendlyDate;
    private String thumb;
    private String dateTime;

    public String getColor() {
        return color;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDetail() {
        return detail;
    }

    public String getFriendlyDate() {
        return friendlyDate;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * This field has no initializer, so getFormData returns null rather than an empty list when
     * nothing fills it. Check for null before iterating.
     */
    private List<AddFormField> formData;

    public List<AddFormField> getFormData() {
        return formData;
    }

}
