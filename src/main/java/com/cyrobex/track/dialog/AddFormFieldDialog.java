/*
 * Edits one form field definition in a full-screen dialog: its title, type, optional flag,
 * type-specific settings (text limit or sound duration, option list, date range, attached
 * sub-form, entity value) and an optional condition that ties it to chosen values of another
 * field. The constructor copies the candidate parent fields and drops this field and its
 * dependants from them. onCreate binds views and listeners; for an existing field, autoFillData
 * then pushes the saved values into the widgets, and their listeners rebuild the type sections.
 * The type spinner drives updateTypeView, which keeps type, data, removeData, the dates and
 * subForm in step with the visible sections. On the done button, saveData validates the inputs per
 * type, writes them into the shared AddFormField and hands it to OnSetFormField.updateFormField
 * together with the original position.
 */
package com.cyrobex.track.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.OnKeyValue;
import com.cyrobex.track.api.listeners.OnSetFormField;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.ConditionalForm;
import com.cyrobex.track.model.FormFieldType;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.SpinnerFakeModel;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as the click listener for its header, done button and rows, and as an OnKeyValue receiver
 * so pickers can deliver a chosen KeyValue through getKeyValue.
 */
public class AddFormFieldDialog extends GenericDialog implements View.OnClickListener, OnKeyValue {

    private FontEditTextView et_title;
    private Spinner spn_type, spn_parent_key, spn_parent_value;
    private CheckBox cb_conditional, cb_optional;
    private FlowLayout fl_list_view, fl_parent_value;
    private RelativeLayout rl_list_element, rl_start_date, rl_end_date, rl_attach_form, rl_form_data;
    private ImageView iv_attach_form;
    /**
     * Type choices shown in spn_type: a placeholder at index 0 followed by the config's types, so
     * spinner index i maps to typeList.get(i).
     */
    private List<FormFieldType> typeList;
    /**
     * type is the selected type string and is null while the placeholder is chosen; color is the
     * header colour picked in onCreate and reused to tint the option-entry dialog.
     */
    private String type, color;
    /**
     * Working copy of the option list for list, rating and multiple_selection types; it is written
     * to addFormField only when saveData gets past its list checks.
     */
    private List<String> data;
    private FontEditTextView et_text_limit;
    private FontTextView tv_limit_heading, tv_start_date, tv_end_date, tv_attach_form, tv_form_data;
    private LinearLayout ll_list, ll_text_limit, ll_date_range, ll_form_attach, ll_p_value, ll_form_data;
    /**
     * Chosen range bounds; null until picked or loaded from the saved field, and saveData refuses
     * a date_range field while either is null.
     */
    private Calendar start_date, end_date;

    private AddFormFieldDialog instance;
    /**
     * Receives the finished field, and removal requests for dependent fields when an option they
     * are conditioned on is deleted.
     */
    OnSetFormField onSetFormField;
    /**
     * Created on first use and reused for every later option entry.
     */
    private Dialog listElementDialog;
    /**
     * Never null after the constructor; saveData and the validators mutate it in place, so a
     * caller that passed its own object holds the same changed instance.
     */
    AddFormField addFormField;
    /**
     * Passed back unchanged to updateFormField.
     */
    private Integer position;
    private boolean readOnly;
    /**
     * The item currently selected in spn_type, including the placeholder at index 0.
     */
    private FormFieldType formFieldType;
    /**
     * subForm is the attached form for form and form_table types; selectedFormData is the entity
     * value for types whose FormFieldType carries data. getKeyValue sets both.
     */
    private KeyValue subForm, selectedFormData;
    private String apiType;


    BaseActivity baseActivity;
    private TrackApplication application;
    /**
     * Options deleted in this session. updateTypeView can refill data from the saved options, so
     * these are subtracted again there and at save; the list is cleared after a successful save
     * and on dismiss.
     */
    List<String> removeData = new ArrayList<>();
    /**
     * This dialog's own copy of the fields that may act as a condition parent, keyed by unique id;
     * the constructor trims it, and the caller's map is left unchanged.
     */
    private Map<String, AddFormField> conditionalList = new HashMap<>();

    /**
     * Rows for the parent-field and parent-value spinners; the listeners and the adapter treat
     * index 0 of each as a hint row.
     */
    private List<SpinnerFakeModel> parentKeyList, parentValueList;
    /**
     * Recreated every time a real parent field is picked, and refreshed by buildParentValue so
     * chosen rows are greyed.
     */
    private SpinnerListAdapter parentSpinnerValueAdapter;
    /**
     * FORM selects form-field types and headings; any other value selects the customer-field set.
     */
    String screenType;

    /**
     * The context must be a BaseActivity, since it is cast to reach the fragment manager and the
     * TrackApplication.
     */
    public AddFormFieldDialog(Context context, AddFormField addFormField, Integer position, boolean readOnly, String screenType, OnSetFormField onSetFormField, Map<String, AddFormField> conditionalList, String apiType) {
        super(context);
        instance = this;
        // Window features must be requested before content is set, which happens later in
        // onCreate.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.baseActivity = ((BaseActivity) context);
        application = (TrackApplication) baseActivity.getApplication();
        // reset runs before the assignments below so it cannot wipe them; it also empties
        // conditionalList before the putAll copy.
        reset();
        // A null field means add mode, and a blank AddFormField is edited instead.
        if (addFormField == null) {
            this.addFormField = new AddFormField();
        } else {
            this.addFormField = addFormField;
        }
        this.position = position;
        this.readOnly = readOnly;
        this.screenType = screenType;
        this.onSetFormField = onSetFormField;
        this.apiType = apiType;
        // Entries are copied into this dialog's own HashMap, so the removals below leave the
        // caller's map untouched.
        this.conditionalList.putAll(conditionalList);

        // When editing a field that already has a unique id, the field itself and the fields
        // conditioned on it are dropped from the parent candidates. Example: with A, B conditioned
        // on A, and C conditioned on B, editing A leaves none of A, B or C selectable as its
        // parent.
        if (this.conditionalList != null && !this.conditionalList.isEmpty() && addFormField != null && addFormField.getUniqueId() != null
                && addFormField.getUniqueId() != null) {
            this.conditionalList.remove(addFormField.getUniqueId());

            // The caller's map is iterated while only this.conditionalList is changed, so no map
            // is modified while it is being iterated.
            removeChild(addFormField.getUniqueId(), conditionalList);
        }

    }

    /**
     * Copies a saved field into the widgets. onCreate calls it last, after every listener is
     * bound, because the spinner selection and checkbox change below rely on those listeners to
     * show the type and condition sections. It needs a non-null getFieldType(), which is what
     * onCreate checks before calling it.
     */
    private void autoFillData() {
        et_title.setText(addFormField.getTitle());
        // Places the cursor after the restored title.
        et_title.setSelection(et_title.getText().length());
        if (addFormField.getTextLimit() != null) {
            et_text_limit.setText(String.valueOf(addFormField.getTextLimit()));
            et_text_limit.setSelection(et_text_limit.getText().length());
        }
        // The attached-form row is shown only when a saved sub-form exists and the saved type is
        // form or form_table.
        if (addFormField.getSubForm() != null && addFormField.getFieldType() != null && addFormField.getFieldType().getType() != null && (addFormField.getFieldType().getType().equals("form_table") || addFormField.getFieldType().getType().equals("form"))) {
            ll_form_attach.setVisibility(View.VISIBLE);
            tv_attach_form.setTextColor(Color.BLACK);
            tv_attach_form.setText(addFormField.getSubForm().getValue());
            subForm = addFormField.getSubForm();
        } else {
            ll_form_attach.setVisibility(View.GONE);
        }

        cb_optional.setChecked(addFormField.isO());
        type = addFormField.getFieldType().getType();
        // Selects the spinner row whose type matches and, when the saved type has a key, whose key
        // matches as well, since several rows can share one type string; with a null key the first
        // row of that type wins. Example: a saved list type with key k2 skips a list row keyed k1.
        if (typeList != null && !typeList.isEmpty()) {
            int i = 0;
            for (FormFieldType formFieldType : typeList) {
                if (type != null && formFieldType.getType() != null) {
                    if (type.equals(formFieldType.getType())) {
                        if (addFormField.getFieldType().getKey() != null && addFormField.getFieldType().getKey().equals(formFieldType.getKey())) {
                            spn_type.setSelection(i);
                            break;
                        } else if (addFormField.getFieldType().getKey() == null) {
                            spn_type.setSelection(i);
                            break;
                        }
                    }
                    i++;
                }
            }
        }

        // The options go into the freshly reset data list, so when updateTypeView runs for this
        // type it finds data non-empty and does not add the saved options a second time.
        if (addFormField.getOptions() != null) {
            data.addAll(addFormField.getOptions());
        }

        if (type.equals("list") || type.equals("rating") || type.equals("multiple_selection")) {
            ll_list.setVisibility(View.VISIBLE);
            buildListElement(fl_list_view, data, type);
        } else {
            ll_list.setVisibility(View.GONE);
        }

        // The text shows the saved strings as they are; the Calendars are parsed from them so the
        // pickers open on those dates and saveData can format them again.
        if (type.equals("date_range")) {
            tv_start_date.setText(addFormField.getStart());
            tv_end_date.setText(addFormField.getEnd());
            start_date = dateConverter(addFormField.getStart());
            end_date = dateConverter(addFormField.getEnd());
            tv_start_date.setTextColor(Color.BLACK);
            tv_end_date.setTextColor(Color.BLACK);
        }

        // Checking the box fires its listener, which reveals the condition section and selects the
        // saved parent field.
        if (addFormField.getCondition() != null) {
            cb_conditional.setChecked(addFormField.getCondition().isConditional());
        }

        // In read-only mode the values stay visible but cannot be edited: the inputs lose focus or
        // clickability, the spinners are disabled and the add-option and attach icons are hidden.
        // The chip remove icons are hidden separately in buildListElement and buildParentValue.
        if (readOnly) {
            et_title.setClickable(false);
            et_title.setFocusable(false);
            et_text_limit.setClickable(false);
            et_text_limit.setFocusable(false);
            cb_optional.setClickable(false);
            cb_conditional.setClickable(false);
            spn_parent_key.setEnabled(false);
            spn_parent_value.setEnabled(false);
            spn_type.setEnabled(false);
            spn_type.setClickable(false);
            rl_list_element.setVisibility(View.GONE);
            rl_start_date.setEnabled(false);
            rl_end_date.setEnabled(false);
            rl_attach_form.setEnabled(false);
            iv_attach_form.setVisibility(View.GONE);
            rl_form_data.setEnabled(false);
        }
    }

    /**
     * Replaces the contents of layout with one chip per option in data, or with a single
     * type-specific placeholder text when data is empty. Each chip's remove icon asks for
     * confirmation; on yes the option leaves data, is recorded in removeData and the chips are
     * drawn again by calling this method.
     */
    final void buildListElement(FlowLayout layout, List<String> data, String type) {
        layout.removeAllViews();
        if (data.size() > 0) {
            for (String item : data) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) view.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = (ImageView) view.findViewById(R.id.iv_remove_geo);
                iv_remove_geo.setVisibility(readOnly ? View.GONE : View.VISIBLE);
                tv_geo_title.setText(item);
                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Finds whether a saved sub-field is conditioned on this option; if one
                        // is, its id goes to onSetFormField.removeChild once the removal is
                        // confirmed.
                        final String usedField = isUsedItem(item);
                        // The flag is set as soon as the remove icon is tapped, before the user
                        // answers the confirmation.
                        addFormField.setListUpdate(true);
                        if (usedField != null) {
                            // A used option gets a warning that removing it also removes the field
                            // conditioned on it.
                            ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                @Override
                                public void onYes() {
                                    data.remove(item);
                                    removeData.add(item);
                                    buildListElement(layout, data, type);

                                    // The dependent field is removed through the callback, which
                                    // receives the screen type and this field's unique id.
                                    onSetFormField.removeChild(usedField, screenType, addFormField.getUniqueId());
                                }

                                @Override
                                public void onNo() {

                                }
                            }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), "It's used, This field is used as a conditional to other field. If you remove this element then automatically remove conditional field", null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                        } else {

                            ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                @Override
                                public void onYes() {
                                    data.remove(item);
                                    removeData.add(item);
                                    buildListElement(layout, data, type);
                                }

                                @Override
                                public void onNo() {

                                }
                            }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_delete)) + " " + item, null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                        }
                    }
                });

                layout.addView(view);
            }
        } else {
            // With no options, a hint row matching the type is shown instead of chips.
            TextView textView = new TextView(baseActivity);
            if (type != null) {
                if (type.equals("list")) {
                    textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_form_list)));
                } else if (type.equals("multiple_selection")) {
                    textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_multiple)));
                } else if (type.equals("rating")) {
                    textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_rating)));
                }
            }
            textView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(15, 0, 15, 0);
            // The height is 40 dp converted to pixels; for example, at density 2.0 the row is 80
            // px tall.
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density));

            textView.setLayoutParams(params);
            layout.addView(textView);
        }
    }

    /**
     * Draws chips only for the parent values marked selected. Removing a chip after confirmation
     * clears its flag and draws the chips again. Afterwards the value adapter is refreshed so the
     * dropdown greys the chosen rows, and the spinner is hidden once nothing is left to pick. An
     * empty list only clears the layout. parentSpinnerValueAdapter must already be set, which the
     * parent-key listener does before calling here.
     */
    final void buildParentValue(FlowLayout layout, List<SpinnerFakeModel> data) {
        layout.removeAllViews();
        if (!data.isEmpty()) {
            for (final SpinnerFakeModel model : data) {
                if (model.isSelected()) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                    TextView tv_geo_title = (TextView) view.findViewById(R.id.tv_geo_title);
                    ImageView iv_remove_geo = (ImageView) view.findViewById(R.id.iv_remove_geo);
                    iv_remove_geo.setVisibility(readOnly ? View.GONE : View.VISIBLE);
                    tv_geo_title.setText(model.getValue());
                    iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                @Override
                                public void onYes() {
                                    model.setSelected(false);
                                    buildParentValue(layout, data);
                                }

                                @Override
                                public void onNo() {

                                }
                            }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_delete)) + " " + model.getValue(), null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                        }
                    });
                    layout.addView(view);
                }
            }
            parentSpinnerValueAdapter.notifyDataSetChanged();
            checkForVisibility();
        }
    }

    /**
     * Counts unpicked rows, hint included. Since the value listener never marks the hint row, a
     * count of 1 means every real value is chosen. Example: hint plus three values with all three
     * picked gives a count of 1 and hides the spinner.
     */
    private void checkForVisibility() {
        int count = 0;
        for (SpinnerFakeModel model : parentValueList) {
            if (!model.isSelected()) {
                count++;
            }
        }
        if (count == 1) {
            spn_parent_value.setVisibility(View.GONE);
        } else {
            spn_parent_value.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses a stored date with the app's shared format; on a ParseException the trace is printed
     * and the calendar keeps the current date and time.
     */
    private Calendar dateConverter(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(Constants.dateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * which is 0 for the start date and 1 for the end date. The picker opens on the bound already
     * chosen, or on today, and the picked date is written both to textView and to the matching
     * field. The Calendar parameters are a snapshot taken at tap time, so the listener writes
     * through AddFormFieldDialog.this.
     */
    private void datePicker(Calendar start_date, Calendar end_date, final FontTextView textView, final int which) {

        Calendar dateSelected = Calendar.getInstance();
        if (which == 0 && start_date != null) {
            dateSelected = start_date;
        } else if (which == 1 && end_date != null) {
            dateSelected = end_date;
        }
        DatePickerDialog date = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The new Calendar keeps the current time of day with the picked date; only the
                // date is shown, through Constants.dateFormat.
                Calendar tempCal = Calendar.getInstance();
                tempCal.set(year, monthOfYear, dayOfMonth);
                textView.setText(Constants.dateFormat.format(new Date(tempCal.getTimeInMillis())));
                textView.setTextColor(baseActivity.getResources().getColor(R.color.black));
                if (which == 0) {
                    AddFormFieldDialog.this.start_date = tempCal;
                } else {
                    AddFormFieldDialog.this.end_date = tempCal;
                }
            }
        }, dateSelected.get(Calendar.YEAR), dateSelected.get(Calendar.MONTH), dateSelected.get(Calendar.DAY_OF_MONTH));

        // The end picker cannot go before the start and the start picker cannot go past the end.
        // For example, with the start on the 10th, the earliest end day offered is the 10th.
        if (start_date != null && which == 1) {
            date.getDatePicker().setMinDate(start_date.getTimeInMillis());
        }
        if (end_date != null && which == 0) {
            date.getDatePicker().setMaxDate(end_date.getTimeInMillis());
        }
        date.requestWindowFeature(Window.FEATURE_NO_TITLE);
        date.setTitle("");
        date.show();
    }

    /**
     * Collects the values marked selected, in list order; returns an empty list, never null, when
     * none are marked.
     */
    private List<String> getCondParentValue() {
        List<String> selectedList = new ArrayList<>();
        if (parentValueList != null && !parentValueList.isEmpty()) {
            for (SpinnerFakeModel model : parentValueList) {
                if (model.isSelected()) {
                    selectedList.add(model.getValue());
                }
            }
        }

        return selectedList;
    }

    /**
     * Returns true when the condition is off, after clearing any saved condition. It also returns
     * true when a parent field and at least one of its values are chosen; a new ConditionalForm
     * with the parent's key, the flag and those values then replaces the old one. Otherwise it
     * shows a toast naming what is missing and returns false, leaving the previous condition on
     * addFormField.
     */
    private boolean isConditionalValidate() {
        if (cb_conditional.isChecked()) {
            // Position 0 is the hint row, so a real parent sits at index 1 or above.
            if (spn_parent_key.getSelectedItemPosition() != 0 && parentKeyList != null) {
                List<String> selectedParentValue = getCondParentValue();
                if (selectedParentValue == null || selectedParentValue.isEmpty()) {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_parent_value)), 0);
                    return false;
                } else {
                    addFormField.setCondition(new ConditionalForm(parentKeyList.get(spn_parent_key.getSelectedItemPosition()).getKey(), cb_conditional.isChecked(), selectedParentValue));
                    return true;
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_parent_name)), 0);
                return false;
            }
        } else {
            addFormField.setCondition(null);
        }

        return true;
    }

    private boolean isFormDataValidate() {
        // Returns false with no toast when no type has been picked. For a type with entity data, a
        // value must be chosen and is stored on a copy of the type, so the config's shared type
        // does not carry it into other fields; otherwise any earlier choice is cleared. On
        // success, addFormField takes the type.
        if (formFieldType != null) {
            if (formFieldType.getData() != null && !formFieldType.getData().isEmpty()) {
                if (selectedFormData != null) {
                    addFormField.setFieldType(new FormFieldType(formFieldType.getKey(), formFieldType.getValue(), formFieldType.getType(), formFieldType.getData(), selectedFormData));
                    return true;
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_entity_value)), 0);
                    return false;
                }
            } else {
                formFieldType.setSelectedVal(null);
                addFormField.setFieldType(formFieldType);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the unique id of the first saved sub-field whose condition is on this option, or
     * null when none is or there are no sub-fields.
     */
    final String isUsedItem(String item) {
        if (addFormField != null && addFormField.getSubFields() != null && !addFormField.getSubFields().isEmpty()) {
            for (AddFormField field : addFormField.getSubFields()) {
                if (field.getCondition() != null && field.getCondition().getConditionOn().equals(item))
                    return field.getUniqueId();
            }
        }

        return null;
    }

    /**
     * Opens the shared option-entry dialog unless it is already showing. setContentView runs on
     * every opening, so the text box starts empty and the listeners bound below always act on the
     * current layout and type.
     */
    private void listElementDialog(final FlowLayout layout, final String type) {
        if (listElementDialog != null && listElementDialog.isShowing()) {
            return;
        } else {
            if (listElementDialog == null) {
                listElementDialog = new Dialog(baseActivity);
                listElementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }

            listElementDialog.setContentView(R.layout.dialog_form_list_data);
            listElementDialog.show();
            listElementDialog.setCanceledOnTouchOutside(false);
        }

        LinearLayout ll_cancel = (LinearLayout) listElementDialog.findViewById(R.id.ll_cancel);
        LinearLayout ll_add = (LinearLayout) listElementDialog.findViewById(R.id.ll_add);
        FontTextView tv_cancel = (FontTextView) listElementDialog.findViewById(R.id.tv_cancel);
        FontTextView tv_add = (FontTextView) listElementDialog.findViewById(R.id.tv_add);
        final FontEditTextView editText = (FontEditTextView) listElementDialog.findViewById(R.id.et_list_data);
        View bar = listElementDialog.findViewById(R.id.view_divider);
        FontBoldTextView tv_add_list_heading = (FontBoldTextView) listElementDialog.findViewById(R.id.tv_add_list_heading);

        if (type != null) {
            if (type.equals("list")) {
                tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_list_element)));
            } else if (type.equals("multiple_selection")) {
                tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_mul_ele)));
            } else if (type.equals("rating")) {
                tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_rating_ele)));
            }
        }
        // The box, divider and buttons are tinted with the colour chosen in onCreate.
        editText.setBackground(Utils.getSelectorDrawable(color));
        bar.setBackgroundColor(Color.parseColor(color));
        ll_add.setBackground(Utils.cornerBtn(color));
        ll_cancel.setBackground(Utils.cornerBtn(color));
        // Button text is white on a dark tint and black otherwise, so it stays readable.
        if (color != null && Utils.isColorDark(Color.parseColor(color))) {
            tv_cancel.setTextColor(Color.WHITE);
            tv_add.setTextColor(Color.WHITE);
        } else {
            tv_cancel.setTextColor(Color.BLACK);
            tv_add.setTextColor(Color.BLACK);
        }

        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listElementDialog.dismiss();
            }
        });
        ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text is ignored without a message.
                if (editText.getText().length() > 0) {
                    if (data != null && data.size() > 0) {
                        // Duplicates are found ignoring case, so with Yes already present, yes is
                        // refused with a toast; the text is not trimmed, so a trailing space makes
                        // it distinct.
                        boolean res = true;
                        for (String s : data) {
                            if (s.equalsIgnoreCase(editText.getText().toString())) {
                                res = false;
                                break;
                            }
                        }

                        if (res) {
                            // An option added again is no longer a pending removal.
                            removeData.remove(editText.getText().toString());
                            data.add(editText.getText().toString());
                            buildListElement(layout, data, type);
                            listElementDialog.dismiss();
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_valid_data)), 0);
                        }
                    } else {
                        // With no options yet there is nothing to compare against, so the text is
                        // added directly.
                        removeData.remove(editText.getText().toString());
                        data.add(editText.getText().toString());
                        buildListElement(layout, data, type);
                        listElementDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Removes from this.conditionalList every candidate whose condition parent is uniqueId, and
     * every candidate whose parent's own parent is uniqueId; deeper descendants are not followed.
     * Parents are looked up in the map passed in, so entries already removed from this dialog's
     * copy still resolve.
     */
    private void removeChild(String uniqueId, Map<String, AddFormField> conditionalList) {
        for (Map.Entry<String, AddFormField> map : conditionalList.entrySet()) {
            AddFormField addFormField = map.getValue();
            if (addFormField != null && addFormField.getCondition() != null && addFormField.getCondition().getP() != null && uniqueId != null) {
                if (uniqueId.equals(addFormField.getCondition().getP())) {
                    this.conditionalList.remove(addFormField.getUniqueId());
                } else {
                    AddFormField field = conditionalList.get(addFormField.getCondition().getP());
                    if (field != null && field.getCondition() != null && field.getCondition().getP() != null && uniqueId.equals(field.getCondition().getP())) {
                        this.conditionalList.remove(addFormField.getUniqueId());
                    }
                }
            }
        }
    }

    /**
     * Drops the attached form from both the dialog and addFormField, so changing to a type without
     * a sub-form cannot save a leftover attachment.
     */
    private void removeSubForm() {
        subForm = null;
        if (addFormField != null) {
            addFormField.setSubFormId(null);
            addFormField.setSubForm(null);
        }
    }

    /**
     * Puts the editing state back to empty so the constructor starts from a clean slate.
     */
    private void reset() {
        type = null;
        color = null;
        screenType = null;
        start_date = null;
        end_date = null;
        data = new ArrayList<>();
        removeData.clear();
        conditionalList.clear();
        parentKeyList = new ArrayList<>();
        parentValueList = new ArrayList<>();
    }

    @Override
    public void dismiss() {
        // Pending removals are discarded without touching data, so nothing deleted here is
        // subtracted later if this dialog object is shown again.
        removeData.clear();
        super.dismiss();
    }

    /**
     * Runs on the done button. Every path either shows a toast for the first problem and returns,
     * leaving the dialog open, or reaches onSetFormField.updateFormField after both
     * isConditionalValidate and isFormDataValidate pass. Values written to addFormField before a
     * later check fails stay written.
     */
    private void saveData() {

        Long textLimit = null;
        boolean textLimitException;
        // Only text-like types and sound read the limit box. textLimitException is true when the
        // box has text that Long.parseLong rejects, such as 12a or a number beyond the long range;
        // an empty box means no limit.
        if (type != null && (type.equals("text") || type.equals("number") || type.equals("mobile") || type.equals("email") || type.equals("textarea") || type.equals("sound"))) {

            if (et_text_limit.getText().length() > 0) {
                textLimitException = true;
                try {
                    textLimit = Long.parseLong(et_text_limit.getText().toString().trim());
                    textLimitException = false;
                } catch (Exception e) {
                }
            } else {
                textLimit = null;
                textLimitException = false;
            }
        } else {
            textLimitException = false;
        }

        if (et_title.getText().toString().isEmpty()) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_title)), 0);
        } else if (type == null || type.length() <= 0) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_field_type)), 0);
        } else {
            // A field with a server id uses it as its unique id; a new field gets a random UUID on
            // its first save and keeps it on later saves.
            if (addFormField.getId() != null) {
                addFormField.setUniqueId(addFormField.getId());
            } else {
                if (addFormField.getUniqueId() == null) {
                    addFormField.setUniqueId(UUID.randomUUID().toString());
                }

            }


            addFormField.setTitle(et_title.getText().toString().trim());
            addFormField.setO(cb_optional.isChecked());
            // A bad limit is not written. For types without a limit box textLimit is null here,
            // which clears any earlier limit.
            if (textLimitException == false) {
                addFormField.setTextLimit(textLimit);
            }

            // The options are reset to an empty list before checking, and removed options are
            // subtracted from data; at least one option must remain.
            if (type.equals("list") || type.equals("multiple_selection") || type.equals("rating")) {
                addFormField.setOptions(new ArrayList<String>());
                if (removeData != null && removeData.size() > 0) {
                    data.removeAll(removeData);
                }
                if (!data.isEmpty()) {
                    if (isConditionalValidate()) {
                        if (isFormDataValidate()) {
                            addFormField.setOptions(data);
                            onSetFormField.updateFormField(addFormField, position, screenType);
                            removeData.clear();
                        }
                    }
                    return;
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.min_one_list_element)), 0);
                    return;
                }
            } else if (type.equals("date_range")) {
                if (start_date == null) {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_end_date)), 0);
                    return;
                }
                if (end_date == null) {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_start_date)), 0);
                    return;
                }
                addFormField.setStart(Constants.dateFormat.format(start_date.getTimeInMillis()));
                addFormField.setEnd(Constants.dateFormat.format(end_date.getTimeInMillis()));
                if (isConditionalValidate()) {
                    if (isFormDataValidate()) {
                        onSetFormField.updateFormField(addFormField, position, screenType);
                    }
                }
                return;
            } else if (type.equals("sound")) {
                if (et_text_limit.getText().toString().isEmpty() || textLimitException == true) {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_text_limit)), 0);
                    return;
                } else {
                    if (isConditionalValidate()) {
                        if (isFormDataValidate()) {
                            onSetFormField.updateFormField(addFormField, position, screenType);
                            removeData.clear();
                        }
                    }
                }
                return;
            } else if (type.equals("form") || type.equals("form_table")) {
                if (subForm == null || subForm.getKey() == null) {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_form)), 0);
                    return;
                } else {
                    addFormField.setSubForm(subForm);
                    addFormField.setSubFormId(subForm.getKey());
                    if (isConditionalValidate()) {
                        if (isFormDataValidate()) {
                            onSetFormField.updateFormField(addFormField, position, screenType);
                            removeData.clear();
                        }
                    }
                    return;
                }
            }

            // Every other type only needs a valid limit, when one was entered, before the shared
            // checks.
            if (textLimitException == true) {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_text_limit)), 0);
            } else {
                if (isConditionalValidate()) {
                    if (isFormDataValidate()) {
                        onSetFormField.updateFormField(addFormField, position, screenType);
                        removeData.clear();
                    }
                }
            }
        }
    }

    /**
     * Applies the type chosen in spn_type. Position 0 clears the type, dates and attached form;
     * any other position sets type and shows only the section that type uses. It then loads or
     * clears the option data and dates, and shows the entity-value row when the chosen
     * FormFieldType carries data.
     */
    private void updateTypeView(FormFieldType formFieldType, int position) {
        if (position != 0) {
            type = formFieldType.getType();
            ll_text_limit.setVisibility(View.GONE);
            ll_date_range.setVisibility(View.GONE);
            ll_form_attach.setVisibility(View.GONE);
            // Types without an attached form drop any earlier one through removeSubForm; form
            // types keep theirs.
            if (type.equals("text") || type.equals("number") || type.equals("mobile") || type.equals("email") || type.equals("textarea") || type.equals("sound")) {
                removeSubForm();
                ll_text_limit.setVisibility(View.VISIBLE);
                if (type.equals("sound")) {
                    et_text_limit.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_sudio_duration)));
                    tv_limit_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sound_duration)));
                } else {
                    et_text_limit.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.text_limit)));
                    tv_limit_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.text_limit_h)));
                }

            } else if (type.equals("date_range")) {
                removeSubForm();
                ll_date_range.setVisibility(View.VISIBLE);
            } else if (type.equals("form") || type.equals("form_table")) {
                ll_form_attach.setVisibility(View.VISIBLE);
            } else {
                removeSubForm();
            }
        } else {
            type = null;
            start_date = null;
            end_date = null;
            subForm = null;
            removeSubForm();
        }

        if (type != null) {
            // Switching between list, rating and multiple_selection keeps data as edited, because
            // it is filled from the saved options only while empty. Example: two saved options,
            // one removed, then list switched to rating: data still holds the one that remains.
            if (type.equals("list") || type.equals("rating") || type.equals("multiple_selection")) {
                ll_list.setVisibility(View.VISIBLE);
                if (addFormField != null && addFormField.getOptions() != null && !addFormField.getOptions().isEmpty()) {
                    if (data.size() == 0) {
                        data.addAll(addFormField.getOptions());
                    }
                    if (removeData != null && !removeData.isEmpty()) {
                        data.removeAll(removeData);
                    }

                    buildListElement(fl_list_view, data, type);

                } else {
                    ll_list.setVisibility(View.VISIBLE);
                    buildListElement(fl_list_view, data, type);
                }
            } else if (type.equals("date_range")) {
                if (addFormField != null) {
                    if (addFormField.getStart() != null) {
                        start_date = dateConverter(addFormField.getStart());
                    }
                    if (addFormField.getEnd() != null) {
                        end_date = dateConverter(addFormField.getEnd());
                    }
                } else {
                    start_date = null;
                    end_date = null;
                }
            } else {
                // Any other type empties the options and pending removals, so changing list to
                // text and back starts again from the saved options.
                ll_list.setVisibility(View.GONE);
                data.clear();
                if (removeData != null && !removeData.isEmpty()) {
                    removeData.clear();
                }
                buildListElement(fl_list_view, data, type);
            }

            // The saved entity value is restored only when the saved type and key both match this
            // choice; any other choice starts back at the Select hint.
            if (formFieldType.getData() != null && !formFieldType.getData().isEmpty()) {
                ll_form_data.setVisibility(View.VISIBLE);
                if (addFormField != null && addFormField.getFieldType() != null && addFormField.getFieldType().getType() != null) {
                    if (formFieldType.getType().equals(addFormField.getFieldType().getType()) && formFieldType.getKey().equals(addFormField.getFieldType().getKey())) {
                        selectedFormData = addFormField.getFieldType().getSelectedVal();
                        tv_form_data.setText(selectedFormData.getValue());
                        tv_form_data.setTextColor(Color.BLACK);
                    } else {
                        selectedFormData = null;
                        tv_form_data.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)));
                        tv_form_data.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
                    }
                }
            } else {
                ll_form_data.setVisibility(View.GONE);
                selectedFormData = null;
            }
        }
    }

    @Override
    public void getKeyValue(KeyValue keyValue, int position) {
        // position 2 marks an entity-value choice; any other position is treated as the attached
        // form.
        if (position == 2) {
            selectedFormData = keyValue;
            tv_form_data.setText(keyValue.getValue());
            tv_form_data.setTextColor(Color.BLACK);
        } else {
            subForm = keyValue;
            tv_attach_form.setText(keyValue.getValue());
            tv_attach_form.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onClick(View view) {
        // Routes header, done, add-option and date-row taps to their handlers.
        switch (view.getId()) {
            case R.id.header_home_logo:
                dismiss();
                break;
            case R.id.iv_done:
                saveData();
                break;
            case R.id.rl_add_list_data:
                listElementDialog(fl_list_view, type);
                break;
            case R.id.rl_start_date:
                datePicker(start_date, end_date, tv_start_date, 0);
                break;
            case R.id.rl_end_date:
                datePicker(start_date, end_date, tv_end_date, 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the dialog: the header colours and title, the widget tints, the type list, and
        // the listeners for the type, parent-field and parent-value spinners and the conditional
        // checkbox. autoFillData runs last so its selections go through these listeners.
        setContentView(R.layout.dialog_add_from_fields);
        instance.setCanceledOnTouchOutside(false);
        String bgColor, staticColor;

        View headerLayout = findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        ImageView iv_done = (ImageView) findViewById(R.id.iv_done);
        TextView tvHeader = (TextView) findViewById(R.id.title);
        iv_done.setVisibility(View.VISIBLE);
        // screenType must be non-null here. FORM chooses form-field headings and anything else
        // customer-field headings, with an update title when the field already has a type.
        if (screenType.equals("FORM")) {
            if (addFormField != null && addFormField.getFieldType() != null && addFormField.getFieldType().getType() != null) {
                tvHeader.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_form_field)));
            } else {
                tvHeader.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_form_field)));
            }
        } else {
            if (addFormField != null && addFormField.getFieldType() != null && addFormField.getFieldType().getType() != null) {
                tvHeader.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_cust_field)));
            } else {
                tvHeader.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_cust_form_field)));
            }

        }

        findViewById(R.id.header_home_logo).setOnClickListener(instance);


        et_title = (FontEditTextView) findViewById(R.id.et_form_title);
        spn_type = (Spinner) findViewById(R.id.spinner_field_type);
        spn_parent_key = (Spinner) findViewById(R.id.spinner_parent_key);
        spn_parent_value = (Spinner) findViewById(R.id.spinner_parent_value);
        cb_conditional = (CheckBox) findViewById(R.id.cb_conditional);
        final LinearLayout ll_conditional = (LinearLayout) findViewById(R.id.ll_conditional);
        final RelativeLayout rl_conditional = (RelativeLayout) findViewById(R.id.rl_conditional);
        cb_optional = (CheckBox) findViewById(R.id.cb_optional);
        ll_list = (LinearLayout) findViewById(R.id.ll_list);
        fl_list_view = (FlowLayout) findViewById(R.id.fl_list_view);
        rl_list_element = (RelativeLayout) findViewById(R.id.rl_add_list_data);
        ImageView iv_add_icon = (ImageView) findViewById(R.id.iv_add_icon);
        et_text_limit = (FontEditTextView) findViewById(R.id.et_text_limit);
        tv_limit_heading = (FontTextView) findViewById(R.id.tv_limit_heading);
        ll_text_limit = (LinearLayout) findViewById(R.id.ll_text_limit);
        ll_date_range = (LinearLayout) findViewById(R.id.ll_date_range);
        rl_start_date = (RelativeLayout) findViewById(R.id.rl_start_date);
        rl_end_date = (RelativeLayout) findViewById(R.id.rl_end_date);
        tv_start_date = (FontTextView) findViewById(R.id.tv_start_date);
        tv_end_date = (FontTextView) findViewById(R.id.tv_end_date);
        rl_attach_form = (RelativeLayout) findViewById(R.id.rl_attach_form);
        ll_form_attach = (LinearLayout) findViewById(R.id.ll_form_attach);
        tv_attach_form = (FontTextView) findViewById(R.id.tv_attach_form);
        iv_attach_form = (ImageView) findViewById(R.id.iv_attach_form);
        ll_p_value = (LinearLayout) findViewById(R.id.ll_p_value);

        ll_form_data = (LinearLayout) findViewById(R.id.ll_form_data);
        rl_form_data = (RelativeLayout) findViewById(R.id.rl_form_data);
        tv_form_data = (FontTextView) findViewById(R.id.tv_form_data);


        final LinearLayout ll_parent_value = (LinearLayout) findViewById(R.id.ll_parent_value);
        fl_parent_value = (FlowLayout) findViewById(R.id.fl_parent_value);


        // isBg swaps the two header colours: one becomes staticColor for the header background and
        // the field tints, the other bgColor for the header icons and title.
        if (application.getConfig().getUi().isBg()) {
            staticColor = application.getConfig().getUi().getColors().getHeader().getBg();
            bgColor = application.getConfig().getUi().getColors().getHeader().getSlider();
        } else {
            staticColor = application.getConfig().getUi().getColors().getHeader().getSlider();
            bgColor = application.getConfig().getUi().getColors().getHeader().getBg();
        }
        color = staticColor;
        btnHome.setColorFilter(Color.parseColor(bgColor));
        iv_done.setColorFilter(Color.parseColor(bgColor));
        Utils.setBackground(staticColor, headerLayout);
        tvHeader.setTextColor(Color.parseColor(bgColor));
        et_title.setBackground(Utils.getSelectorDrawable(staticColor));
        spn_type.setBackground(Utils.getSelectorDrawable(staticColor));
        spn_parent_key.setBackground(Utils.getSelectorDrawable(staticColor));
        ll_parent_value.setBackground(Utils.getSelectorDrawable(staticColor));
        fl_list_view.setBackground(Utils.getSelectorDrawable(staticColor));
        rl_list_element.setBackground(Utils.getSelectorDrawable(staticColor));
        iv_add_icon.setColorFilter(Color.parseColor(staticColor));
        et_text_limit.setBackground(Utils.getSelectorDrawable(staticColor));
        rl_start_date.setBackground(Utils.getSelectorDrawable(staticColor));
        rl_end_date.setBackground(Utils.getSelectorDrawable(staticColor));
        rl_attach_form.setBackground(Utils.getSelectorDrawable(staticColor));
        rl_form_data.setBackground(Utils.getSelectorDrawable(staticColor));

        // The condition body stays hidden until the checkbox is checked.
        ll_conditional.setVisibility(View.GONE);

        typeList = new ArrayList<>();
        typeList.clear();
        // Placeholder row at index 0; updateTypeView treats position 0 as no type.
        typeList.add(new FormFieldType(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select))));
        if (screenType != null && screenType.equals("FORM")) {
            if (application.getConfig().getCustomer().getFieldType() != null && !application.getConfig().getCustomer().getFieldType().isEmpty()) {
                typeList.addAll(application.getConfig().getCustomer().getFieldType());
            }
        } else {
            if (application.getConfig().getCustomer().getCustFieldType() != null && !application.getConfig().getCustomer().getCustFieldType().isEmpty()) {
                typeList.addAll(application.getConfig().getCustomer().getCustFieldType());
            }

        }
        // The adapter gets a copy in the same order, so spinner positions still match the typeList
        // indices used by autoFillData.
        final ObjectSpinnerAdapter adapter = new ObjectSpinnerAdapter(new ArrayList(typeList), this.baseActivity, true, 10, false);
        spn_type.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Each pick, the placeholder included, is stored in formFieldType and passed to
        // updateTypeView with its position.
        spn_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                formFieldType = null;
                formFieldType = (FormFieldType) adapterView.getItemAtPosition(i);
                updateTypeView(formFieldType, i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Parent-field rows are built from the trimmed candidate map and this field.
        parentKeyList = new ArrayList<>(SpinnerFakeModel.buildConditions(conditionalList, addFormField, baseActivity));
        final SpinnerListAdapter parentSpinnerKeyAdapter = new SpinnerListAdapter(parentKeyList);
        spn_parent_key.setAdapter(parentSpinnerKeyAdapter);

        parentValueList = new ArrayList<>();

        spn_parent_key.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a real parent loads that field's values into parentValueList with a new
                // adapter and shows the value section, which discards values picked for an earlier
                // parent. Values saved in this field's condition are marked again and drawn as
                // chips, and the value spinner goes back to its hint row either way.
                if (i != 0) {
                    SpinnerFakeModel model = parentKeyList.get(i);
                    AddFormField field = conditionalList.get(model.getKey());
                    parentValueList.clear();
                    parentValueList.addAll(SpinnerFakeModel.buildVales(field, baseActivity));
                    parentSpinnerValueAdapter = new SpinnerListAdapter(parentValueList);
                    spn_parent_value.setAdapter(parentSpinnerValueAdapter);
                    parentSpinnerKeyAdapter.notifyDataSetChanged();
                    ll_p_value.setVisibility(View.VISIBLE);

                    if (addFormField != null && addFormField.getCondition() != null && addFormField.getCondition().getConditionOns() != null && !addFormField.getCondition().getConditionOns().isEmpty() && parentValueList != null) {
                        for (SpinnerFakeModel model1 : parentValueList) {
                            if (addFormField.getCondition().getConditionOns().contains(model1.getValue())) {
                                model1.setSelected(true);
                            }
                        }
                        buildParentValue(fl_parent_value, parentValueList);
                        spn_parent_value.setSelection(0);
                    } else {
                        spn_parent_value.setSelection(0);
                    }
                } else {
                    // The hint row hides the value section but keeps parentValueList as it is.
                    ll_p_value.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spn_parent_value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing a value marks it, draws the chips again and jumps back to the hint row
                // so another value can be picked; the resulting call with position 0 does nothing.
                if (i != 0) {
                    parentValueList.get(i).setSelected(true);
                    buildParentValue(fl_parent_value, parentValueList);
                    spn_parent_value.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        rl_list_element.setOnClickListener(instance);
        rl_start_date.setOnClickListener(instance);
        rl_end_date.setOnClickListener(instance);
        iv_done.setOnClickListener(instance);
        rl_attach_form.setOnClickListener(instance);
        rl_form_data.setOnClickListener(instance);

        cb_conditional.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking selects the saved parent field by key, or the hint row when no
                // condition parent is saved; if no row has the saved key, the selection is left as
                // it is. Unchecking only hides the section, and isConditionalValidate then clears
                // the condition at save.
                ll_conditional.setVisibility(b == true ? View.VISIBLE : View.GONE);
                if (b) {
                    if (addFormField != null && addFormField.getCondition() != null && addFormField.getCondition().getP() != null && parentKeyList != null) {
                        int position = 0;
                        for (SpinnerFakeModel model : parentKeyList) {
                            if (addFormField.getCondition().getP().equals(model.getKey())) {
                                spn_parent_key.setSelection(position);
                                break;
                            }
                            position++;
                        }
                    } else {
                        spn_parent_key.setSelection(0);
                    }
                }
            }
        });

        // The conditional option is offered only when some other field can serve as a parent.
        if (conditionalList != null && !conditionalList.isEmpty()) {
            rl_conditional.setVisibility(View.VISIBLE);
        } else {
            rl_conditional.setVisibility(View.GONE);
        }

        // Only a field that already has a type is treated as an edit and filled in.
        if (addFormField != null && addFormField.getFieldType() != null && addFormField.getFieldType().getType() != null) {
            autoFillData();
        }

    }

    @Override
    public void getKeyValue(KeyValue value) {
    }


    /**
     * Adapter for the parent-field and parent-value spinners. It holds the list it is given rather
     * than a copy, so changes to parentValueList appear after notifyDataSetChanged.
     */
    public class SpinnerListAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<SpinnerFakeModel> spinnerFakeModels;

        SpinnerListAdapter(List<SpinnerFakeModel> spinnerFakeModels) {
            this.spinnerFakeModels = spinnerFakeModels;
        }

        @Override
        public int getCount() {
            return this.spinnerFakeModels.size();
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            // Builds a new row on each call. Row 0 uses the hint colour, rows already selected are
            // grey and disabled, and the others are black.
            SpinnerFakeModel curModel = getItem(position);
            TextView spinnerValue = new FontTextView(baseActivity);

            spinnerValue.setPadding((int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label));
            spinnerValue.setTextSize(15);
            spinnerValue.setGravity(Gravity.LEFT);
            spinnerValue.setText(curModel.getValue());

            if (position == 0) {
                spinnerValue.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                if (curModel.isSelected()) {
                    spinnerValue.setTextColor(Color.LTGRAY);
                    spinnerValue.setEnabled(false);
                } else {
                    spinnerValue.setTextColor(Color.BLACK);
                    spinnerValue.setEnabled(true);
                }
            }
            spinnerValue.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return spinnerValue;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The closed spinner shows the current item with a down arrow unless read-only;
            // position 0 uses the hint colour.
            SpinnerFakeModel curModel = getItem(position);
            TextView spinnerValue = new FontTextView(baseActivity);
            spinnerValue.setGravity(Gravity.LEFT);


            spinnerValue.setPadding((int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label));
            spinnerValue.setTextSize(15);
            if (!readOnly) {
                spinnerValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            }
            spinnerValue.setText(curModel.getValue());

            if (position == 0) {
                spinnerValue.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                spinnerValue.setTextColor(Color.BLACK);
            }
            return spinnerValue;
        }

        @Override
        public SpinnerFakeModel getItem(int i) {
            return this.spinnerFakeModels.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }
    }
}
