/*
 * Runs a dialog that adds a user or edits one, with extra paths for customer-employee users
 * (empCustId set) and for users attached to a route (route_id set). In add mode the typed email or
 * mobile is first looked up; the response fills userResponse, switches type_temp to 2 and loads
 * roles, and a second press of the create button builds the request. Picking a role shows or loads
 * assets, geofences, time limits and a class name. Each TrackAPIManager call passes a request
 * number that comes back as requestId to onResponse, which routes the result, and edits are
 * detected by comparing current selections against baselines captured when the lists load.
 */
package com.cyrobex.track.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSelectAssetData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.EmpCustCreateUser;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.model.Role;
import com.cyrobex.track.model.UserAddRequest;
import com.cyrobex.track.model.UserResponse;
import com.cyrobex.track.model.UserRole;
import com.cyrobex.track.request.RouteUserAttach;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.GeoResponse;
import com.cyrobex.track.response.UserRoleResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.EmailOrMobileValidator;
import com.cyrobex.track.validators.PasswordValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * The dialog is its own APICallBack for every TrackAPIManager call, its own OnSelectAssetData for
 * the asset and geofence pickers, and its own click listener for the buttons wired at the end of
 * onCreate.
 */
public class AddUserDialog extends GenericDialog implements APICallBack, OnSelectAssetData, View.OnClickListener {
    /**
     * Uses a 12-hour clock with an AM/PM marker in a fixed English locale, so the marker text does
     * not follow the device language; for example 14:05 is shown as 02:05 PM.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
    /**
     * One request object is reused for every save, so a field set on an earlier save (such as
     * start or end) stays set if a later save skips its setter.
     */
    private UserAddRequest userAddRequest = new UserAddRequest();

    /**
     * Six characters long, the same as MIN_LENGTH, so a found user's locked password field passes
     * the length check in validate.
     */
    private final String FAKE_PASSWORD = "123456";
    /**
     * Minimum password length enforced by validate; a five-character password is rejected with the
     * more_ch message and focus moves to the password field.
     */
    private final int MIN_LENGTH = 6;

    /**
     * Keyed by type_temp: validate stores the typed email under key 1 for the lookup in
     * process(2), and saveAddUser stores its UserAddRequest under the current type_temp so
     * process(1) can read it back.
     */
    private Map<Integer, Object> temp;

    /**
     * Null when the dialog opens for adding; onResponse replaces it with the lookup result, so
     * after a lookup it is never null.
     */
    private UserResponse userResponse;
    private ImageView iv_pass_show;
    private FlowLayout ll_asset_share_details, ll_geo_share_details;
    private EditText et_first_name, et_last_name,et_class;
    private AutoValidationEditText et_pass, et_email;
    private FontBoldTextView tv_create;
    private RelativeLayout rl_user_pass, rl_asset, rl_geo_target,rl_dar;
    private ProgressBar pb_email;
    private LinearLayout ll_container,ll_time,ll_school_user;
    private Spinner spinner_role;
    private RouteUserAttach routeUserAttach;
    private CheckBox cb_dar;


    private AssetShareListingDialog assetDialog;
    private GeoTargetDialog geoTargetDialog;
    /**
     * Replaced by the asset load response; the selected flag on each entry is what the asset
     * picker shows as ticked.
     */
    List<Asset> assets = new ArrayList<Asset>();

    List<GeoTargetResponse> geoTargetResponses = new ArrayList<GeoTargetResponse>();

    private TrackApplication application;
    /**
     * Passed as the callback to every API call and set to null after the dialog is dismissed, so a
     * later response does not dismiss it again.
     */
    private AddUserDialog instance;
    /**
     * Asset ids the user had when the asset list loaded; validate diffs assetIdsList against it to
     * see whether assets changed.
     */
    private List<String> localListId;
    private List<String> localGeoListId;
    /**
     * The current asset selection, rebuilt from the map keys every time buildData runs.
     */
    List<String> assetIdsList = new ArrayList<>();
    List<String> geoIdsList = new ArrayList<>();

    BaseActivity baseActivity;
    private EmpCustCreateUser empCustCreateUser;
    private String email,route_id;

    /**
     * When non-null the dialog works on customer-employee users: lookups use request 5 and saves
     * go through saveCustAddUser.
     */
    private String empCustId = null;
    private List<Role> roleList = new ArrayList<>();
    /**
     * Filled by the role list response with a leading select-role entry at position 0, so a
     * spinner position is also an index into this list.
     */
    private List<UserRole> userRoleList = new ArrayList<>();
    /**
     * 1 means add mode waiting for the email lookup, 2 means the lookup has returned and the next
     * create press saves a new user; the default 0, used when a user is passed in, means edit
     * mode.
     */
    private int type_temp;

    private Calendar startTime,endTime;
    private FontTextView tv_start_time,tv_end_time;

    /**
     * Set by the reset-time button so isTimeUpdate reports a change even though both times are
     * null; process(1) recomputes it before sending.
     */
    private boolean resetTime=false;

    /**
     * The context must be a BaseActivity, otherwise the cast throws ClassCastException.
     * requestFeature has to run before onCreate calls setContentView, or Android throws an
     * AndroidRuntimeException.
     */
    public AddUserDialog(Context context, UserResponse userResponse, String empCustId,String route_id) {
        super(context);
        temp = new HashMap<>();
        localListId = new ArrayList<>();
        localGeoListId = new ArrayList<>();
        instance = this;
        this.userResponse = userResponse;
        if (userResponse == null) {
            type_temp=1;
        }
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;

          baseActivity = (BaseActivity) context;

        application=(TrackApplication) baseActivity.getApplication();

        this.empCustId = empCustId;

        this.route_id=route_id;
    }


    /**
     * Redraws the asset chips from the map and rebuilds assetIdsList from its keys in the map's
     * iteration order. Each chip's remove icon asks for confirmation, then drops the id from the
     * map and the list, clears the selected flag on the matching loaded Asset so the picker shows
     * it unticked, and redraws. A null or empty map shows a centred empty-state message instead.
     */
    final void buildData(HashMap<String, String> assetMap) {

        ll_asset_share_details.removeAllViews();

        assetIdsList.clear();
        if (assetMap != null && assetMap.size() > 0) {
            for (Map.Entry<String, String> entry : assetMap.entrySet()) {

                final View asset_share_view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_user_title = asset_share_view.findViewById(R.id.tv_geo_title);
                tv_user_title.setText(entry.getValue());

                assetIdsList.add(entry.getKey());

                ll_asset_share_details.addView(asset_share_view);

                asset_share_view.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {

                                // The map changed here is the same object the chips were built
                                // from, so the redraw below no longer contains this entry.
                                assetMap.remove(entry.getKey());
                                assetIdsList.remove(entry.getKey());


                                for (Asset asset : assets) {


                                    if (asset != null && asset.getId().equals(entry.getKey())) {
                                        asset.setSelectedAsset(false);
                                    }


                                }
                                // Redrawing clears the layout and assetIdsList first, so calling
                                // buildData again leaves no duplicates.
                                buildData(assetMap);

                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.confirm_detach)) + " \"" + entry.getValue() + "\"", null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.confirm)));
                    }
                });


            }
        } else {

            TextView tv = new FontTextView(baseActivity);
            tv.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.blank_assets)));
            tv.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            tv.setGravity(Gravity.CENTER);
            // Height is 40 dp converted to pixels through the display density; for example, at
            // density 2.0 the row is 80 pixels tall.
            tv.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density)));
            ll_asset_share_details.addView(tv);
        }

    }

    /**
     * Does for geofences what buildData does for assets: draws one chip per map entry, rebuilds
     * geoIdsList from the keys, and lets each chip be removed after confirmation, clearing the
     * selected flag on the matching GeoTargetResponse.
     */
    final void buildDataGeo(HashMap<String, String> geoMap) {

        ll_geo_share_details.removeAllViews();

        geoIdsList.clear();
        if (geoMap != null && geoMap.size() > 0) {
            for (Map.Entry<String, String> entry : geoMap.entrySet()) {

                final View asset_share_view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_user_title = asset_share_view.findViewById(R.id.tv_geo_title);
                tv_user_title.setText(entry.getValue());

                geoIdsList.add(entry.getKey());

                ll_geo_share_details.addView(asset_share_view);

                asset_share_view.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {

                                // Removing from both the map and geoIdsList keeps the chips and
                                // the ids sent on save in step before the redraw.
                                geoMap.remove(entry.getKey());
                                geoIdsList.remove(entry.getKey());


                                for (GeoTargetResponse asset : geoTargetResponses) {


                                    if (asset != null && asset.getId().equals(entry.getKey())) {
                                        asset.setSelectedAsset(false);
                                    }


                                }
                                buildDataGeo(geoMap);

                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.confirm_detach)) + " \"" + entry.getValue() + "\"", null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.confirm)));
                    }
                });


            }
        } else {

            TextView tv = new FontTextView(baseActivity);
            tv.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.blank_geo)));
            tv.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density)));
            ll_geo_share_details.addView(tv);
        }

    }

    /**
     * Called after a lookup and after the role list loads. The email is locked because it
     * identifies the user that was looked up. The role spinner is hidden in route mode because
     * saveAddUser then marks the request as through-route instead of reading a role. The password
     * row is hidden for a user that already has an id.
     */
    private void enableOtherFields() {
        et_email.setEnabled(false);
        et_email.setBackgroundResource(R.drawable.rounded_corner_diff_color);
        et_first_name.setVisibility(View.VISIBLE);
        et_last_name.setVisibility(View.VISIBLE);


        if (route_id == null) {
            spinner_role.setVisibility(View.VISIBLE);
        }
        else {
            spinner_role.setVisibility(View.GONE);
        }
        et_pass.setVisibility(View.VISIBLE);
        iv_pass_show.setVisibility(View.VISIBLE);
        if (this.userResponse != null && this.userResponse.getId() != null) {
            rl_user_pass.setVisibility(View.GONE);
        }
        else {
            rl_user_pass.setVisibility(View.VISIBLE);
        }
        tv_create.setEnabled(true);

        // The DAR row appears only when the customer config enables it and the dialog is in plain
        // user mode, with neither empCustId nor route_id set.
        if (application.getConfig().getCustomer().isDarEnable()) {
            if (empCustId == null && route_id == null) {
                rl_dar.setVisibility(View.VISIBLE);
            }
            else {
                rl_dar.setVisibility(View.GONE);
            }
        }
        else {
            rl_dar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs whenever the spinner selection changes. A role with a null id is ignored. The asset and
     * geofence flags trigger a fresh list load (requests 3 and 4) each time the role is selected,
     * and cleared flags hide those sections. Class-name and time sections are shown or hidden by
     * their flags.
     */
    private void filterRoleView(UserRole role) {
        if (role != null && role.getId() != null) {

            if (role.isAsset()) {
                process(3);
            }
            else {
                ll_asset_share_details.setVisibility(View.GONE);
                rl_asset.setVisibility(View.GONE);
            }

            if (role.isGeofence()) {
                process(4);
            }
            else {
                ll_geo_share_details.setVisibility(View.GONE);
                rl_geo_target.setVisibility(View.GONE);
            }

            if (role.isTimeRestriction()) {

                ll_time.setVisibility(View.VISIBLE);
                if (userResponse!= null) {
                    // If both times are already held, for example after the user picked them or
                    // autoFillUserData loaded them, they are redrawn as is; otherwise each missing
                    // one is taken from the stored user.
                    if (startTime !=null && endTime!=null) {
                        tv_start_time.setText(timeFormat.format(startTime.getTime()));
                        tv_start_time.setTextColor(Color.BLACK);
                        tv_end_time.setText(timeFormat.format(endTime.getTime()));
                        tv_end_time.setTextColor(Color.BLACK);
                    }
                    else {
                        if (userResponse.getStart() != null) {
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(userResponse.getStart());

                            startTime = c;
                            tv_start_time.setText(timeFormat.format(c.getTime()));
                            tv_start_time.setTextColor(Color.BLACK);
                        }
                        if (userResponse.getEnd() != null) {
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(userResponse.getEnd());

                            endTime = c;
                            tv_end_time.setText(timeFormat.format(c.getTime()));
                            tv_end_time.setTextColor(Color.BLACK);
                        }
                    }
                }

            }
            else {
                ll_time.setVisibility(View.GONE);
            }

            if (role.isClassName()) {
                ll_school_user.setVisibility(View.VISIBLE);
            }
            else {
                ll_school_user.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Compares the trimmed class field with the stored class name. With no stored name, any
     * non-blank text counts as a change; with a stored name, a blank field or different text does.
     * For example, stored A and a field holding A with spaces around it is no change. Needs a
     * non-null userResponse, which the caller checks first.
     */
    private boolean isClassUpdate() {

        boolean check = false;
        if (userResponse.getClassName() == null) {
            if (!et_class.getText().toString().trim().isEmpty()) {
                check = true;
            }
        }
        else {
            if (et_class.getText().toString().trim().isEmpty()) {
                check = true;
            }
            else {
                if (!userResponse.getClassName().equals(et_class.getText().toString().trim())) {
                    check = true;
                }
            }
        }

        return check;
    }

    /**
     * Compares the picked times in milliseconds with the stored ones. A picked time that is null
     * while a stored one exists does not count as a change by itself; only resetTime marks that
     * case. For example, stored start 1000 and picked start 2000 is a change, while stored start
     * 1000 and no picked start is not unless reset was pressed.
     */
    private boolean isTimeUpdate() {

        boolean check = false;
        if (userResponse.getStart() == null) {
            if (startTime!= null) {
                check = true;
            }

        }
        else {
            if (startTime!= null) {
                if (!userResponse.getStart().equals(startTime.getTimeInMillis())) {
                    check = true;
                }
            }
        }

        if (userResponse.getEnd() == null) {
            if (endTime!= null) {
                check = true;
            }

        }
        else {
            if (endTime!= null) {
                if (!userResponse.getEnd().equals(endTime.getTimeInMillis())) {
                    check = true;
                }
            }
        }

        if (resetTime) {
            check = true;
        }


        return check;
    }

    /**
     * Android's Patterns.PHONE must match the whole string, not just part of it.
     */
    private boolean isValidMobile(String phone) {
        return Patterns.PHONE.matcher(phone).matches();
    }

    // Shows the password as plain text while the eye icon is held down
    private boolean onTouchEditPass(MotionEvent event, EditText editText, Typeface typeface) {

        // Returning true on ACTION_DOWN consumes the gesture so ACTION_UP or ACTION_CANCEL is
        // delivered here and the password is hidden again. Changing the input type can replace the
        // typeface, so the saved one is reapplied, and the cursor is moved back to the end of the
        // text.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                editText.setTypeface(typeface);
                editText.setSelection(editText.getText().length());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTypeface(typeface);
                editText.setSelection(editText.getText().length());
                return true;
        }
        return false;
    }

    /**
     * Fills the shared request. In route mode only the through-route flag is added; otherwise the
     * role comes from the spinner and the role's flags decide which of times, geofences, assets
     * and class name are sent. A type_temp of 2 means a new user and sends an add (request 0); any
     * other value stores the request in temp and sends an update (request 1).
     */
    private void saveAddUser(String id, String f_name, String l_name, String email, String password) {

        userAddRequest.setId(id);
        userAddRequest.setFirstName(f_name);
        userAddRequest.setLastName(l_name);
        userAddRequest.setEmail(email);

        if (route_id != null) {
            userAddRequest.setThroughRoute(true);
        }
        else {

            // The spinner position indexes userRoleList directly because the adapter was built
            // from that list in the same order.
            UserRole role = userRoleList.get(spinner_role.getSelectedItemPosition());
            userAddRequest.setRoleId(role.getId());

            userAddRequest.setDar(cb_dar.isChecked());

            if (role.isTimeRestriction()) {
                if (startTime!=null) {
                    userAddRequest.setStart(startTime.getTimeInMillis());
                }
                if (endTime!=null) {
                    userAddRequest.setEnd(endTime.getTimeInMillis());
                }
            }
            else {
                // Clearing the fields matters because the update call reads startTime, endTime and
                // resetTime directly rather than from the request.
                startTime = null;
                endTime = null;
                resetTime=false;
            }
            if (role.isGeofence()) {
                if (geoIdsList != null && geoIdsList.size() > 0) {
                    userAddRequest.setGeoFenceIds(geoIdsList);
                }
            }
            else {
                // The update call sends geoIdsList itself, so clearing it is what drops geofences
                // for a role without them.
                geoIdsList.clear();
            }

            if (role.isAsset()) {
                if (assetIdsList != null && assetIdsList.size() > 0) {
                    userAddRequest.setAssetIds(assetIdsList);
                }
            }
            else {
                // Same reason as for geofences: the update call sends assetIdsList itself.
                assetIdsList.clear();
            }

            if (role.isClassName()) {
                if (!et_class.getText().toString().isEmpty()) {
                    userAddRequest.setClassName(et_class.getText().toString().trim());
                }
            }
        }


        // A password is only sent when creating a new user. An existing user found by the lookup
        // keeps its own password, so the filler text in the field never reaches the request.
        if (id == null && password != null && (userResponse == null || userResponse.getId() == null)) {
            userAddRequest.setPassword(password);
        }

        // type_temp becomes 2 only after a lookup response, so this branch is the creation path.
        if (type_temp == 2) {
            process(0);
        } else {
            temp.put(type_temp, userAddRequest);
            process(1);
        }
    }

    /**
     * Builds a fresh customer-employee request on every call and sends it as request 7. The role
     * is read from roleList at the spinner position. With an id the request updates that user and
     * carries no password; without one it carries the typed password.
     */
    private void saveCustAddUser(String id, String name, String email, String password) {
        empCustCreateUser = new EmpCustCreateUser();
        empCustCreateUser.setName(name);
        empCustCreateUser.setEmail(email);

        empCustCreateUser.setEmpCustomerId(empCustId);

        empCustCreateUser.setRoleId(roleList.get(spinner_role.getSelectedItemPosition()).getId());

        if (id != null) {
            empCustCreateUser.setId(id);
        } else {
            empCustCreateUser.setPassword(password);
        }
        process(7);

    }

    @Override
    public void dismiss() {

        super.dismiss();
    }

    /**
     * Called after the asset list loads. If the user has stored assets and a selection already
     * exists, the chips are rebuilt from assetIdsList in its order with titles from the loaded
     * list, and those ids become the baseline. If the user has stored assets but no selection yet,
     * the stored map is the baseline and is drawn directly. If the user has none, chips come from
     * the current selection. Ids absent from the loaded list are dropped; for example, a selection
     * of a, x with only a loaded draws one chip. Requires a non-null userResponse.
     */
    private void selectedAsset() {

        if (userResponse.getAssets()!=null && userResponse.getAssets().size() > 0) {

            if (assets.size() > 0 && assetIdsList!= null && assetIdsList.size() > 0){
                //If asset list was changed in edit mode
                LinkedHashMap<String, String> assetsMap = new LinkedHashMap<>();
                if (assets.size() > 0 && assetIdsList != null && assetIdsList.size() > 0) {

                    for (String assetId : assetIdsList) {
                        for (Asset asset : assets) {

                            if (assetId != null && assetId.equals(asset.getId())) {
                                assetsMap.put(asset.getId(), asset.getTitle());
                                // onResponse cleared localListId just before this runs, so after
                                // the loop it holds only ids found in the loaded list.
                                localListId.add(asset.getId());
                            }

                        }
                    }
                }
                buildData(assetsMap);
            }
            else {
                //if edit mode and first time loading
                for (Map.Entry<String, String> entry : userResponse.getAssets().entrySet()) {
                    localListId.add(entry.getKey());
                }
                buildData(userResponse.getAssets());
            }

        } else {
            LinkedHashMap<String , String> assetsMap = new LinkedHashMap<>();
            if (assets.size() > 0 && assetIdsList!= null && assetIdsList.size() > 0) {

                for (String assetId : assetIdsList) {
                    for (Asset asset : assets) {

                        if (assetId != null && assetId.equals(asset.getId())) {
                            assetsMap.put(asset.getId(), asset.getTitle());
                        }

                    }
                }
            }

            buildData(assetsMap);
        }

    }
    /**
     * Mirrors selectedAsset for geofences: the stored geofence map seeds localGeoListId on the
     * first load, a later reload rebuilds chips from geoIdsList with titles from the loaded list,
     * and a user without stored geofences just shows the current selection.
     */
    private void selectedGeo() {

        if (userResponse.getGeoTargets()!=null && userResponse.getGeoTargets().size() > 0) {
            if (geoTargetResponses.size() > 0 && geoIdsList!= null && geoIdsList.size()>0){
                LinkedHashMap<String , String> geoMap = new LinkedHashMap<>();
                if (geoTargetResponses.size() > 0 && geoIdsList != null && geoIdsList.size() > 0) {

                    for (String geoId : geoIdsList) {
                        for (GeoTargetResponse target : geoTargetResponses) {

                            if (geoId != null && geoId.equals(target.getId())) {
                                geoMap.put(target.getId(), target.getTitle());
                                localGeoListId.add(target.getId());
                            }

                        }
                    }
                }
                buildDataGeo(geoMap);
            }
            else {
                for (Map.Entry<String, String> entry : userResponse.getGeoTargets().entrySet()) {
                    localGeoListId.add(entry.getKey());
                }
                buildDataGeo(userResponse.getGeoTargets());
            }

        } else {
            LinkedHashMap<String , String> geoMap = new LinkedHashMap<>();
            if (geoTargetResponses.size() > 0 && geoIdsList!= null && geoIdsList.size() > 0) {

                for (String geoId : geoIdsList) {
                    for (GeoTargetResponse target : geoTargetResponses) {

                        if (geoId != null && geoId.equals(target.getId())) {
                            geoMap.put(target.getId() ,target.getTitle());
                        }

                    }
                }
            }
            buildDataGeo(geoMap);
        }

    }


    /**
     * When chips exist, every loaded asset's selected flag is reset and then set only for ids in
     * assetIdsList, so the picker opens matching the chips; with no chips the flags are left as
     * they are. Any earlier picker is dismissed first so only one is open. The nested loops cost
     * assets times selected ids comparisons.
     */
    private void showAssetListDialog(List<Asset> assets) {

        if (assets != null && assets.size() > 0) {

            if (assetIdsList != null && assetIdsList.size() >0) {
                for (Asset asset : assets) {
                    if (asset.isSelectedAsset()) {
                        asset.setSelectedAsset(false);
                    }
                }

                for (Asset asset : assets) {
                    for (String id : assetIdsList) {
                        if (asset.getId().equals(id)) {
                            asset.setSelectedAsset(true);
                        }
                    }
                }
            }
        }

        if (assetDialog != null) {
            assetDialog.dismiss();
            assetDialog = null;
        }


        assetDialog = new AssetShareListingDialog(baseActivity, assets, this, 1);
        assetDialog.show();
    }
    /**
     * Same as showAssetListDialog, but for geofences and geoIdsList.
     */
    private void showGeoListDialog(List<GeoTargetResponse> geoTargetResponses) {

        if (geoTargetResponses != null && geoTargetResponses.size() > 0) {

            if (geoIdsList != null && geoIdsList.size() >0) {
                for (GeoTargetResponse asset : geoTargetResponses) {
                    if (asset.isSelectedAsset()) {
                        asset.setSelectedAsset(false);
                    }
                }

                for (GeoTargetResponse asset : geoTargetResponses) {
                    for (String id : geoIdsList) {
                        if (asset.getId().equals(id)) {
                            asset.setSelectedAsset(true);
                        }
                    }
                }
            }
        }

        if (geoTargetDialog != null) {
            geoTargetDialog.dismiss();
            geoTargetDialog = null;
        }


        geoTargetDialog = new GeoTargetDialog(baseActivity, geoTargetResponses, this);
        geoTargetDialog.show();
    }



    /**
     * An end time can be picked only after a start time; otherwise a toast asks for the start
     * first. The picker opens at the current end time, or at now when none is set, and uses a
     * 12-hour view to match timeFormat. The stored Calendar keeps today's date and the current
     * seconds, with only hour and minute from the picker; for example, choosing 6:30 PM gives
     * today at 18:30.
     */
    private void timePickerEnd() {

        if (startTime!= null) {
            Calendar current = Calendar.getInstance();

            if (endTime!=null) {
                current = endTime;
            }

            TimePickerDialog timePickerDialog = new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {

                    final Calendar c = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY, hour);
                    c.set(Calendar.MINUTE, minute);



                    tv_end_time.setText(timeFormat.format(c.getTime()));
                    tv_end_time.setTextColor(baseActivity.getResources().getColor(R.color.black));

                    endTime = c;

                }
            }, current.get(Calendar.HOUR_OF_DAY), current.get(Calendar.MINUTE), false);

            timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            timePickerDialog.setTitle("");
            timePickerDialog.show();
        }
        else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.select_start_time)),Toast.LENGTH_SHORT);
        }

    }

    /**
     * Works like timePickerEnd without the precondition: the picker opens at the current start or
     * at now, and the chosen hour and minute are set on a Calendar for today.
     */
    private void timePickerStart() {

        Calendar current = Calendar.getInstance();

        if (startTime!=null) {
            current = startTime;
        }

        TimePickerDialog timePickerDialog = new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {

                final Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);



                tv_start_time.setText(timeFormat.format(c.getTime()));
                tv_start_time.setTextColor(baseActivity.getResources().getColor(R.color.black));

                startTime = c;

            }
        }, current.get(Calendar.HOUR_OF_DAY), current.get(Calendar.MINUTE), false);

        timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timePickerDialog.setTitle("");
        timePickerDialog.show();

    }


    /**
     * Branches on type_temp. In add mode (1) a valid email or mobile is saved in temp and looked
     * up, request 2 for plain users and 5 for customer-employee users. After the lookup (2) the
     * name, password and role are checked, and the new or found user is saved. In edit mode (any
     * other value) nothing is sent unless some part of the role, assets, geofences, times, class
     * name or DAR flag differs from the stored user.
     */
    private void validate() {
        if (type_temp == 1) {
            // hasValidInput checks the EmailOrMobileValidator that onCreate attaches to this
            // field.
            if (et_email.hasValidInput()) {
                email = et_email.getText().toString();
                temp.put(type_temp, email);
                // The progress bar stays visible until onResponse hides it.
                pb_email.setVisibility(View.VISIBLE);

                if (empCustId == null) {
                    process(2);
                }
                else {
                    process(5);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.valid_email_or_mobile)), Toast.LENGTH_LONG);
                et_email.requestFocus();
            }
        } else if (type_temp == 2) {
            // After the lookup either the validator or a Patterns.PHONE match is enough, so a
            // mobile number accepted by only one check still passes.
            if (et_email.hasValidInput() || (et_email.getText().length() > 0 && isValidMobile(et_email.getText().toString()))) {
               if(empCustId == null) {

                   // Route mode has no role check, because the role spinner is hidden in that
                   // mode; only names and password are required.
                   if (route_id != null) {

                       if (!et_first_name.getText().toString().isEmpty() && !et_last_name.getText().toString().isEmpty()) {
                           if (!et_pass.getText().toString().isEmpty()) {
                               if (et_pass.getText().length() >= MIN_LENGTH) {
                                   saveAddUser(null, et_first_name.getText().toString(), et_last_name.getText().toString(), et_email.getText().toString(), et_pass.getText().toString());
                               } else {
                                   GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.more_ch)), Toast.LENGTH_LONG);
                                   et_pass.requestFocus();
                               }
                           } else {
                               GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.pass_can)), Toast.LENGTH_LONG);
                           }
                       } else {
                           GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.user_empty)), Toast.LENGTH_LONG);
                       }
                   }

                   else if (userRoleList != null && userRoleList.size() > 1 && spinner_role.getSelectedItemPosition() != 0) {

                       if (!et_first_name.getText().toString().isEmpty() && !et_last_name.getText().toString().isEmpty()) {
                           if (!et_pass.getText().toString().isEmpty()) {
                               if (et_pass.getText().length() >= MIN_LENGTH) {
                                   saveAddUser(null, et_first_name.getText().toString(), et_last_name.getText().toString(), et_email.getText().toString(), et_pass.getText().toString());
                               } else {
                                   GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.more_ch)), Toast.LENGTH_LONG);
                                   et_pass.requestFocus();
                               }
                           } else {
                               GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.pass_can)), Toast.LENGTH_LONG);
                           }
                       } else {
                           GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.user_empty)), Toast.LENGTH_LONG);
                       }

                   } else {
                       GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.valid_role)), Toast.LENGTH_LONG);
                   }
               }
               else {
                   if (roleList != null && roleList.size() > 1 && spinner_role.getSelectedItemPosition() != 0) {

                       if (userResponse != null && userResponse.getId() != null) {

                           // A user passed in by the caller has getAPI set to true, so only a role
                           // change is sent (request 9). An unchanged role sends nothing and shows
                           // no message. A user found by lookup is saved with its id through
                           // saveCustAddUser.
                           if (userResponse.isGetAPI() && userResponse != null && userResponse.getRoleId() != null) {
                               if (!userResponse.getRoleId().equals(roleList.get(spinner_role.getSelectedItemPosition()).getId())) {
                                   process(9);
                               }
                           }
                           else {
                               saveCustAddUser(userResponse.getId(), et_first_name.getText().toString(), et_email.getText().toString(), et_pass.getText().toString());
                           }

                       } else {

                           if (!et_first_name.getText().toString().isEmpty()) {
                               if (!et_pass.getText().toString().isEmpty()) {
                                   if (et_pass.getText().length() >= MIN_LENGTH) {
                                       saveCustAddUser(null, et_first_name.getText().toString(), et_email.getText().toString(), et_pass.getText().toString());
                                   } else {
                                       GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.more_ch)), Toast.LENGTH_LONG);
                                       et_pass.requestFocus();
                                   }
                               } else {
                                   GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.pass_can)), Toast.LENGTH_LONG);
                               }
                           } else {
                               GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.user_empty)), Toast.LENGTH_LONG);
                           }

                       }
                   } else {
                       GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.valid_role)), Toast.LENGTH_LONG);
                   }
               }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.valid_email_or_mobile)), Toast.LENGTH_LONG);
                et_email.requestFocus();
            }
        } else {

            // Set differences against the baselines: idsNew holds ids added and sameValue holds
            // ids removed. For example, a baseline of a, b and a selection of b, c give idsNew c
            // and sameValue a, so the assets count as changed.
            List<String> idsNew = new ArrayList<>(assetIdsList);

            idsNew.removeAll(localListId);

            List<String> sameValue = new ArrayList<>(localListId);
            sameValue.removeAll(assetIdsList);


            List<String> idsGeoNew = new ArrayList<>(geoIdsList);

            idsGeoNew.removeAll(localGeoListId);

            List<String> sameGeoValue = new ArrayList<>(localGeoListId);
            sameGeoValue.removeAll(geoIdsList);


            if (userRoleList != null && userRoleList.size() > 1 && spinner_role.getSelectedItemPosition() != 0 && userResponse != null) {

                // Role ids compare ignoring case. The stored names and email are resent and the
                // password is null, so an update never carries a password.
                if (!userRoleList.get(spinner_role.getSelectedItemPosition()).getId().equalsIgnoreCase(userResponse.getRoleId()) || (idsNew.size() >0 || sameValue.size() > 0 || idsGeoNew.size() > 0 || sameGeoValue.size() > 0) || isTimeUpdate() || isClassUpdate() || (cb_dar.isChecked() != userResponse.isDar())) {
                    saveAddUser(userResponse.getId(), userResponse.getFirstName(), userResponse.getLastName(),userResponse.getEmail(),null);

                }

            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_role)), Toast.LENGTH_LONG);

            }

        }


    }

    @Override
    public void onClick(View view) {
        // Routes taps by view id to the time pickers, the reset button, the two pickers and
        // validate; the back arrow only closes the dialog.
        switch (view.getId()) {

            case R.id.iv_back_btn:
                dismiss();
                break;


            case R.id.tv_end_time:

                timePickerEnd();
                break;
            case R.id.tv_start_time:

                timePickerStart();
                break;
            case R.id.tv_reset_time:
                // Clearing both times with resetTime set lets isTimeUpdate see a change and
                // restores the hint text and colour.
                resetTime = true;
                startTime= null;
                endTime=null;
                tv_start_time.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.start_time)));
                tv_end_time.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.end_time)));
                tv_start_time.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
                tv_end_time.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
                break;

            case R.id.iv_add_asset_list:
                // The asset list is only non-null once it has loaded, so a null check avoids
                // opening an empty picker before that.
                if (assets != null) {
                    showAssetListDialog(assets);
                }
                break;


            case R.id.iv_add_geo_target:
                if (geoTargetResponses != null) {
                    showGeoListDialog(geoTargetResponses);
                }
                break;


            case R.id.tv_create:

                validate();

                break;


        }
    }

    @Override
    public void process(int status) {

        // Each case number is also passed as the request id, and onResponse gets it back as
        // requestId. Only add (0) shows the blocking progress dialog; onResponse hides it. The
        // create button is disabled while add, update or lookup are in flight and re-enabled by
        // onResponse.
        switch (status) {

            case 0:
                Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                tv_create.setEnabled(false);
                TrackAPIManager.getInstance().userAdd(instance, userAddRequest, application.getConfig().getUrls().get("user/add"), application.getCurrentUser(), status);
                break;

            case 1:
                tv_create.setEnabled(false);

                UserAddRequest req = (UserAddRequest) temp.get(type_temp);
                // resetTime is recomputed so that an update missing either time is sent with the
                // reset flag set to true.
                if (startTime != null && endTime!= null) {
                    resetTime = false;
                }
                else {
                    resetTime = true;
                }

                // Only the id and class name come from the stored request; role, asset ids,
                // geofence ids, times and the DAR flag are read from the current fields and views.
                TrackAPIManager.getInstance().userUpdate(instance,application.getConfig().getUrls().get("user/update"),application.getCurrentUser(),req.getId(),userRoleList.get(spinner_role.getSelectedItemPosition()).getId(),assetIdsList,geoIdsList,startTime!= null?startTime.getTimeInMillis():null,endTime!=null?endTime.getTimeInMillis():null,resetTime,req.getClassName(),cb_dar.isChecked(),status);
                break;
            case 2:
                // Under key type_temp, here 1, temp holds the email string stored by validate.
                TrackAPIManager.getInstance().userFind(instance, application.getConfig().getUrls().get("user/find"), application.getCurrentUser(), (String) temp.get(type_temp), status);
                tv_create.setEnabled(false);
                break;


            case 3:
                // All three categories are loaded together so the picker lists vehicles, assets
                // and employees.
                ArrayList<String> category = new ArrayList<>();
                category.add("VEHICLE");
                category.add("ASSET");
                category.add("EMPLOYEE");

                TrackAPIManager.getInstance().assetsLoadAll(instance, application.getCurrentUser(), category, status);
                break;


            case 4:
                TrackAPIManager.getInstance().geoList(instance, application.getConfig().getUrls().get("geo/list"), application.getCurrentUser(), 0, 100, status, null, null, null, true);
                break;

            case 10:


                TrackAPIManager.getInstance().userRoleList(instance, application.getCurrentUser(),status);

                break;


            case 11:
                // The shared refresh flag is lowered before attaching and raised again only when
                // the attach response arrives.
                Constants.REFRESH_DATA = false;

                TrackAPIManager.getInstance().routeUserAttach(instance, routeUserAttach, application.getCurrentUser(),status);
                break;

        }
    }

    @Override
    public void onLogOut(int type) {

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestId) {
        // Progress, the email spinner and the create button are reset before the result is
        // checked, so a failed call leaves the dialog usable.
        Utils.hideProgress(baseActivity);
        pb_email.setVisibility(View.INVISIBLE);
        tv_create.setEnabled(true);


        if (Utils.handleResponse(baseActivity, error, response, baseActivity, requestId)) {

            switch (requestId) {
                // Add (0), role update (9) and customer-employee create (7) fall through to the
                // same handling.
                case 0: //user Add

                case 9: //Update Role

                case 7://Create emp respone
                    pb_email.setVisibility(View.INVISIBLE);
                    if (empCustId == null) {
                        // In route mode the value from getD() is used as the id of the user to
                        // attach; the dialog stays open until the attach response (11) closes it.
                        if (route_id != null) {

                             if (response != null && response.getD() != null) {
                                 routeUserAttach = new RouteUserAttach();

                                 routeUserAttach.setRouteId(route_id);


                                 List<String> userIds = new ArrayList<>();
                                 userIds.add(response.getD());

                                 routeUserAttach.setAdd(userIds);
                                 Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.user_attaching)), false, baseActivity);

                                 process(11);

                             }
                        }
                        else {
                            // The user list is shown only in plain user mode; customer-employee
                            // saves just close the dialog.
                            if (instance != null && instance.isShowing()) {
                                instance.dismiss();
                                instance = null;
                            }
                            baseActivity.showListUserFragment();
                        }
                    }
                    else {
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                    }
                    break;

                case 1: //User Update
                    // After an update the dialog closes and the user list is shown again.
                    if (instance != null && instance.isShowing()) {
                        instance.dismiss();
                        instance = null;
                    }

                    baseActivity.showListUserFragment();
                    break;
                case 2: //check if user already there
                case 6://update respone
                case 5:
                    userResponse = (UserResponse) response;
                    // Lookups (2 and 5) mark the user as not passed in, while response 6 marks it
                    // as passed in; validate's customer branch uses this flag to choose between a
                    // role-only update and a full save.
                    if (requestId == 2 || requestId ==5) {
                        userResponse.setGetAPI(false);
                    }
                    else {
                        userResponse.setGetAPI(true);
                    }




                        // A lookup with no id means no existing user, so the fields stay editable
                        // for a new entry.
                        if (userResponse.getId()!= null) {
                            autoFillUserData();
                        }

                    enableOtherFields();
                    // From here validate takes the post-lookup branch and saves the user.
                    type_temp = 2;

                    if (empCustId == null) {
                        // Roles are loaded only in plain user mode without a route, since route
                        // mode hides the role spinner.
                        if (route_id == null) {
                            process(10);
                        }
                        et_last_name.setVisibility(View.VISIBLE);
                        et_first_name.setHint(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.first_name)));
                    }
                    else {

                        et_last_name.setVisibility(View.GONE);
                        et_first_name.setHint(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.emp_name)));
                        if (requestId ==5) {
                            process(8);
                        }
                    }


                    // Only response 6 relabels the button to update; lookup results keep the
                    // create label.
                    if (requestId ==6) {
                        tv_create.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.update)));

                    }
                    else {
                        tv_create.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.create)));

                    }

                    break;


                case 3: //On asset list lood
                    // The list reference is replaced by the response data, and the baseline is
                    // cleared so selectedAsset can rebuild it from this load.
                    DeviceListResponse deviceListResponse = (DeviceListResponse) response;
                    assets.clear();
                    assets = deviceListResponse.getData();
                    localListId.clear();
                    ll_asset_share_details.setVisibility(View.VISIBLE);
                    rl_asset.setVisibility(View.VISIBLE);
                    selectedAsset();

                    break;

                case 4: //Geo List
                    // Same as the asset case: the list is replaced, the baseline cleared, and
                    // selectedGeo rebuilds the chips and baseline.
                    GeoResponse geoResponse = (GeoResponse) response;
                    geoTargetResponses.clear();
                    geoTargetResponses = geoResponse.getData();
                    localGeoListId.clear();
                    ll_geo_share_details.setVisibility(View.VISIBLE);
                    rl_geo_target.setVisibility(View.VISIBLE);
                    selectedGeo();
                    break;
                case 10: //Role list
                    // The select-role entry goes first so the spinner opens on it and validate can
                    // reject position 0. autoFillUserData then selects the stored role, which
                    // fires onItemSelected and so filterRoleView, before enableOtherFields shows
                    // the remaining fields.
                    UserRoleResponse roleResponse = (UserRoleResponse) response;

                        ObjectSpinnerAdapter roleSpinnerAdapter;

                        userRoleList.clear();

                        userRoleList.add(new UserRole("12345",Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.select_emp_role))));
                        userRoleList.addAll(roleResponse.getData());

                        roleSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList<Object>(userRoleList), baseActivity, 1);
                        spinner_role.setAdapter(roleSpinnerAdapter);
                        roleSpinnerAdapter.notifyDataSetChanged();
                        autoFillUserData();
                        enableOtherFields();

                    break;

                case 11:

                    // The dialog closes only when a response came back; the raised flag tells
                    // other screens to reload their data.
                    if (response != null) {
                        Constants.REFRESH_DATA = true;

                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                    }

                    break;
            }
        }

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.dialog_add_user);

        // Times are cleared on every create so that only the stored user or the pickers can fill
        // them.
        startTime = null;
        endTime = null;

        ll_container = findViewById(R.id.ll_container);
        ll_time = findViewById(R.id.ll_time);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);

        View rootView = findViewById(R.id.rl_root);
        rootView.setBackgroundColor(TrackApplication.background);
        tv_create = findViewById(R.id.tv_create);
        rl_user_pass = findViewById(R.id.rl_user_pass);
        iv_pass_show = findViewById(R.id.iv_pass_show);
        iv_pass_show.setVisibility(View.GONE);
        FontBoldTextView tv_title = findViewById(R.id.tv_title);
        pb_email = findViewById(R.id.pb_email);
        et_first_name = findViewById(R.id.et_first_name);
        et_last_name = findViewById(R.id.et_last_name);
        et_pass = findViewById(R.id.et_pass);

        // The field's original typeface is kept because switching to a password input type can
        // change it; onTouchEditPass puts it back on every press and release.
        final Typeface a = et_pass.getTypeface();
        iv_pass_show.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEditPass(event, et_pass, a);
            }
        });
        spinner_role = findViewById(R.id.spinner_role);
        et_email = findViewById(R.id.et_email);
        rl_asset = findViewById(R.id.rl_asset);
        rl_geo_target = findViewById(R.id.rl_geo_target);
        ll_asset_share_details = findViewById(R.id.ll_asset_share_details);
        ll_geo_share_details = findViewById(R.id.ll_geo_share_details);
        ImageView iv_back_btn = findViewById(R.id.iv_back_btn);
        final FontTextView tv_user_reset_password = findViewById(R.id.tv_reset_password);
        ll_school_user = findViewById(R.id.ll_school_user);
        et_class = findViewById(R.id.et_class);

        rl_dar = findViewById(R.id.rl_dar);
        cb_dar = findViewById(R.id.cb_dar);
        tv_user_reset_password.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.user_reset_pass)) + "?");

        // Accent colours come from the config: the header background colour when the bg flag is
        // set, otherwise the slider colour. Color.parseColor throws IllegalArgumentException for a
        // string it cannot parse.
        if (application.getConfig().getUi().isBg()) {
            spinner_role.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            findViewById(R.id.view_divider).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_create.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_user_reset_password.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_back_btn.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));


        } else {
            findViewById(R.id.view_divider).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_back_btn.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_create.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_user_reset_password.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spinner_role.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));

        }
        tv_user_reset_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the current user's id, so it needs a non-null userResponse when tapped.
                baseActivity.showUserResetPassDialog(userResponse.getId());
            }
        });
        et_email.setCustomValidator(new EmailOrMobileValidator());
        et_pass.setCustomValidator(new PasswordValidator());
        if (type_temp == 1) {
            tv_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.add_user)));
            tv_create.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.process)));
            ll_container.setVisibility(View.VISIBLE);

        } else {

            // In edit mode the email is not typed, so the keyboard is kept hidden when the dialog
            // opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            if (empCustId != null) {

                tv_user_reset_password.setVisibility(Utils.getPermissionVisibility(baseActivity,baseActivity.getResources().getString(R.string.customer_user_password_reset)));

                // getPermissionVisibility is compared with 0, the value of View.VISIBLE; without
                // the update permission the button is hidden but still takes up its space.
                if (Utils.getPermissionVisibility(baseActivity,baseActivity.getResources().getString(R.string.customer_user_update)) == 0) {
                    tv_create.setVisibility(View.VISIBLE);
                }
                else {
                    tv_create.setVisibility(View.INVISIBLE);
                }
            }
            else {
                if (Utils.getPermissionVisibility(baseActivity,baseActivity.getResources().getString(R.string.user_update)) == 0) {
                    tv_create.setVisibility(View.VISIBLE);
                }
                else {
                    tv_create.setVisibility(View.INVISIBLE);
                }
            }


            // The field container stays hidden until autoFillUserData shows it once the data has
            // arrived.
            ll_container.setVisibility(View.GONE);
            tv_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.up_user)));
            tv_create.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.update)));

            // Marks a user passed in by the caller, so in customer mode validate sends only role
            // changes for it.
            if (userResponse != null) {
                userResponse.setGetAPI(true);
            }
            // Role data is loaded first; the stored user is filled in when the role response
            // arrives.
            if (empCustId == null) {
                process(10);
            }
            else {
                process(8);
            }

        }

        spinner_role.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only plain user mode reacts to role changes, because only userRoleList holds
                // UserRole objects with the flags filterRoleView reads.
                if (empCustId == null) {

                    UserRole data = (UserRole) adapterView.getItemAtPosition(i);

                    filterRoleView(data);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        tv_create.setOnClickListener(this);
        iv_back_btn.setOnClickListener(this);
        findViewById(R.id.iv_add_asset_list).setOnClickListener(this);
        findViewById(R.id.iv_add_geo_target).setOnClickListener(this);

        findViewById(R.id.tv_reset_time).setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);


    }

    @Override
    public Object getEntity(int position) {
        return null;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    @Override
    public void selectAssetData(HashMap<String, String> assetData, int type) {

        if (type == 0) {
           buildDataGeo(assetData);
        } else {
            buildData(assetData);
        }

    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    /**
     * Runs only for a user with an id. It locks the name and password fields, loads stored times
     * into startTime and endTime, fills email, class and DAR, and selects the stored role. It is
     * called after a lookup, when roles may not be loaded yet so no role is selected, and again
     * when the role list arrives.
     */
    private void autoFillUserData() {
        if (userResponse != null && userResponse.getId() != null) {

            ll_container.setVisibility(View.VISIBLE);
            userResponse = userResponse;
            et_pass.setEnabled(false);

            et_first_name.setEnabled(false);
            et_last_name.setEnabled(false);
            rl_user_pass.setBackgroundResource(R.drawable.rounded_corner_pass);

            et_last_name.setBackgroundResource(R.drawable.rounded_corner_diff_color);
            et_first_name.setBackgroundResource(R.drawable.rounded_corner_diff_color);
            if (userResponse.getStart() != null) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(userResponse.getStart());

                startTime = c;
                tv_start_time.setText(timeFormat.format(c.getTime()));
                tv_start_time.setTextColor(Color.BLACK);
            }
            if (userResponse.getEnd() != null) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(userResponse.getEnd());

                endTime = c;
                tv_end_time.setText(timeFormat.format(c.getTime()));
                tv_end_time.setTextColor(Color.BLACK);
            }

            et_email.setText(userResponse.getEmail());
            // Filler so the disabled password field looks filled. It is never sent: saveAddUser
            // drops the password of a user that has an id.
            et_pass.setText(FAKE_PASSWORD);

            if (userResponse.getClassName() !=null) {
                et_class.setText(userResponse.getClassName());
                // The cursor is placed after the loaded class name so editing continues at the
                // end.
                et_class.setSelection(et_class.getText().length());
            }

            // i counts every entry, so it always equals the spinner position; if several entries
            // match, the last one is selected.
            int i = 0;
            if (empCustId == null) {
               et_first_name.setText(userResponse.getFirstName());
                // userRoleList starts with the select-role entry, so counting from 0 over the
                // whole list gives the right spinner position.
                if (userRoleList != null && userRoleList.size() > 0 && userResponse.getRoleId() != null) {
                    for (UserRole userRole : userRoleList) {
                        if (userRole.getId().equals(userResponse.getRoleId())) {
                            spinner_role.setSelection(i);

                        }
                        i++;
                    }
                }
            } else {
                // Customer-employee users have a single name, shown in the first-name field, and
                // their role is matched against roleList.
                et_first_name.setText(userResponse.getName());
                if (roleList != null && roleList.size() > 0 && userResponse.getRoleId() != null) {
                    for (Role role : roleList) {
                        if (role.getId().equals(userResponse.getRoleId())) {
                            spinner_role.setSelection(i);

                        }
                        i++;
                    }
                }
            }
            et_last_name.setText(userResponse.getLastName());
            // validate compares this checkbox with the stored flag to decide whether the DAR
            // setting changed.
            cb_dar.setChecked(userResponse.isDar());

        }
    }
}
