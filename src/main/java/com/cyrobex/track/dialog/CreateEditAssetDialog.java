/*
 * Runs a form for creating, editing or deleting a vehicle or a generic asset; ass_type picks the
 * fields, and a non-null Asset argument means edit mode. The constructor copies that Asset into
 * assetCreateRequest_temp. onCreate binds and themes the views, then fetchVehicleSpec gets spec
 * metadata from cache or network, after which initSpinnerData fills the spinners and
 * autoPopulateData selects the stored values. The done button runs createVehicleAsset, which
 * validates and calls process with 1 (create) or 2 (update). Each request code passed to process
 * returns to onResponse, which caches specs, opens the group picker, or dismisses and refreshes
 * the host activity.
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AddVehicleSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.api.listeners.OnGroupSelect;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.ColorPicker;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.manager.LocalePreferences;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.AssetCreateRequest;
import com.cyrobex.track.model.AssetGroupResponse;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Manufacturer;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.VehicleSpecMeta;
import com.cyrobex.track.model.VehicleSpecMetaResponse;
import com.cyrobex.track.model.WorkFlowAuthentication;
import com.cyrobex.track.response.AssetGroupListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.EmailOrMobileValidator;
import com.cyrobex.track.validators.PasswordValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Receives its own results: it passes itself as the APICallBack to TrackAPIManager, as the
 * OnGroupSelect to AssetGroupListDialog, and as the photo and location target to the host
 * activity's dialogs.
 */
public class CreateEditAssetDialog extends GenericDialog implements APICallBack, OnGroupSelect, OnAddPhoto, OnGetLocation, PermissionReceiver {

    private final SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Depth of the purchase-year list: initSpinnerYear offers the current year and the 50 years
     * before it, 51 entries after the placeholder.
     */
    private final Integer MAX_ASSET_LIFE_SUPPORT_YRS = 50;
    ImageView iv_profile_pic, iv_done, iv_delete;
    FragmentActivity baseActivity;
    /**
     * Tag key to the values that buildValueData shows as removable chips; a confirmed removal
     * edits this map directly.
     */
    Map<String, List<String>> tagValues;
    /**
     * Last place picked on the map. It is passed back to the map so the map opens there next time,
     * and it is null until a place is chosen.
     */
    GeoData geo;
    TextView tv_more, tv_color;
    FontTextView tv_dob, tv_doj, tv_spn_manager, tv_spn_fuel_type, tv_mileage;
    AutoValidationEditText et_vehicle_name, et_vehicle_no, et_address, et_mileage, et_email, et_password;
    RelativeLayout rl_asset_group, rl_camera, rl_manpower_status, rl_tracker_visibility;
    Spinner spn_year, spn_type, spn_manufacture, spn_model, spn_fuel_type, spn_emp_role, spn_emp_gender, spn_emp_bgrp, spn_shift, spn_emp_manager, spn_leave_profile;
    FontTextView tv_shift, tv_place_name, tv_asset_groups, tv_asset_group, tv_leave_profile;
    LocalePreferences localePreferences;
    CheckBox cb_auto_punch_out, cb_tracker, cb_tracker_visibility, cb_manpower;
    private ProgressBar pb_loader;
    private TrackApplication application;
    /**
     * Holds the picture state: key carries a newly picked image as the string from
     * Utils.bitMapToString, and value an already stored image that Picasso can load. clickRemove
     * and showImageDialog check key before value.
     */
    private KeyValue image;
    /**
     * Group chosen through the group picker; null until then, and only a non-null value is written
     * into update patches.
     */
    private String assetGroupId;
    /**
     * vehicleColor is the picked color as a #rrggbb string and is used for generic assets too;
     * while it is null, createVehicleAsset refuses to save. The employee fields hold spinner
     * choices.
     */
    private String vehicleColor,emp_role, emp_bgrp, emp_gender;
    private final int MIN_LENGTH = 6;
    /**
     * Last color from the picker as an ARGB int; -1 until a color is picked.
     */
    private int mPickedColor = -1;
    private Dialog addTagValueDialog;
    private Map<String, Map<WorkFlowAuthentication, KeyValue>> tagsDetailsFull = new HashMap<>();
    private Map<String, View> filterView;
    /**
     * Self reference handed to API calls and child dialogs as the callback; onResponse sets it to
     * null after dismissing the dialog.
     */
    private CreateEditAssetDialog dialog;
    private LinearLayout ll_op_emp, ll_op_veh, ll_add_tags_mandatory, ll_add_tags_optional, optional, ll_filter_view, ll_disable_manpower;
    private Asset asset;
    /**
     * assetCreateRequest is the request being built or sent. assetCreateRequest_temp is the
     * existing asset in edit mode and null when creating; the methods check whether it is null to
     * tell edit from create.
     */
    private AssetCreateRequest assetCreateRequest, assetCreateRequest_temp;
    private final static int MIN_LIST_SIZE = 1;
    private ScrollView sv_root;
    /**
     * Spec metadata holding the vehicle types with their manufacturers and models; null until
     * fetchVehicleSpec finds it in cache or onResponse receives it.
     */
    private VehicleSpecMetaResponse vehicleSpecMetaResponse = null;
    /**
     * These lists back the spinners directly and keep a placeholder at index 0. A spinner position
     * is therefore also the list index, and position 0 means nothing chosen.
     */
    private List<String> types = new ArrayList<>();
    private List<String> years = new ArrayList<>();
    private List<String> spn_list_manufacturers = new ArrayList<>();
    private List<String> spn_list_model = new ArrayList<>();
    private List<String> spn_list_role = new ArrayList<>();
    private List<String> spn_list_fuel = new ArrayList<>();
    private List<String> spn_list_bgrp = new ArrayList<>();
    /**
     * Reverse of the config fuel map, from shown label to config key. A config entry k1 to Label1
     * becomes Label1 to k1, so a spinner label can be turned back into the key that goes into the
     * request.
     */
    private Map<String, String> rMFuel = new HashMap<>();
    /**
     * Gender label to config key, plus the placeholder stored under a fixed key; insertion order
     * is kept.
     */
    private LinkedHashMap<String, String> empGender = new LinkedHashMap<>();
    /**
     * Field-to-value patches for updates: assetUpdate holds vehicle fields under plain keys, and
     * assetTypeUpdate holds generic asset fields under dotted paths such as
     * assetSpecification.type. process(2) picks one of the two by ass_type.
     */
    private Map<String, String> assetUpdate = new HashMap<>();
    private Map<String, Object> assetTypeUpdate = new HashMap<>();
    private Calendar newCalendar;
    private AddVehicleSpinnerAdapter spn_model_adapter, spn_manufacturer_adapter;
    private List<Manufacturer> manufacturerList = new ArrayList<>();
    /**
     * Picked dates as epoch milliseconds; 0 means unset and makes the picker open on today.
     */
    private long dob = 0, doj = 0;
    private List<AssetGroupResponse> assetGroupResponses = new ArrayList<>();
    private AssetGroupListDialog assetGroupListDialog;
    private static final String TEXT = "TEXT", LIST = "LIST", NUMBER = "NUMBER";
    private String ass_type;
    /**
     * 0 when creating, 1 when editing; fixed in the constructor and read by onCreate and
     * disableField.
     */
    private int type;
    /**
     * One-shot flags, set once the stored model or manufacturer has been selected in edit mode.
     * Later list refills triggered by the user therefore do not force the stored value back.
     */
    private boolean modelBuild;
    private boolean manufactureBuild;
    /**
     * Config key of the chosen fuel, or null while the placeholder is selected; copied into the
     * vehicle specification on save.
     */
    private String fuelType;

    /**
     * ass_type must be non-null, because onCreate and the save path compare it in both modes. An
     * Asset with ass_type exactly VEHICLE becomes a vehicle request; any other value becomes an
     * ASSET request.
     */
    public CreateEditAssetDialog(Context context, Asset ass,String ass_type) {
        super(context);
        // Keeps the soft keyboard closed when the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // The context must be a FragmentActivity or this cast throws. It supplies the application,
        // the resources and the support FragmentManager used for confirm dialogs.
        this.baseActivity = (FragmentActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.dialog = this;
        tagValues = new HashMap<>();
        tagValues.clear();
        tagsDetailsFull.clear();
        filterView = new HashMap<>();
        filterView.clear();
        // Starts with neither key nor value set, which the camera and image code read as no
        // picture.
        image = new KeyValue();
        if (ass != null) {
            // Vehicle edit copies identity, group and the full vehicle specification, including
            // year, mileage and fuel, so that autoPopulateData can preselect them.
            if(ass_type.equals("VEHICLE")) {
                    asset = ass;
                    assetCreateRequest = new AssetCreateRequest();
                    assetCreateRequest.setName(ass.getTitle());
                    assetCreateRequest.setId(ass.getId());
                    assetCreateRequest.setNumber(ass.getNumber());
                    assetCreateRequest.setAssetGroupId(ass.getGroupId());
                    assetCreateRequest.setType(AssetCreateRequest.AssetType.VEHICLE);

                // VehicleSpecification is an inner class, so a spare AssetCreateRequest is made
                // only to serve as its enclosing instance.
                AssetCreateRequest newObj = new AssetCreateRequest();
                AssetCreateRequest.VehicleSpecification vehicleSpecification = newObj.new VehicleSpecification();
                vehicleSpecification.setType(ass.getType());
                    vehicleSpecification.setColor(ass.getColor());
                    vehicleSpecification.setModel(ass.getModel());
                    vehicleSpecification.setManufacture(ass.getManufacture());
                    vehicleSpecification.setYear(ass.getPurchaseYear());
                vehicleSpecification.setMileage(ass.getMileage());
                vehicleSpecification.setFuelType(ass.getFuelType());
                assetCreateRequest.setSpecification(vehicleSpecification);
            }
            else
            {
                // Generic asset edit puts only type and color into the AssetSpecification.
                asset = ass;
                assetCreateRequest = new AssetCreateRequest();
                assetCreateRequest.setName(ass.getTitle());
                assetCreateRequest.setId(ass.getId());
                assetCreateRequest.setNumber(ass.getNumber());
                assetCreateRequest.setType(AssetCreateRequest.AssetType.ASSET);
                assetCreateRequest.setAssetGroupId(ass.getGroupId());
                AssetCreateRequest newObj = new AssetCreateRequest();
                AssetCreateRequest.AssetSpecification assetSpecification = newObj.new AssetSpecification();
                assetSpecification.setType(ass.getType());
                assetSpecification.setColor(ass.getColor());
                assetCreateRequest.setAssetSpecification(assetSpecification);


            }  }
        // Assigns the same reference, not a copy; both fields stay null in create mode.
        assetCreateRequest_temp = assetCreateRequest;
        this.ass_type=ass_type;

        /* if user want to edit existing asset */
        if (assetCreateRequest_temp == null)
            type = 0;
        else
            type = 1;

    }




    /**
     * Fills the form from the existing record and does nothing in create mode. It must run after
     * initSpinnerData, since it looks up positions in types, years and spn_list_fuel. Matching
     * ignores case, and a stored value missing from a list leaves that spinner on its placeholder.
     * The name must be non-null and stored colors must be strings Color.parseColor accepts, or the
     * call throws.
     */
    private void autoPopulateData() {
        if (assetCreateRequest_temp != null) {
            assetCreateRequest = assetCreateRequest_temp;
            et_vehicle_name.setText(assetCreateRequest_temp.getName());
            et_vehicle_name.setSelection(assetCreateRequest_temp.getName().length());
            et_vehicle_no.setText(assetCreateRequest_temp.getNumber());
            // The title comes from the original Asset, since the request keeps only the group id.
            if (assetCreateRequest_temp.getAssetGroupId() != null) {
                tv_asset_groups.setText(asset.getGroupT());
                tv_asset_groups.setTextColor(Color.BLACK);
            }
            if (ass_type.equalsIgnoreCase("VEHICLE")) {
                int index = 0;
                vehicleColor = assetCreateRequest_temp.getSpecification().getColor();
                tv_color.setBackgroundColor(Color.parseColor(assetCreateRequest_temp.getSpecification().getColor()));

                // A mileage of 0 is treated as unset and leaves the field blank.
                if (assetCreateRequest_temp.getSpecification().getMileage() != 0.0f)
                    et_mileage.setText("" + assetCreateRequest_temp.getSpecification().getMileage());

                // Because types has its placeholder at index 0, the loop index is the spinner
                // position: with types [placeholder, Car, Truck] and a stored type of truck, the
                // loop stops at 2. Selecting it fires the type listener, which loads the
                // manufacturers and, through setManufacturerData, preselects the stored one.
                for (String t : types) {
                    if (assetCreateRequest_temp.getSpecification().getType().equalsIgnoreCase(t)) {
                        spn_type.setSelection(index);
                        break;
                    }
                    index++;
                }

                index = 0;
                for (String t : years) {
                    // The stored year must be non-null here, or the comparison throws.
                    if (assetCreateRequest_temp.getSpecification().getYear().equalsIgnoreCase(t)) {
                        spn_year.setSelection(index);
                        break;
                    }
                    index++;
                }

                // The stored fuel may be either a config key or a label, so both are compared;
                // rMFuel.get(t) first turns label t into its key.
                if (assetCreateRequest_temp.getSpecification().getFuelType() != null) {
                    index = 0;
                    for (String t : spn_list_fuel) {
                        if (assetCreateRequest_temp.getSpecification().getFuelType().equalsIgnoreCase(rMFuel.get(t))
                                || t.equalsIgnoreCase(assetCreateRequest_temp.getSpecification().getFuelType())) {
                            spn_fuel_type.setSelection(index);
                            break;
                        }
                        index++;
                    }
                }
            }
            else
            {
                int index = 0;
                vehicleColor = assetCreateRequest_temp.getAssetSpecification().getColor();
                // Generic assets restore only color and type.
                tv_color.setBackgroundColor(Color.parseColor(assetCreateRequest_temp.getAssetSpecification().getColor()));


                for (String t : types) {
                    if (assetCreateRequest_temp.getAssetSpecification().getType().equalsIgnoreCase(t)) {
                        spn_type.setSelection(index);
                        break;
                    }
                    index++;
                }
            }
        }
    }

    /**
     * Redraws the chips for one tag key. It clears the layout, then adds one inflated item with a
     * remove icon per value, or a single centered placeholder text when the key has no values. A
     * removal asks for confirmation, removes the value from tagValues and calls this method again
     * so the layout matches the map.
     */
    final void buildValueData(final FlowLayout layout, final String key) {
        layout.removeAllViews();
        if (tagValues != null && !tagValues.isEmpty() && tagValues.get(key) != null && tagValues.get(key).size() > 0) {
            List<String> values = new ArrayList<>();
            // Loops over a copy, so the list in tagValues can change while chips from this pass
            // still exist.
            values.addAll(tagValues.get(key));
            for (final String value : values) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                ((TextView) view.findViewById(R.id.tv_geo_title)).setText(value);
                ImageView iv_remove_geo = (ImageView) view.findViewById(R.id.iv_remove_geo);
                layout.addView(view);
                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After confirmation, remove this value from the tag and redraw the list.
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // The key may have been dropped since the chip was drawn.
                                // List.remove drops the first equal value, so duplicate values go
                                // one per confirmed tap.
                                if (tagValues.get(key) != null)
                                    tagValues.get(key).remove(value);
                                buildValueData(layout, key);
                            }

                            @Override
                            public void onNo() {
                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " " + value, null)
                                .show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }
        } else {
            TextView view = new TextView(baseActivity);
            view.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_value)));
            view.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            view.setGravity(Gravity.CENTER);
            view.setPadding(10, 10, 10, 10);
            view.setTextSize(15);
            // 40 dp converted to pixels: at density 2.0 the placeholder is 80 px tall.
            view.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) (baseActivity.getResources().getDisplayMetrics().density * 40)));
            layout.addView(view);
        }
    }

    /**
     * Builds an ASSET request from the validated fields. In edit mode it reuses the stored id,
     * fills assetTypeUpdate with dotted field paths and sends an update through process(2). In
     * create mode it sends the full request through process(1). The group goes into the patch only
     * when one was chosen in this dialog.
     */
    private void createAssetData(String name, String assetType, String number, String color) {
        assetCreateRequest = new AssetCreateRequest();
        assetCreateRequest.setName(name);
        assetCreateRequest.setNumber(number);
        assetCreateRequest.setType(AssetCreateRequest.AssetType.ASSET);
        assetCreateRequest.setAssetGroupId(assetGroupId);
        // Spare outer instance needed to construct the inner AssetSpecification class.
        AssetCreateRequest newObj = new AssetCreateRequest();
        AssetCreateRequest.AssetSpecification assetSpecification = newObj.new AssetSpecification();
        assetSpecification.setType(assetType);
        assetSpecification.setColor(color);
        if (assetCreateRequest_temp != null)
            assetCreateRequest.setId(assetCreateRequest_temp.getId());
        assetCreateRequest.setAssetSpecification(assetSpecification);

        if (assetCreateRequest_temp != null) {
            assetTypeUpdate.put("assetSpecification.type", assetSpecification.getType());
            assetTypeUpdate.put("assetSpecification.color", assetSpecification.getColor());
            assetTypeUpdate.put("number", number);
            assetTypeUpdate.put("name", name);
            if (assetGroupId != null)
                assetTypeUpdate.put("assetGroupId", assetGroupId);
            process(2);
        } else
            process(1);
    }

    /**
     * Vehicle counterpart of createAssetData. It builds a VEHICLE request with year, model,
     * manufacturer and fuelType, and in edit mode also a flat assetUpdate patch of strings.
     * Non-empty mileage text must parse as a float, or Float.valueOf throws.
     */
    private void createVehicle(String name, String vehicleType, String manufacture, String model, String year, String number, String color) {
        assetCreateRequest = new AssetCreateRequest();
        assetCreateRequest.setName(name);
        assetCreateRequest.setNumber(number);
        assetCreateRequest.setType(AssetCreateRequest.AssetType.VEHICLE);
        assetCreateRequest.setAssetGroupId(assetGroupId);
        AssetCreateRequest newObj = new AssetCreateRequest();
        AssetCreateRequest.VehicleSpecification vehicleSpecification = newObj.new VehicleSpecification();
        vehicleSpecification.setType(vehicleType);
        vehicleSpecification.setYear(year);
        vehicleSpecification.setColor(color);
        vehicleSpecification.setModel(model);
        vehicleSpecification.setManufacture(manufacture);
        vehicleSpecification.setFuelType(fuelType);
        if (assetCreateRequest_temp != null)
            assetCreateRequest.setId(assetCreateRequest_temp.getId());
        // Blank mileage text sets nothing on the specification, and the patch below also leaves
        // out a mileage of 0.
        if (!et_mileage.getText().toString().isEmpty())
            vehicleSpecification.setMileage(Float.valueOf(et_mileage.getText().toString()));
        assetCreateRequest.setSpecification(vehicleSpecification);

        if (assetCreateRequest_temp != null) {
            assetUpdate.put("manufacture", vehicleSpecification.getManufacture());
            assetUpdate.put("number", number);
            assetUpdate.put("name", name);
            assetUpdate.put("model", vehicleSpecification.getModel());
            assetUpdate.put("type", vehicleSpecification.getType());
            assetUpdate.put("year", vehicleSpecification.getYear());
            assetUpdate.put("color", vehicleSpecification.getColor());
            // Optional fields are added only when set. Mileage is sent as text, so 12.5f becomes
            // the string 12.5.
            if (vehicleSpecification.getFuelType() != null)
                assetUpdate.put("fuelType", vehicleSpecification.getFuelType());
            if (vehicleSpecification.getMileage() != 0.0f)
                assetUpdate.put("mileage", "" + vehicleSpecification.getMileage());
            // The group id is read back from the request built above, which took it from the
            // picker choice in this dialog.
            if (assetCreateRequest.getAssetGroupId() != null)
                assetUpdate.put("assetGroupId", "" + assetCreateRequest.getAssetGroupId());
            process(2);
        } else
            process(1);
    }

    /**
     * Validates the form in a fixed order and stops at the first failure with a toast. Vehicles
     * need name, number, purchase year, type, manufacturer, model and color; generic assets need
     * name, number, type and color. Fuel and mileage are optional. A spinner at position 0 is
     * still on its placeholder and counts as unset.
     */
    private void createVehicleAsset() {
        if (ass_type.equalsIgnoreCase("VEHICLE")) {
            // The selected positions later index types, years and the manufacturer and model lists
            // directly, since those lists back the spinner adapters.
            if (et_vehicle_name.getText().toString().isEmpty())
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_veh_name)), 0);
            else if (et_vehicle_no.getText().toString().isEmpty())
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_veh_no)), 0);
            else if (spn_year == null || spn_year.getSelectedItemPosition() == 0)
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_purchs_yr_le)), 0);
            else if (spn_type == null || spn_type.getSelectedItemPosition() == 0)
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_veh_type)), 0);
            else if (spn_manufacture == null || spn_manufacture.getSelectedItemPosition() == 0)
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_veh_manu)), 0);
            else if (spn_model == null || spn_model.getSelectedItemPosition() == 0)
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_veh_model)), 0);
            else if (vehicleColor == null)
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.vehicle_color)), 0);
            else
                createVehicle(et_vehicle_name.getText().toString().trim(),
                        types.get(spn_type.getSelectedItemPosition()),
                        spn_list_manufacturers.get(spn_manufacture.getSelectedItemPosition()),
                        spn_list_model.get(spn_model.getSelectedItemPosition()),
                        years.get(spn_year.getSelectedItemPosition()),
                        et_vehicle_no.getText().toString().trim(), vehicleColor);
        } else {
            // Generic assets skip the year, manufacturer and model checks because those spinners
            // are hidden in that mode.
            if (et_vehicle_name.getText().toString().isEmpty())
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_ast_name)), 0);
            else if (et_vehicle_no.getText().toString().isEmpty())
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_ast_no)), 0);
            else if (spn_type == null || spn_type.getSelectedItemPosition() == 0)
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_ast_type)), 0);
            else if (vehicleColor == null)
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.ast_color)), 0);
            else
                createAssetData(et_vehicle_name.getText().toString().trim(),
                        types.get(spn_type.getSelectedItemPosition()),
                        et_vehicle_no.getText().toString().trim(), vehicleColor);
        }
    }



    /**
     * Read-only mode for users without the update permission. It disables the inputs, hides the
     * camera, and sets done and delete visibility from the user's permissions.
     */
    private void disableField() {

        // Create mode keeps done visible; edit mode ties done to the update permission.
        if(type==0)
            iv_done.setVisibility(View.VISIBLE);
        else
            iv_done.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_update)));
        iv_delete.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_delete)));
        et_vehicle_name.setEnabled(false);
        et_vehicle_no.setEnabled(false);

        spn_year.setEnabled(false);
        spn_emp_gender.setEnabled(false);
        spn_emp_bgrp.setEnabled(false);
        spn_type.setEnabled(false);
        spn_manufacture.setEnabled(false);
        spn_model.setEnabled(false);
        tv_color.setEnabled(false);
        tv_dob.setEnabled(false);
        tv_doj.setEnabled(false);
        et_email.setEnabled(false);
        et_password.setEnabled(false);
        et_address.setEnabled(false);
        cb_tracker.setEnabled(false);
        cb_tracker_visibility.setEnabled(false);
        cb_auto_punch_out.setEnabled(false);

        spn_fuel_type.setEnabled(false);

        et_mileage.setEnabled(false);

        rl_asset_group.setEnabled(false);
        rl_camera.setEnabled(false);
        rl_camera.setVisibility(View.GONE);
        spn_emp_manager.setEnabled(false);
    }

    /**
     * Looks the spec metadata up in LocalePreferences under the configured vehicle/specs URL. On a
     * miss it requests the metadata with process(0), and onResponse then runs initSpinnerData and
     * autoPopulateData; on a hit it runs them at once. Generic assets take this path too, since
     * initSpinnerData fills the type list only when the metadata is present.
     */
    private void fetchVehicleSpec() {
        localePreferences = new LocalePreferences(baseActivity);

        vehicleSpecMetaResponse = localePreferences.getVehicleSpec((application.getConfig().getUrls()
                .get("vehicle/specs")).getUrl());

        if (vehicleSpecMetaResponse == null) {
            process(0);
            Log.e("API call for spec","api");
        } else {
            initSpinnerData();
            autoPopulateData();
            Log.e("API call for spec","cache");
        }

    }

    /**
     * Shows the asset group row when the account has the asset group feature and hides it
     * otherwise. For generic assets it also shows the optional section with the vehicle-only fuel
     * and mileage fields hidden. onCreate calls it last, so these visibilities override the ones
     * set there.
     */
    private void groupView() {
        if(application.getCurrentUser().getAccount().getFeatures().isAssetGroup())
        {
            if(ass_type.equalsIgnoreCase("VEHICLE")) {
                rl_asset_group.setVisibility(View.VISIBLE);
                tv_asset_group.setVisibility(View.VISIBLE);
            }
            else
            {
                if(application.getCurrentUser().getAccount().getFeatures().isAssetGroup())
                {
                    optional.setVisibility(View.VISIBLE);
                    spn_fuel_type.setVisibility(View.GONE);
                    tv_spn_fuel_type.setVisibility(View.GONE);
                    et_mileage.setVisibility(View.GONE);
                    tv_mileage.setVisibility(View.GONE);

                }
                else
                    optional.setVisibility(View.GONE);


                rl_asset_group.setVisibility(View.VISIBLE);
                tv_asset_group.setVisibility(View.VISIBLE);
            }
        }
        else {
            rl_asset_group.setVisibility(View.GONE);
            tv_asset_group.setVisibility(View.GONE);
        }
    }



    /**
     * Fills the blood group spinner from config after a placeholder. The chosen label, placeholder
     * included, is stored in emp_bgrp.
     */
    private void initBloodGroupSpinner() {
        spn_list_bgrp.add(0, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_blood_group)));
        spn_list_bgrp.addAll(application.getConfig().getCustomer().getBloodgrp());
        AddVehicleSpinnerAdapter spn_gender_adapter = new AddVehicleSpinnerAdapter(spn_list_bgrp, baseActivity);
        spn_emp_bgrp.setAdapter(spn_gender_adapter);
        spn_emp_bgrp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                emp_bgrp = item;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * Builds the gender spinner from the config map of key to label. empGender maps each label
     * back to its key, so a selection yields the key. The placeholder is stored under the fixed
     * key emp_gender rather than under its label, so selecting it normally gives null. Two config
     * keys with the same label collapse to one mapping.
     */
    private void initGenderSpinner() {
        Map<String, String> gender = application.getConfig().getCustomer().getGender();
        Iterator it = gender.entrySet().iterator();
        List<String> temp = new ArrayList<String>();
        temp.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_gender)));
        empGender.clear();
        empGender.put("emp_gender", Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_gender)));

        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            empGender.put("" + pair.getValue(), "" + pair.getKey());
            temp.add("" + pair.getValue());
        }

        AddVehicleSpinnerAdapter spn_gender_adapter = new AddVehicleSpinnerAdapter(temp, baseActivity);
        spn_emp_gender.setAdapter(spn_gender_adapter);
        spn_emp_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                if (empGender.get(item) != null)
                    emp_gender = empGender.get(item);
                else
                    emp_gender = null;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Fills types after its placeholder, only when the metadata exists: spec metadata types for
     * vehicles, config asset type names otherwise. types is appended to and not cleared, so a
     * second call would list each type twice. It always goes on to build the remaining spinners
     * through initSpinnerType.
     */
    private void initSpinnerData() {
        if (vehicleSpecMetaResponse != null) {
            this.types.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.type)));
            if(ass_type.equalsIgnoreCase("VEHICLE")) {
                for (VehicleSpecMeta vsm : vehicleSpecMetaResponse.getData()) {
                    this.types.add(vsm.getType());
                }
            }
            else
            {
                Set<String> address = application.getConfig().getCustomer().getAssetTypes().keySet();
                Iterator<String> it1 = address.iterator();
                while (it1.hasNext()) {
                    this.types.add(it1.next());
                }
            }

        }
        initSpinnerType();
    }

    /**
     * Binds each adapter to the list object itself, so a later clear-and-refill plus
     * notifyDataSetChanged updates the spinner in place. Replacing a list instead would leave its
     * adapter on the old one. It then wires the cascade: a type selection loads manufacturers, and
     * a manufacturer selection loads models.
     */
    private void initSpinnerType() {
        AddVehicleSpinnerAdapter spn_type_adapter = new AddVehicleSpinnerAdapter(types, baseActivity);
        spn_type.setAdapter(spn_type_adapter);

        spn_list_manufacturers.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.manufacture)));
        spn_list_model.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.model)));

        spn_manufacturer_adapter = new AddVehicleSpinnerAdapter(spn_list_manufacturers, baseActivity);
        spn_manufacture.setAdapter(spn_manufacturer_adapter);

        spn_model_adapter = new AddVehicleSpinnerAdapter(spn_list_model, baseActivity);
        spn_model.setAdapter(spn_model_adapter);


        // Resets manufacturer and model, then loads the manufacturers of the matching spec type.
        // The placeholder and generic asset types match no spec entry and leave the manufacturer
        // list as it was.
        spn_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();

                spn_manufacture.setSelection(0);
                spn_model.setSelection(0);

                for (VehicleSpecMeta vsm : vehicleSpecMetaResponse.getData()) {
                    if (vsm.getType().equals(item)) {
                        setModelData(new ArrayList<String>());    // to empty model spinner
                        if (vsm.getManufacturerList() != null) {
                            // manufacturerList is kept as a field because the manufacturer
                            // listener looks names up in it to find their models.
                            if (manufacturerList != null)
                                manufacturerList.clear();

                            manufacturerList.addAll(vsm.getManufacturerList());
                            setManufacturerData(manufacturerList);
                        } else
                            setManufacturerData(vsm.getManufacturerList());    //to empty manufacturer spinner as list is null
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Empties the models first, so the placeholder or a manufacturer without models leaves
        // only the model placeholder. Otherwise it loads the models of the first matching
        // manufacturer that has a models list.
        spn_manufacture.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                spn_model.setSelection(0);
                setModelData(new ArrayList<String>());    // to empty model spinner
                for (Manufacturer manu : manufacturerList) {
                    if (item.equals(manu.getName())) {
                        if (manu.getModels() != null) {
                            setModelData(manu.getModels());
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Fuel options come from config, not from the spec metadata. rMFuel is filled alongside so
        // that labels map back to keys.
        Map<String, String> fuel = application.getConfig().getCustomer().getFuel();
        Iterator it1 = fuel.entrySet().iterator();
        // A fresh list replaces spn_list_fuel. autoPopulateData runs after this and reads the new
        // list.
        spn_list_fuel = new ArrayList<>();

        spn_list_fuel.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.fuel_type)));
        while (it1.hasNext()) {
            Map.Entry pair = (Map.Entry) it1.next();
            rMFuel.put("" + pair.getValue(), "" + pair.getKey());
            spn_list_fuel.add("" + pair.getValue());
        }

        AddVehicleSpinnerAdapter spn_fuel_adapter = new AddVehicleSpinnerAdapter(spn_list_fuel, baseActivity);
        spn_fuel_type.setAdapter(spn_fuel_adapter);
        spn_fuel_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                // The placeholder label has no rMFuel entry, so choosing it clears fuelType.
                if (rMFuel.get(item) != null)
                    fuelType = rMFuel.get(item);
                else
                    fuelType = null;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        initSpinnerYear();
    }

    /**
     * Rebuilds the year list from scratch. With current year Y it holds the placeholder, then Y,
     * Y-1 and so on down to Y-50: 52 entries in total, newest first.
     */
    private void initSpinnerYear() {
        years.clear();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        years.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.purchase_year)));

        for (int i = currentYear; i >= currentYear - MAX_ASSET_LIFE_SUPPORT_YRS; i--) {
            years.add(i + "");
        }

        AddVehicleSpinnerAdapter spn_year_adapter = new AddVehicleSpinnerAdapter(years, baseActivity);
        spn_year.setAdapter(spn_year_adapter);
    }

    /**
     * Opens a date picker for the birth date, starting at the stored date or today. The chosen day
     * keeps the current time of day, since the calendar starts from now and only year, month and
     * day are set. Dates later than one second before now cannot be picked. The label shows the
     * date as yyyy-MM-dd in US locale.
     */
    private void selectDob() {
        final SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        newCalendar = Calendar.getInstance();
        if (dob != 0)
            newCalendar.setTimeInMillis(dob);
        DatePickerDialog dpd = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                newCalendar = Calendar.getInstance();
                // The month is zero-based, as both DatePicker and Calendar use it.
                newCalendar.set(year, monthOfYear, dayOfMonth);
                tv_dob.setText(myFormat.format(newCalendar.getTime()));
                tv_dob.setTextColor(Color.BLACK);
                dob = newCalendar.getTimeInMillis();
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        dpd.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        dpd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dpd.setTitle("");
        dpd.show();
    }

    /**
     * Works like selectDob for the joining date, except that no maximum date is set, so future
     * dates can be picked.
     */
    private void selectDoj() {
        final SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        newCalendar = Calendar.getInstance();
        if (doj != 0)
            newCalendar.setTimeInMillis(doj);
        DatePickerDialog dpd = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                newCalendar = Calendar.getInstance();
                newCalendar.set(year, monthOfYear, dayOfMonth);
                tv_doj.setText(myFormat.format(newCalendar.getTime()));
                tv_doj.setTextColor(Color.BLACK);
                doj = newCalendar.getTimeInMillis();
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        dpd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dpd.setTitle("");
        dpd.show();
    }

    /**
     * Refills the shared manufacturer list in place: placeholder first, then the names, or the
     * placeholder alone for a null list. In edit mode, the first time the stored manufacturer
     * appears (exact, case-sensitive match) it is selected and manufactureBuild is set. That
     * selection fires the manufacturer listener, which loads the models. Until a match is found
     * the flag stays false, so a later refill can still match.
     */
    private void setManufacturerData(List<Manufacturer> manufacturerList) {
        spn_list_manufacturers.clear();
        spn_list_manufacturers.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.manufacture)));
        if (manufacturerList != null) {
            for (Manufacturer manufacturer : manufacturerList) {
                spn_list_manufacturers.add(manufacturer.getName());
            }
        }
        spn_manufacturer_adapter.notifyDataSetChanged();

        if (assetCreateRequest_temp != null && manufactureBuild == false) {
            int i = spn_list_manufacturers.indexOf(assetCreateRequest_temp.getSpecification().getManufacture());
            if (i != -1) {
                manufactureBuild = true;
                spn_manufacture.setSelection(i);
            }
        }
    }

    /**
     * Refills the model list in place; models must be non-null. The one-time preselection of the
     * stored model is posted to run 200 ms later rather than at once. This gives the spinner time
     * to handle the list change and the reset to position 0 made by the calling listener.
     */
    private void setModelData(List<String> models) {
        spn_list_model.clear();
        spn_list_model.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.model)));
        if (models.size() != 0) {
            spn_list_model.addAll(models);
        }
        spn_model_adapter.notifyDataSetChanged();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (assetCreateRequest_temp != null && modelBuild == false) {
                    int i = spn_list_model.indexOf(assetCreateRequest_temp.getSpecification().getModel());
                    if (i != -1) {
                        modelBuild = true;
                        spn_model.setSelection(i);
                    }
                }
            }
        }, 200);
    }


    /**
     * Dismisses any earlier group picker first so at most one is open, then opens a new one with
     * this dialog as its OnGroupSelect and id as the current choice.
     */
    private void showGroupListDialog( List<AssetGroupResponse> assetGroups ,  String id) {
        if (assetGroupListDialog != null) {
            assetGroupListDialog.dismiss();
            assetGroupListDialog = null;
        }

        assetGroupListDialog = new AssetGroupListDialog(baseActivity, assetGroups, this,id);
        assetGroupListDialog.show();
    }

    /**
     * Opens ImageViewer with the newly picked image when there is one, or else with the stored
     * one; it does nothing when neither is set.
     */
    private void showImageDialog() {
        if (image != null && (image.getKey() != null || image.getValue() != null)) {

            Intent i = new Intent(baseActivity, ImageViewer.class);
            if (image.getKey() != null)
                i.putExtra("bitmapData", image.getKey());
            else if (image.getValue() != null)
                i.putExtra("data", image.getValue());

            baseActivity.startActivity(i);
        }
        }

        /**
         * Collapsed-state style of the toggle: the localized more text, underlined in blue.
         */
        private void stringUnderline(){
        SpannableString content = new SpannableString(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.more)));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tv_more.setText(content);
            tv_more.setTextColor(Color.BLUE);
        }


    /**
     * Order matters here. Views are bound and given their modes first, fetchVehicleSpec runs only
     * after the spinners exist, and groupView runs last so its visibility choices win.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.add_vehicle_dialog);

        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        tv_shift = (FontTextView) findViewById(R.id.tv_shift);
        ll_filter_view = (LinearLayout) findViewById(R.id.ll_filter_view);
        tv_leave_profile = (FontTextView) findViewById(R.id.tv_leave_profile);
        RelativeLayout rl_auto_punch_out = (RelativeLayout) findViewById(R.id.rl_auto_punch_out);
        ll_add_tags_mandatory = (LinearLayout) findViewById(R.id.ll_add_tags_mandatory);
        ll_add_tags_optional = (LinearLayout) findViewById(R.id.ll_add_tags_optional);
        ll_op_emp = (LinearLayout) findViewById(R.id.ll_op_emp);
        ll_op_veh = (LinearLayout) findViewById(R.id.ll_op_veh);
        rl_asset_group = (RelativeLayout) findViewById(R.id.rl_asset_group);
        tv_asset_groups = (FontTextView) findViewById(R.id.tv_asset_groups);
        RelativeLayout rl_tracker = (RelativeLayout) findViewById(R.id.rl_tracker);
        ImageView iv_camera_bg = (ImageView) findViewById(R.id.iv_camera_bg);
        ((ImageView) findViewById(R.id.iv_camera)).setColorFilter(Color.parseColor("#ffffff"));
        rl_tracker_visibility = (RelativeLayout) findViewById(R.id.rl_tracker_visibility);
        cb_auto_punch_out = (CheckBox) findViewById(R.id.cb_auto_punch_out);
        View rl_tracker_parent = findViewById(R.id.rl_tracker_parent);
        TextView tv_spn_year = (FontTextView) findViewById(R.id.tv_spn_year);
        cb_tracker_visibility = (CheckBox) findViewById(R.id.cb_tracker_visibility);
        TextView tv_spn_manufacture = (FontTextView) findViewById(R.id.tv_spn_manufacture);
        TextView tv_model = (FontTextView) findViewById(R.id.tv_model);
        tv_spn_fuel_type = (FontTextView) findViewById(R.id.tv_spn_fuel_type);
        tv_mileage = (FontTextView) findViewById(R.id.tv_mileage);
        tv_asset_group = (FontTextView) findViewById(R.id.tv_asset_group);
        TextView tv_title_name = (FontTextView) findViewById(R.id.tv_title_name);
        TextView tv_vehicle_no = (FontTextView) findViewById(R.id.tv_vehicle_no);
        sv_root = (ScrollView) findViewById(R.id.sv_root);
        tv_place_name = (FontTextView) findViewById(R.id.tv_place_name);
        sv_root.setBackgroundColor(TrackApplication.background);
        et_vehicle_name = (AutoValidationEditText) findViewById(R.id.et_vehicle_name);
        et_vehicle_no = (AutoValidationEditText) findViewById(R.id.et_vehicle_no);
        iv_profile_pic = (ImageView) findViewById(R.id.iv_profile_pic);
        ImageView iv_boarder = (ImageView) findViewById(R.id.iv_boarder);
        et_mileage = (AutoValidationEditText) findViewById(R.id.et_mileage);

        FontTextView tv_color_heading = (FontTextView) findViewById(R.id.tv_color_heading);
        et_email = (AutoValidationEditText) findViewById(R.id.et_email);
        et_email.setCustomValidator(new EmailOrMobileValidator());
        et_address = (AutoValidationEditText) findViewById(R.id.et_address);
        rl_camera = (RelativeLayout) findViewById(R.id.rl_camera);
        et_password = (AutoValidationEditText) findViewById(R.id.et_password);
        et_password.setCustomValidator(new PasswordValidator());
        View header_layout = (View) findViewById(R.id.header_layout);
        spn_type = (Spinner) findViewById(R.id.spn_type);
        spn_emp_role = (Spinner) findViewById(R.id.spn_emp_role);

        spn_emp_gender = (Spinner) findViewById(R.id.spn_emp_gender);
        spn_emp_bgrp = (Spinner) findViewById(R.id.spn_emp_bgrp);
        tv_dob = (FontTextView) findViewById(R.id.tv_dob);
        tv_doj = (FontTextView) findViewById(R.id.tv_doj);
        spn_year = (Spinner) findViewById(R.id.spn_year);
        FontTextView tv_place_heading = (FontTextView) findViewById(R.id.tv_place_heading);
        RelativeLayout rl_place = (RelativeLayout) findViewById(R.id.rl_place);
        spn_manufacture = (Spinner) findViewById(R.id.spn_manufacture);
        spn_model = (Spinner) findViewById(R.id.spn_model);
        spn_fuel_type = (Spinner) findViewById(R.id.spn_fuel_type);
        iv_done = (ImageView) findViewById(R.id.iv_done);
        tv_spn_manager = (FontTextView) findViewById(R.id.tv_spn_manager);
        spn_emp_manager = (Spinner) findViewById(R.id.spn_emp_manager);
        tv_color = (TextView) findViewById(R.id.tv_color);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        cb_tracker = (CheckBox) findViewById(R.id.cb_tracker);
        ll_disable_manpower = (LinearLayout) findViewById(R.id.ll_disable_manpower);
        rl_manpower_status = (RelativeLayout) findViewById(R.id.rl_manpower_status);
        cb_manpower = (CheckBox) findViewById(R.id.cb_manpower);
        spn_shift = (Spinner) findViewById(R.id.spn_shift);
        spn_leave_profile = (Spinner) findViewById(R.id.spn_leave_profile);
        LinearLayout ll_shift_leave = (LinearLayout) findViewById(R.id.ll_shift_leave);

        // Edit mode: done and delete follow the user's permissions. Delete asks for confirmation,
        // shows progress, then sends process(4). Without the update permission the form becomes
        // read-only.
        if (type == 1) {
            iv_delete.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_delete)));
            iv_done.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_update)));
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                            process(4);
                        }

                        @Override
                        public void onNo() {
                        }
                    }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_delete)), null).show(baseActivity.getSupportFragmentManager(),
                            Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                }
            });
            if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_update)) == View.GONE)
                disableField();
        } else {
            iv_delete.setVisibility(View.GONE);
            iv_done.setVisibility(View.VISIBLE);
        }

        TextView title = (TextView) findViewById(R.id.title);
        // Themes the inputs with the configured header background color when the UI bg flag is
        // set, and with the slider color otherwise. Config color strings must be valid for
        // Color.parseColor.
        if (application.getConfig().getUi().isBg()) {
            tv_dob.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_doj.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_emp_role.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_emp_manager.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_place.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_emp_gender.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_emp_bgrp.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_year.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_manufacture.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_model.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_fuel_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_vehicle_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_password.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_email.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_address.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_vehicle_no.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_mileage.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_color.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_camera_bg.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_boarder.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            findViewById(R.id.view_boarder).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));

            rl_tracker.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_tracker_visibility.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_auto_punch_out.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_asset_group.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_manpower_status.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_leave_profile.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_shift.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));

        } else {
            tv_dob.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_doj.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_emp_role.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_emp_manager.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_emp_gender.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_emp_bgrp.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_year.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_place.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_manufacture.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_model.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_fuel_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_vehicle_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_email.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_address.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_camera_bg.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_password.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_vehicle_no.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_mileage.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_color.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            findViewById(R.id.view_boarder).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

            rl_tracker.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_tracker_visibility.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_boarder.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_auto_punch_out.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));

            rl_asset_group.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_manpower_status.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_leave_profile.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_shift.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));

        }
        ((ImageView) findViewById(R.id.btnHome)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_done)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_delete)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));



        // Opens the map only when confirmLocEnable allows it; the chosen place comes back through
        // getLocationAddress.
        rl_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmLocEnable()) {
                    if (baseActivity instanceof AssetDetailActivity)
                        ((AssetDetailActivity) baseActivity).showOnLocMap(geo, dialog, null);
                    else if (baseActivity instanceof BaseActivity)
                        ((BaseActivity) baseActivity).showOnLocMap(geo, dialog, null);
                }
            }
        });

        // Saving goes through validation first; nothing is sent until the required fields are set.
        findViewById(R.id.iv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createVehicleAsset();
            }
        });


        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);


        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        tv_more = (TextView) findViewById(R.id.tv_more);

        stringUnderline();

        optional = (LinearLayout) findViewById(R.id.optional);


        // Applies the same toggle a tap on tv_more would, based on the starting visibility of
        // optional in the layout.
        if (optional.getVisibility() == View.VISIBLE) {
           stringUnderline();
            Utils.collapseText(optional);
        } else {
            tv_more.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.hide)));
            tv_more.setTextColor(Color.BLACK);
            Utils.expandText(optional);
        }



        // Vehicle mode shows manufacturer, model, year and the expand toggle, and hides the
        // tracker and filter sections.
        if(ass_type.equalsIgnoreCase("VEHICLE")) {
            ll_filter_view.setVisibility(View.GONE);
            spn_manufacture.setVisibility(View.VISIBLE);
            tv_spn_manufacture.setVisibility(View.VISIBLE);
            spn_model.setVisibility(View.VISIBLE);
            tv_model.setVisibility(View.VISIBLE);
            tv_more.setVisibility(View.VISIBLE);
            optional.setVisibility(View.VISIBLE);
            ll_op_veh.setVisibility(View.VISIBLE);
            ll_op_emp.setVisibility(View.GONE);
            spn_year.setVisibility(View.VISIBLE);
            tv_spn_year.setVisibility(View.VISIBLE);
            rl_tracker_parent.setVisibility(View.GONE);
            et_vehicle_name.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.vehicle_name)));
            et_vehicle_no.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.vehicle_no)));
            tv_title_name.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.vehicle_name)));
            tv_vehicle_no.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.vehicle_no)));
            // The title wording depends on create versus edit.
            if(type==0)
                title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_vehicle)));
            else
                title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.up_vehicle)));
            ll_shift_leave.setVisibility(View.GONE);

        }
        else
            {


                // Generic asset mode hides the vehicle-only fields and the toggle but keeps
                // optional shown; groupView later decides which of its fields stay.
                ll_filter_view.setVisibility(View.GONE);
                ll_shift_leave.setVisibility(View.GONE);
                spn_manufacture.setVisibility(View.GONE);

                 rl_tracker.setVisibility(View.GONE);
                rl_tracker_visibility.setVisibility(View.GONE);
                rl_auto_punch_out.setVisibility(View.GONE);
                tv_spn_manufacture.setVisibility(View.GONE);
                spn_model.setVisibility(View.GONE);
                tv_model.setVisibility(View.GONE);
                tv_more.setVisibility(View.GONE);
                spn_year.setVisibility(View.GONE);
                tv_spn_year.setVisibility(View.GONE);
                optional.setVisibility(View.VISIBLE);




                et_vehicle_name.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.name)));
                et_vehicle_no.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.identifier)));
                tv_title_name.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.name)));
                tv_vehicle_no.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.identifier)));

                if(type==0)
                    title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_ass)));
                else
                    title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.up_ass)));

            }


        // Toggles the optional section. The label reads hide while the section is open and shows
        // the underlined more while it is closed.
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optional.getVisibility() == View.VISIBLE) {
                   stringUnderline();
                    Utils.collapseText(optional);
                } else {
                    tv_more.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.hide)));
                    tv_more.setTextColor(Color.BLACK);
                    Utils.expandText(optional);
                }
            }
        });


        // Shows the color grid in an AlertDialog; the grid items are ARGB Integers.
        tv_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GridView gridView = (GridView) ColorPicker.getColorPicker(baseActivity);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(baseActivity);
                builder1.setView(gridView);
                final AlertDialog alertDialog = builder1.create();
                alertDialog.show();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mPickedColor = (Integer) parent.getItemAtPosition(position);
                        tv_color.setBackgroundColor(mPickedColor);
                        // Drops the alpha byte from the hex form: 0xFF3366CC gives ff3366cc, which
                        // is stored as #3366cc.
                        vehicleColor = "#" + Integer.toHexString(mPickedColor).substring(2);
                        alertDialog.dismiss();
                    }
                });
            }
        });

        // Loads the spec data, then fills and preselects the spinners.
        fetchVehicleSpec();

        // A touch on a manufacturer spinner that holds only its placeholder shows the err_vh_type
        // message. Returning false lets the spinner still handle the touch.
        spn_manufacture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (spn_list_manufacturers.size() <= 1)
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.err_vh_type)), 0);
                return false;
            }
        });

        spn_model.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (spn_list_model.size() <= 1)
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.err_vh_manu)), 0);
                return false;
            }
        });

        // Opens the host's photo dialog with true as the first argument when an image is present
        // (picked or stored), and false otherwise. This dialog receives the results through its
        // OnAddPhoto methods.
        rl_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (image != null && (image.getValue() != null | image.getKey() != null)) {

                    if (baseActivity instanceof BaseActivity)
                        ((BaseActivity) baseActivity).showAddPhotoDialog(true, true, dialog);
                    else if (baseActivity instanceof AssetDetailActivity)
                        ((AssetDetailActivity) baseActivity).showAddPhotoDialog(true, true, dialog);
                } else {
                    if (baseActivity instanceof BaseActivity)
                        ((BaseActivity) baseActivity).showAddPhotoDialog(false, true, dialog);
                    else if (baseActivity instanceof AssetDetailActivity)
                        ((AssetDetailActivity) baseActivity).showAddPhotoDialog(false, true, dialog);
                }
            }
        });


        // Remembers the group currently marked in the last fetched list, then fetches the list
        // again. onResponse case 3 resets the marks and opens the picker.
        rl_asset_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(assetGroupResponses!=null && assetGroupResponses.size()>0)
                {
                    for(AssetGroupResponse arg : assetGroupResponses)
                    {
                        if( arg.isSelection())
                        {
                            assetGroupId=arg.getId();
                            break;
                        }
                    }
                }
                process(3);
            }
        });
        groupView();


    }

    /**
     * Returns true only when Utils.getLocationMode gives something other than -1, off or battery
     * saving. For -1 it registers this dialog on the host so onPermissionReceived gets the result,
     * then requests fine location with request code 1. Off and battery saving show a prompt
     * instead. All three of these cases return false.
     */
    private boolean confirmLocEnable() {
        int locationMode = Utils.getLocationMode(baseActivity);

        if (locationMode == -1) {
            if (baseActivity instanceof AssetDetailActivity)
                ((AssetDetailActivity) baseActivity).permissionReceived = this;
            else if (baseActivity instanceof BaseActivity)
                ((BaseActivity) baseActivity).permissionReceived = this;
            ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else if (locationMode == Settings.Secure.LOCATION_MODE_OFF)
            Utils.buildMapNoGps(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.location_disabled)), baseActivity);
        else if (locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING)
            Utils.buildMapNoGps(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.GPS_battery_mode)), baseActivity);
        else
            return true;

        return false;
    }

    /**
     * Resumes opening the map after a permission result for request code 1, checking the location
     * mode again first.
     */
    @Override
    public void onPermissionReceived(int requestCode) {
        if (requestCode == 1) {
            if (confirmLocEnable()) {
                if (baseActivity instanceof AssetDetailActivity)
                    ((AssetDetailActivity) baseActivity).showOnLocMap(geo, dialog, null);
                else if (baseActivity instanceof BaseActivity)
                    ((BaseActivity) baseActivity).showOnLocMap(geo, dialog, null);
            }
        }
    }

    /**
     * Handles API replies by request code after hiding both progress indicators;
     * Utils.handleResponse decides whether a reply is usable. Code 0 caches and applies spec data,
     * 1 and 2 close the form and refresh the host, 4 closes after a delete, and 3 opens the group
     * picker.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        Utils.hideProgress(baseActivity);
         pb_loader.setVisibility(View.GONE);
        if (Utils.handleResponse(dialog, error, response, null, requestType)) {
            switch (requestType) {
                case 0:
                    // Cached under the same URL key that fetchVehicleSpec reads, so the next
                    // dialog skips the request.
                    vehicleSpecMetaResponse = (VehicleSpecMetaResponse) response;
                    localePreferences.setVehicleSpec(vehicleSpecMetaResponse,
                            (application.getConfig().getUrls().get("vehicle/specs")).getUrl());
                    initSpinnerData();
                    autoPopulateData();
                    break;
                case 1:
                case 2:
                    // Dismisses once and clears the self reference.
                    if(dialog!=null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // A BaseActivity host reloads its vehicle or asset list. Any other host is
                    // cast to AssetDetailActivity and reloaded, so the host must be one of the
                    // two.
                    if (baseActivity instanceof BaseActivity)
                    { if(ass_type.equals("VEHICLE"))
                        ((BaseActivity) baseActivity).showVehicleFragment();
                        else
                        ((BaseActivity) baseActivity).showAssetFragment();

                    }
                else
                        ((AssetDetailActivity) baseActivity).process(0);
                    break;
                case 4:

                    // After a delete, a BaseActivity host shows the matching list; the asset list
                    // is shown only when ass_type is exactly ASSET.
                    if (baseActivity instanceof BaseActivity)
                    {
                       if(ass_type.equals("VEHICLE"))
                        ((BaseActivity) baseActivity).showVehicleFragment();
                        else if(ass_type.equals("ASSET"))
                           ((BaseActivity) baseActivity).showAssetFragment();

                        if(dialog!=null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }

                    else if (baseActivity instanceof AssetDetailActivity) {
                        // The detail screen was showing the asset that has just been deleted, so
                        // this sets the shared refresh flag and finishes that screen.
                        Constants.REFRESH_DATA =true;
                        if(dialog!=null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        baseActivity.finish();

                    }
                    break;

                case 3:
                    AssetGroupListResponse assetGroupListResponse = (AssetGroupListResponse) response;
                    assetGroupResponses = assetGroupListResponse.getData();
                    // In edit mode, marks only the original asset's group as selected; when
                    // creating, clears every mark. It then opens the picker. A null data list
                    // opens nothing.
                    if (assetGroupResponses != null) {
                        for (AssetGroupResponse agr : assetGroupResponses) {
                            if (assetCreateRequest_temp != null) {
                                // Each group id in the reply must be non-null for this comparison.
                                if (agr.getId().equals(assetCreateRequest_temp.getAssetGroupId()))
                                    agr.setSelection(true);
                                else
                                    agr.setSelection(false);
                            }
                            else
                            {
                                agr.setSelection(false);
                            }
                        }

                        showGroupListDialog(assetGroupResponses,assetGroupId);
                    }
                    break;

            }
        }
    }

    /**
     * Starts the API call for a request code: 0 spec metadata, 1 create, 2 update, 3 group list, 4
     * delete. The reply reaches onResponse with the same code. Create and update show a progress
     * dialog here, delete relies on the one shown by its confirm handler, and codes 0 and 3 show
     * none.
     */
    @Override
    public void process(int requestType) {
        switch (requestType) {
            case 0:
                TrackAPIManager.getInstance().getVehicleSpec(dialog, application.getCurrentUser(), requestType);
                break;
            case 1:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().createAsset(dialog, assetCreateRequest, application.getCurrentUser(), requestType);
                break;
            case 2:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                // Vehicles send the flat assetUpdate patch; generic assets send the dotted
                // assetTypeUpdate patch.
                if(ass_type.equalsIgnoreCase("VEHICLE"))
                TrackAPIManager.getInstance().updateAsset(dialog, assetUpdate, assetCreateRequest, application.getCurrentUser(), requestType);
                else
                    TrackAPIManager.getInstance().updateAsset(dialog, assetTypeUpdate, assetCreateRequest, application.getCurrentUser(), requestType);

                break;
            case 4:
                // Uses the id copied from the Asset in the constructor; delete is offered only in
                // edit mode, where that id is set.
                TrackAPIManager.getInstance().deleteAsset(dialog, application.getConfig().getUrls().get("asset/delete"),
                        application.getCurrentUser(), assetCreateRequest.getId(), requestType);
                break;
            case 3:

                TrackAPIManager.getInstance().assetGroupList(dialog, (application.getConfig().getUrls().get("asset/group/list")),
                                application.getCurrentUser(), 0, 20, true, requestType);
                break;

        }
    }
    /**
     * A picked photo replaces the pending image.
     */
    @Override
    public void clickImage(MulImageData mid, Uri data) {
        uploadImage(data);
    }

    /**
     * After confirmation, a newly picked image is discarded and the view falls back to the stored
     * picture or the default. With only a stored picture, the view resets and an update is sent
     * that carries a thumbnail flag in assetTypeUpdate.
     */
    @Override
    public void clickRemove() {
        ConfirmDialogCallBack callBack = new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                if (image != null && image.getKey() != null) {
                    image.setKey(null);
                    if (image.getValue() != null)
                        Picasso.with(baseActivity).load(image.getValue()).fit().centerCrop().transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);
                    else
                        iv_profile_pic.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.default_user));
                } else if (image != null && image.getValue() != null) {
                    iv_profile_pic.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.default_user));
                    // The flag goes into the patch as the string true.
                    assetTypeUpdate.put("employeeSpecification.rthumb", "true");
                    if (assetGroupId != null)
                        assetTypeUpdate.put("assetGroupId", assetGroupId);
                    process(2);
                }
            }

            @Override
            public void onNo() {
            }
        };
        DialogFragment confirmDialog = ConfirmDialog.newInstance(callBack,
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.delete_profilre_image)), null);
        FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();
        confirmDialog.show(fragmentManager, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
    }

    /**
     * Gets a bitmap for the URI from ImagePickHelper, keeps its string form in image.key, and
     * shows it cropped and rounded.
     */
    private void uploadImage(Uri uri) {
        Bitmap originalBitmap = ImagePickHelper.comparesBitmap(uri, baseActivity);
        if(image!=null)
        image.setKey(Utils.bitMapToString(originalBitmap));
        Picasso.with(baseActivity).load(ImagePickHelper.getImageUri(baseActivity, originalBitmap)).fit().centerCrop().transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);
    }

    @Override
    public void getSound(MulImageData mid, Intent data) {

    }

    @Override
    public void getSignature(MulImageData mid, Uri selectedImage) {

    }

    /**
     * No entity is supplied for any request code.
     */
    @Override
    public Object getEntity(int requestType) {
        return null;
    }

    /**
     * Reports this callback as available unconditionally.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Stores the picked place so the map reopens on it, and shows its address.
     */
    @Override
    public void getLocationAddress(GeoData geo, LinkedHashMap<String, Object> map) {
        this.geo = geo;
        tv_place_name.setText(geo.getAddress());
        tv_place_name.setTextColor(Color.BLACK);
    }

    @Override
    public void getLocation(String address, GeoData geo, LinkedHashMap<String, Object> map) {

    }

    @Override
    public void getDocument(MulImageData mid, Intent data) {

    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }


    @Override
    public void onLogOut(int reason) {
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {
    }

    /**
     * Applies the group marked in the picker's list. If several are marked, the last one wins; an
     * empty or null list leaves the choice unchanged.
     */
    @Override
    public void selectGroup(List<AssetGroupResponse> assetGroup) {
        if (assetGroup != null && assetGroup.size() > 0) {
            for(AssetGroupResponse arg : assetGroup)
            {
                if(arg.isSelection())
                {
                    tv_asset_groups.setText(arg.getTitle());
                    tv_asset_groups.setTextColor(Color.BLACK);
                    assetGroupId=arg.getId();
                }
            }

        }
    }

    /**
     * Spinner adapter that draws position 0 in the hint color as a placeholder and the other rows
     * in black. It creates a new TextView on each call and ignores convertView.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {


        private List<String> spn_list;

        public CustomSpinnerAdapter(List<String> spn_list) {
            // Keeps the list itself, so changes to the list show up after notifyDataSetChanged.
            this.spn_list = spn_list;
        }

        @Override
        public int getCount() {
            return spn_list.size();
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {

            TextView view = new TextView(baseActivity);

            view.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));

            view.setTextSize(15);
            view.setGravity(Gravity.LEFT);
            view.setText(spn_list.get(position));
            if (position == 0)
                view.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            else
                view.setTextColor(Color.BLACK);
            view.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return view;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            TextView view = new TextView(baseActivity);
            view.setGravity(Gravity.LEFT);
            view.setTextSize(16);
            view.setText(spn_list.get(position));
            if (position == 0)
                view.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            else
                view.setTextColor(Color.BLACK);
            return view;
        }

        @Override
        public String getItem(int position) {
            return spn_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change when the list changes.
            return position;
        }
    }




}
