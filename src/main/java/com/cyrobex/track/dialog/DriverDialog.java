/*
 * Runs a dialog that adds a new driver, or loads an existing one by id to show or edit it.
 * onCreate themes the views from the app's header colours and, when an id was given, sends request
 * 1; its answer in onResponse fills the form and builds the status-action rows. The Done button,
 * or a confirmed action row, calls validate, which checks the fields and fills driverRequest. It
 * then either uploads a newly picked photo first, with uploadSuccess re-entering validate, or
 * sends request 0 to create or 2 to update. A successful save sets Constants.REFRESH_DATA and
 * dismisses the dialog; mulImageData, driverRequest and driver_id are the state these steps share.
 */
package com.cyrobex.track.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnImageUpload;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.MultiplePicture;
import com.cyrobex.track.request.DriverRequest;
import com.cyrobex.track.response.DriverGetResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.MobileValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.LinkedHashMap;
import java.util.List;

public class DriverDialog extends GenericDialog implements APICallBack, OnAddPhoto, OnImageUpload {

    private ImageView iv_driver_pic;
    /**
     * Passed as the callback to the API manager, the photo dialog and the image uploader, and set
     * to null in onResponse once the dialog has been dismissed after a save.
     */
    private DriverDialog instance = DriverDialog.this;
    private FontEditTextView et_name, et_address;
    private ProgressBar pb_loader;
    FragmentActivity baseActivity;
    private FloatingActionButton fab_call;
    private RelativeLayout rl_done, rl_camera;
    private ScrollView sv_container;
    private FontEditTextView et_helper_name, et_attendant_name;
    private ImageView iv_he_contact;
    private AutoValidationEditText et_he_contact;
    private AutoValidationEditText et_contact;
    private LinearLayout ll_actions;
    private String driver_id;
    /**
     * Holds the current photo: a local uri once the user picks a picture, or only a remote url
     * when the loaded driver already has a thumbnail; validate chooses its branch by which of the
     * two is set.
     */
    private MulImageData mulImageData;
    /**
     * Nullable; autoFillData treats both null and false as read-only mode.
     */
    private Boolean update;
    private TrackApplication application;
    /**
     * Rebuilt on each validate call and read later by process, so process(0) and process(2) rely
     * on validate having run first.
     */
    private DriverRequest driverRequest;
    /**
     * The upload-retry dialog; uploadError dismisses any earlier one before showing a new one, so
     * only one is open at a time.
     */
    private ConfirmDialog newFragment;
    private FontBoldTextView tv_header_title;

    public DriverDialog(@NonNull Context context, String driver_id, Boolean update) {
        super(context);
        // requestFeature has to run before any content is set, which is why it is in the
        // constructor and not after setContentView in onCreate.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The cast needs the context to be a FragmentActivity, which is also what gives
        // getSupportFragmentManager for the confirm dialogs.
        baseActivity = (FragmentActivity) context;
        application = ((TrackApplication) baseActivity.getApplication());
        this.driver_id = driver_id;
        this.update = update;
    }

    private void actionView(List<KeyValue> actions) {
        // Clearing first keeps the rows from piling up if the actions are shown again.
        ll_actions.removeAllViews();
        if (actions != null && !actions.isEmpty()) {
            // Counted from 1 so it can be compared with the list size; with 3 actions the divider
            // shows under rows 1 and 2 and is hidden under row 3.
            int itemPosition = 1;
            for (KeyValue value : actions) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.driver_actions, null);
                FontBoldTextView tv_value = view.findViewById(R.id.tv_value);
                View view_divider = view.findViewById(R.id.view_divider);
                tv_value.setText(value.getValue());
                // When isBg is true, the config's bg colour is the fill and slider is the text and
                // divider colour; otherwise the two are swapped, the same swap onCreate applies to
                // the rest of the dialog.
                if (application.getConfig().getUi().isBg()) {
                    tv_value.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    tv_value.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                } else {
                    tv_value.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    tv_value.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                }

                if (itemPosition == actions.size()) {
                    view_divider.setVisibility(View.GONE);
                } else {
                    view_divider.setVisibility(View.VISIBLE);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each row asks for confirmation first; on yes, validate runs with this
                        // row's key, which it sends as the driver's new status.
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                    @Override
                                    public void onYes() {
                                        validate(value.getKey());
                                    }

                                    @Override
                                    public void onNo() {

                                    }
                                }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.want_to_update_status)),
                                null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
                itemPosition++;
                ll_actions.addView(view);
            }
        }
    }

    private void autoFillData(final DriverGetResponse driver) {
        // The id from the server replaces the one passed in, and later update requests use it.
        driver_id = driver.getId();
        et_name.setText(driver.getName());
        // Puts the cursor at the end of the filled text; the same pattern follows for each field
        // that gets a value.
        et_name.setSelection(et_name.getText().length());
        if (driver.getAddress() != null) {
            et_address.setText(driver.getAddress());
            et_address.setSelection(et_address.getText().length());
        }
        if (driver.getHelperName() != null) {
            et_helper_name.setText(driver.getHelperName());
            et_helper_name.setSelection(et_helper_name.getText().length());
        }
        // The call icon next to the helper number is shown only when a number came back.
        if (Utils.isNotEmpty(driver.getHelperNo())) {
            et_he_contact.setText(driver.getHelperNo());
            et_he_contact.setSelection(et_he_contact.getText().length());
            iv_he_contact.setVisibility(View.VISIBLE);
        }
        if (driver.getAttendantName() != null) {
            et_attendant_name.setText(driver.getAttendantName());
            et_attendant_name.setSelection(et_attendant_name.getText().length());
        }
        if (driver.getThumb() != null) {
            Picasso.with(baseActivity).load(driver.getThumb())
                    .fit().centerCrop()
                    .placeholder(baseActivity.getResources().getDrawable(R.drawable.default_user))
                    .transform(new RoundedTransformation(300, 1)).into(iv_driver_pic);
            // Records the existing thumbnail as a url with no local uri, so validate resends that
            // url instead of uploading a file.
            mulImageData = new MulImageData(null, driver.getThumb(), true, 1);
        }
        if (driver.getContact() != null) {
            et_contact.setText(driver.getContact());
            et_contact.setSelection(et_contact.getText().length());
            // The call button appears only when the driver has a contact, and it dials the number
            // from the response, not the edited field.
            fab_call.setVisibility(View.VISIBLE);
            fab_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.calling(driver.getContact(), baseActivity);
                }
            });
        }
        // The status line is read-only; without a status the whole status row is hidden.
        if (driver.getStatus() != null) {
            ((FontEditTextView) findViewById(R.id.tv_status)).setText(driver.getStatus().getValue());
            ((FontEditTextView) findViewById(R.id.tv_status)).setSelection(driver.getStatus().getValue().length());
            ((FontEditTextView) findViewById(R.id.tv_status)).setEnabled(false);
            // The icon is tinted green only for the key "ACTIVE"; any other key gets red.
            if (driver.getStatus().getKey().equals("ACTIVE")) {
                ((ImageView) findViewById(R.id.iv_status_icon)).setColorFilter(Color.parseColor("#007F46"));
            } else {
                ((ImageView) findViewById(R.id.iv_status_icon)).setColorFilter(Color.parseColor("#D02630"));
            }
            findViewById(R.id.ll_status).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_status).setVisibility(View.GONE);
        }
        // Rebuilds the action rows from the actions the server sent for this driver.
        actionView(driver.getActions());
        // In read-only mode, name, contact and address are locked, the camera and Done controls
        // are hidden, and the title changes to the details string.
        if (update == null || !update) {
            et_name.setEnabled(false);
            et_contact.setEnabled(false);
            et_address.setEnabled(false);
            rl_camera.setVisibility(View.GONE);
            rl_done.setVisibility(View.INVISIBLE);
            tv_header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.driver_details)));
        }
    }

    private void showImageDialog() {
        // Opens the viewer only when there is something to show; a local uri is preferred and sent
        // as "path", otherwise the remote url goes as "data".
        if (mulImageData != null && (mulImageData.getUri() != null || mulImageData.getUrl() != null)) {
            Intent view = new Intent(baseActivity, ImageViewer.class);
            if (mulImageData.getUri() != null) {
                view.putExtra("path", mulImageData.getUri().toString());
            } else if (mulImageData.getUrl() != null) {
                view.putExtra("data", mulImageData.getUrl());
            }
            baseActivity.startActivity(view);
        }
    }

    @Override
    public boolean isAvailable() {
        // Always reports the dialog as available.
        return true;
    }

    @Override
    public Object getEntity(int type) {
        // This dialog has no entity to give back for any type.
        return null;
    }

    @Override
    public void clickImage(MulImageData imageData, Uri uri) {
        // Called with the picture the user chose in the add-photo dialog.
        uploadImage(uri);
    }

    private void uploadImage(Uri uri) {
        // The picked uri is replaced by the one ImagePickHelper.comparesImage returns, and that
        // uri is used from here on.
        uri = ImagePickHelper.comparesImage(uri, baseActivity);
        // Nothing is sent here: storing the uri makes validate take the upload branch when the
        // user saves.
        mulImageData = new MulImageData(uri, ImagePickHelper.getPaths(), null, false, "IMAGE");
        // Shows the new picture as a round preview at once.
        Picasso.with(baseActivity).load(uri).fit().centerCrop().transform(new RoundedTransformation(300, 1)).into(iv_driver_pic);
    }

    /**
     * Signature, document, sound and location results are not used by this dialog, so these
     * callbacks do nothing.
     */
    @Override
    public void getSignature(MulImageData imageData, Uri uri) {

    }

    @Override
    public void getDocument(MulImageData imageData, Intent data) {

    }

    @Override
    public void getSound(MulImageData imageData, Intent data) {

    }

    @Override
    public void getLocation(String url, GeoData geoData, LinkedHashMap<String, Object> params) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_driver);
        pb_loader = findViewById(R.id.pb_loader);
        ll_actions = findViewById(R.id.ll_actions);
        iv_driver_pic = findViewById(R.id.iv_driver_pic);
        ImageView iv_boarder = findViewById(R.id.iv_boarder);
        rl_camera = findViewById(R.id.rl_camera);
        ImageView iv_camera_bg = findViewById(R.id.iv_camera_bg);
        ImageView iv_camera = findViewById(R.id.iv_camera);
        ImageView iv_dismiss = findViewById(R.id.iv_dismiss);
        rl_done = findViewById(R.id.rl_done);
        ImageView iv_fill_done = findViewById(R.id.iv_fill_done);
        ImageView iv_done = findViewById(R.id.iv_done);
        tv_header_title = findViewById(R.id.tv_header_title);
        ImageView iv_name_icon = findViewById(R.id.iv_name_icon);
        et_name = findViewById(R.id.et_name);
        ImageView iv_contact_icon = findViewById(R.id.iv_contact_icon);
        et_contact = findViewById(R.id.et_contact);
        // Both phone fields use MobileValidator, and validate checks the result through
        // hasValidInput.
        et_contact.setCustomValidator(new MobileValidator());
        ImageView iv_address_icon = findViewById(R.id.iv_address_icon);
        et_address = findViewById(R.id.et_address);
        sv_container = findViewById(R.id.sv_container);
        fab_call = findViewById(R.id.fab_call);
        final RelativeLayout rl_overlay = findViewById(R.id.rl_overlay);
        et_helper_name = findViewById(R.id.et_helper_name);
        et_he_contact = findViewById(R.id.et_he_contact);
        et_he_contact.setCustomValidator(new MobileValidator());
        et_attendant_name = findViewById(R.id.et_attendant_name);

        // bg and slider are swapped by isBg here in the same way as in actionView, so the header,
        // icons and call button share one colour pair.
        String bg, slider;
        if (application.getConfig().getUi().isBg()) {
            bg = application.getConfig().getUi().getColors().getHeader().getBg();
            slider = application.getConfig().getUi().getColors().getHeader().getSlider();
        } else {
            bg = application.getConfig().getUi().getColors().getHeader().getSlider();
            slider = application.getConfig().getUi().getColors().getHeader().getBg();
        }
        rl_overlay.setBackgroundColor(Color.parseColor(bg));
        iv_boarder.setColorFilter(Color.parseColor(slider));
        iv_camera_bg.setColorFilter(Color.parseColor(slider));
        iv_camera.setColorFilter(Color.parseColor(bg));
        iv_done.setColorFilter(Color.parseColor(bg));
        iv_dismiss.setColorFilter(Color.parseColor(slider));
        iv_fill_done.setColorFilter(Color.parseColor(slider));
        iv_he_contact = findViewById(R.id.iv_he_contact);
        iv_he_contact.setColorFilter(Color.parseColor(bg));

        tv_header_title.setTextColor(Color.parseColor(slider));
        fab_call.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(bg)));
        fab_call.setColorFilter(Color.parseColor(slider));

        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        rl_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done saves without a status change, since no action key is passed.
                validate(null);
            }
        });

        rl_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only these two host activity types can open the photo picker; with any other
                // host the tap does nothing.
                if (baseActivity instanceof BaseActivity) {
                    ((BaseActivity) baseActivity).showAddPhotoDialog(false, true, instance);
                } else if (baseActivity instanceof AssetDetailActivity) {
                    ((AssetDetailActivity) baseActivity).showAddPhotoDialog(false, true, instance);
                }
            }
        });
        iv_driver_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageDialog();
            }
        });

        // With an id the form stays hidden behind the loader until request 1 returns; without one
        // the dialog opens as an empty add form.
        if (driver_id != null) {
            tv_header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_driver)));
            sv_container.setVisibility(View.GONE);
            pb_loader.setVisibility(View.VISIBLE);
            process(1);
        } else {
            sv_container.setVisibility(View.VISIBLE);
            pb_loader.setVisibility(View.GONE);
            tv_header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_driver)));
        }
        // The helper and attendant section is always made visible.
        findViewById(R.id.ll_school_user).setVisibility(View.VISIBLE);

        iv_he_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String contact = et_he_contact.getText().toString().trim();
                // Dials only when the trimmed helper number has at least 10 characters.
                if (!contact.isEmpty() && contact.length() >= 10) {
                    Utils.calling(contact, baseActivity);
                }
            }
        });

        et_he_contact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The call icon follows the typed length: 9 characters hide it, 10 or more show
                // it.
                if (s.length() >= 10) {
                    iv_he_contact.setVisibility(View.VISIBLE);
                } else {
                    iv_he_contact.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    final void validate(String actionKey) {
        // Done is disabled so one save is not sent twice. Each early return below enables it
        // again, and onResponse or uploadError enable it once a request ends.
        rl_done.setEnabled(false);
        if (!et_name.getText().toString().isEmpty()) {
            // The contact is required and must pass the mobile validator.
            if (!et_contact.getText().toString().isEmpty() && et_contact.hasValidInput()) {
                boolean isValid = true;
                // The helper number is optional, but once typed it has to be valid, or the save
                // stops here.
                if (!et_he_contact.getText().toString().isEmpty() && !et_he_contact.hasValidInput()) {
                    GenericToast.getInstance(baseActivity).show("Please enter valid helper number", Toast.LENGTH_SHORT);
                    isValid = false;
                }
                if (isValid) {
                    // The host activity's shared loader covers the screen while the save or upload
                    // runs.
                    if (baseActivity instanceof BaseActivity) {
                        ((BaseActivity) baseActivity).genericLoaderStart();
                    } else if (baseActivity instanceof AssetDetailActivity) {
                        ((AssetDetailActivity) baseActivity).genericLoaderStart();
                    }

                    driverRequest = new DriverRequest();
                    driverRequest.setName(et_name.getText().toString().trim());
                    driverRequest.setContact(et_contact.getText().toString().trim());
                    // Optional fields are set only when the box is not empty, so empty fields are
                    // left unset in the request.
                    if (!et_address.getText().toString().isEmpty()) {
                        driverRequest.setAddress(et_address.getText().toString().trim());
                    }
                    if (!et_helper_name.getText().toString().isEmpty()) {
                        driverRequest.setHelperName(et_helper_name.getText().toString().trim());
                    }
                    if (!et_he_contact.getText().toString().isEmpty()) {
                        driverRequest.setHelperNo(et_he_contact.getText().toString().trim());
                    }
                    if (!et_attendant_name.getText().toString().isEmpty()) {
                        driverRequest.setAttendantName(et_attendant_name.getText().toString().trim());
                    }
                    // A status goes into the request only when an action row triggered the save.
                    if (Utils.isNotEmpty(actionKey)) {
                        driverRequest.setStatus(actionKey);
                    }

                    // A local uri means a new photo: it is uploaded first, with the action key
                    // stored on the image so uploadSuccess can hand it back to validate.
                    if (mulImageData != null) {
                        if (mulImageData.getUri() != null) {
                            if (Utils.isNotEmpty(actionKey)) {
                                mulImageData.setStatus(actionKey);
                            }
                            ImagePickHelper.uploadImageTos3(baseActivity, instance, mulImageData, "driver/profile");
                        } else if (mulImageData.getUrl() != null) {
                            if (driver_id != null) {
                                Gson gson = new Gson();
                                driverRequest.setThumb(gson.toJson(new MultiplePicture(mulImageData.getActionType(), mulImageData.getUrl())));
                                process(2);
                            } else {
                                driverRequest.setThumb(mulImageData.getUrl());
                                process(0);
                            }
                        } else if (driver_id != null) {
                            process(2);
                        } else {
                            process(0);
                        }
                    } else if (driver_id != null) {
                        process(2);
                    } else {
                        process(0);
                    }

                } else {
                    rl_done.setEnabled(true);
                }
            } else {
                rl_done.setEnabled(true);
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_enter_valid_contact)), Toast.LENGTH_SHORT);
            }
        } else {
            rl_done.setEnabled(true);
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_enter_valid_name)), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void clickRemove() {

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        // Runs for every request type and any outcome, so the loaders and the Done button are
        // reset before the result is checked.
        pb_loader.setVisibility(View.GONE);
        rl_done.setEnabled(true);
        if (baseActivity instanceof BaseActivity) {
            ((BaseActivity) baseActivity).genericLoaderClose();
        } else if (baseActivity instanceof AssetDetailActivity) {
            ((AssetDetailActivity) baseActivity).genericLoaderClose();
        }
        // The switch runs only when Utils.handleResponse accepts the response for this request
        // type.
        if (Utils.handleResponse(this, error, response, null, true, requestType)) {
            switch (requestType) {
                case 1:
                    // Request 1 returns a DriverGetResponse; the form is shown and filled from it.
                    DriverGetResponse driverGetResponse = (DriverGetResponse) response;
                    sv_container.setVisibility(View.VISIBLE);
                    pb_loader.setVisibility(View.GONE);
                    autoFillData(driverGetResponse);
                    break;
                case 0:
                case 2:
                    // After a create or update, REFRESH_DATA is set to true and the dialog closes;
                    // clearing instance means a later response will not try to dismiss it again.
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
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int requestType) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    // Request types: 0 creates a driver, 1 loads one, 2 updates one.
    @Override
    public void process(int requestType) {
        // Create and update first reset REFRESH_DATA to false, which only a successful response
        // sets back to true.
        switch (requestType) {
            case 0:
                Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().driverCreate(instance, driverRequest, application.getCurrentUser(), requestType);
                break;
            case 1:
                // The load request shows the dialog's own loader; create and update rely on the
                // host loader started in validate.
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().driverGet(instance, application.getCurrentUser(), driver_id, requestType);
                break;
            case 2:
                Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().driverUpdate(instance, driverRequest, application.getCurrentUser(), driver_id, requestType);
                break;
        }
    }

    @Override
    public void uploadError(final MulImageData imageData) {
        // A failed upload ends the save, so Done is enabled again and the host loader is closed
        // before the retry dialog is shown.
        rl_done.setEnabled(true);
        if (baseActivity instanceof BaseActivity) {
            ((BaseActivity) baseActivity).genericLoaderClose();
        } else if (baseActivity instanceof AssetDetailActivity) {
            ((AssetDetailActivity) baseActivity).genericLoaderClose();
        }
        // Any retry dialog still open is closed, so repeated failures do not stack dialogs.
        if (newFragment != null) {
            newFragment.dismiss();
            newFragment = null;
        }
        newFragment = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                    @Override
                    public void onYes() {
                        // Retry sends the same image data again, still carrying the status set in
                        // validate, and only when it has a local uri.
                        if (imageData != null && imageData.getUri() != null) {
                            if (baseActivity instanceof BaseActivity) {
                                ((BaseActivity) baseActivity).genericLoaderStart();
                            } else if (baseActivity instanceof AssetDetailActivity) {
                                ((AssetDetailActivity) baseActivity).genericLoaderStart();
                            }
                            rl_done.setEnabled(false);
                            ImagePickHelper.uploadImageTos3(baseActivity, instance, imageData, "driver/profile");
                        }
                    }

                    @Override
                    public void onNo() {

                    }
                }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_failed)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_again)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.retry)));
        newFragment.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
    }

    @Override
    public void uploadSuccess(MulImageData imageData) {
        // The uploaded data replaces the current photo data before the request is built again.
        mulImageData = imageData;
        imageData.setActionType(0);
        // validate runs again and gets back the status the image carried from the first pass, so
        // an action-row save keeps its status after the upload.
        validate(imageData.getStatus());
    }
}
