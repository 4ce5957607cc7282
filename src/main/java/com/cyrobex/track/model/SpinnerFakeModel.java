package com.cyrobex.track.model;

import android.content.Context;
import com.cyrobex.track.R;
import com.cyrobex.track.util.Utils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A choosable key and value in the form field editor's parent spinners. Index 0 of the
 * lists built here is the prompt.
 */
public class SpinnerFakeModel {
    private String key;
    private String value;
    private boolean selected;

    public SpinnerFakeModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private static SpinnerFakeModel prompt(Context context) {
        String select = Utils.getLocaleValue(context, context.getResources().getString(R.string.select));
        return new SpinnerFakeModel(null, select);
    }

    /**
     * The fields that can be the parent of a conditional field: one entry per field, keyed by its
     * key in conditionalList and shown by its title.
     */
    public static List<SpinnerFakeModel> buildConditions(Map<String, AddFormField> conditionalList, AddFormField addFormField, Context context) {
        List<SpinnerFakeModel> list = new ArrayList<>();
        list.add(prompt(context));
        if (conditionalList != null) {
            for (Map.Entry<String, AddFormField> entry : conditionalList.entrySet()) {
                if (entry.getValue() == null || entry.getValue() == addFormField)
                    continue;
                list.add(new SpinnerFakeModel(entry.getKey(), entry.getValue().getTitle()));
            }
        }
        return list;
    }

    /**
     * The options of a parent field, each as its own key and value.
     */
    public static List<SpinnerFakeModel> buildVales(AddFormField field, Context context) {
        List<SpinnerFakeModel> list = new ArrayList<>();
        list.add(prompt(context));
        if (field != null && field.getOptions() != null) {
            for (String option : field.getOptions())
                list.add(new SpinnerFakeModel(option, option));
        }
        return list;
    }
}
