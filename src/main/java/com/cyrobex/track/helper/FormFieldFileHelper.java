/*
 * Runs the capture flows for one file-type form field (camera photo, PDF attachment, signature and
 * map location) and hands each result to an OnAddPhoto listener together with the field's
 * MulImageData. Before starting an activity it installs itself as the host activity's result
 * callback, and it removes itself after a delivered result. When a permission is missing, it
 * installs itself as the permission receiver and requests the permission with a code that
 * onPermissionReceived maps back to the same flow. Camera and gallery images go through UCrop,
 * limited to the customer's configured image size, before clickImage is called.
 */
package com.cyrobex.track.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.CaptureSignatureActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnActivityResult;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.GenericToast;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.LinkedHashMap;

public class FormFieldFileHelper implements PermissionReceiver, OnActivityResult, OnGetLocation {

    /**
     * Request code for the file picker, matched in activityResult to route the data to
     * getDocument.
     */
    private static final int ATTACHMENT_LOAD = 23;
    /**
     * Kept from showLocationMap so that a location-permission grant can rerun it with the same
     * form data.
     */
    private LinkedHashMap<String, Object> formDetailsData;
    private OnAddPhoto onAddPhoto;
    private FragmentActivity activity;
    private MulImageData mulImageData;
    private GeoData geoData;
    private TrackApplication application;
    private FormFieldFileHelper instance;

    /**
     * The cast requires activity to be a FragmentActivity; otherwise a ClassCastException is
     * thrown here.
     */
    FormFieldFileHelper(Activity activity, OnAddPhoto onAddPhoto, MulImageData mulImageData) {
        this.onAddPhoto = onAddPhoto;
        this.activity = (FragmentActivity) activity;
        this.mulImageData = mulImageData;
        this.application = (TrackApplication) activity.getApplication();
        this.instance = this;
    }

    /**
     * Returns true only for a location mode other than -1, 0 and 2. For -1 it registers for
     * permission results and requests fine location with code 3, while 0 and 2 show the
     * location_disabled or GPS_battery_mode message instead.
     */
    private boolean confirmLocEnable() {
        boolean gps_enabled = false;
        int locationMode = Utils.getLocationMode(activity);
        if (locationMode == -1) {
            permission();
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
        } else if (locationMode == 0) {
            Utils.buildMapNoGps(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.location_disabled)), activity);
        } else if (locationMode == 2) {
            Utils.buildMapNoGps(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.GPS_battery_mode)), activity);
        } else {
            gps_enabled = true;
        }
        return gps_enabled;
    }

    public static FormFieldFileHelper newInstance(Activity activity, OnAddPhoto onAddPhoto, MulImageData mulImageData) {
        return new FormFieldFileHelper(activity, onAddPhoto, mulImageData);
    }

    /**
     * Passing true removes this helper as the host's result callback, and passing false installs
     * it. Only BaseActivity and AssetDetailActivity hosts are affected; nothing is set on any
     * other activity.
     */
    private void onActivityResult(boolean isFalse) {
        if (isFalse) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).onActivityResult = null;
            } else if (activity instanceof AssetDetailActivity) {
                ((AssetDetailActivity) activity).onActivityResult = null;
            }
        } else {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).onActivityResult = this;
            } else if (activity instanceof AssetDetailActivity) {
                ((AssetDetailActivity) activity).onActivityResult = this;
            }
        }
    }

    /**
     * Registers for permission results on the same two host types; nothing here removes the
     * registration.
     */
    private void permission() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).permissionReceived = this;
        } else if (activity instanceof AssetDetailActivity) {
            ((AssetDetailActivity) activity).permissionReceived = this;
        }
    }

    void showLocationMap(LinkedHashMap<String, Object> formDetailsData) {
        this.formDetailsData = formDetailsData;
        // The stored GeoData for this field is looked up under mulImageData's id, so mulImageData
        // must not be null here.
        geoData = (GeoData) formDetailsData.get(mulImageData.getId());
        // The map opens only on a BaseActivity host, which is given this helper as the
        // OnGetLocation that later receives the picked address.
        if (confirmLocEnable() && activity instanceof BaseActivity)
            ((BaseActivity) activity).showOnLocMap(geoData, instance, formDetailsData);
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
        application = (TrackApplication) activity.getApplication();
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ImagePickHelper.GALLERY) {
                if (data != null && data.getData() != null) {
                    // Gallery picks are cropped into the fixed cache file named cropped, keeping
                    // the source aspect ratio, so each crop overwrites the previous one. UCrop's
                    // result comes back here as REQUEST_CROP.
                    File destFile = new File(activity.getCacheDir(), "cropped");
                    Uri destinationUri = Uri.fromFile(destFile);
                    Uri sourceUri = data.getData();
                    UCrop.of(sourceUri, destinationUri)
                            .useSourceImageAspectRatio()
                            .withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight())
                            .start(activity);
                }
            } else if (requestCode == ImagePickHelper.CAMERA) {
                File destFile = new File(activity.getCacheDir(), "cropped");
                Uri destinationUri = Uri.fromFile(destFile);
                // Camera shots are cropped from the uri stored by openCamera. The callback is
                // still registered at this point, so the crop result also arrives here.
                UCrop.of(mulImageData.getUri(), destinationUri)
                        .withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight())
                        .start(activity);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // Only the crop result, not the raw camera or gallery result, unregisters the
                // callback, and it does so after clickImage.
                Uri resultUri = UCrop.getOutput(data);
                onAddPhoto.clickImage(mulImageData, resultUri);
                onActivityResult(true);
            } else if (requestCode == ATTACHMENT_LOAD) {
                onAddPhoto.getDocument(mulImageData, data);
                onActivityResult(true);
            } else if (requestCode == 401) {
                onAddPhoto.getSound(mulImageData, data);
                onActivityResult(true);
            }
        } else if (resultCode == 1 && requestCode == 301) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data.getByteArrayExtra("byteArray"), 0, data.getByteArrayExtra("byteArray").length);
            Uri uri = ImagePickHelper.getScaledImageUri(activity, bitmap);
            onAddPhoto.getSignature(mulImageData, uri);
            onActivityResult(true);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // A crop error only shows UCrop's message; the callback stays registered.
            GenericToast.getInstance(activity).show(UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT);
        }
    }

    void openFilePicker() {
        // Needs storage write permission. Without it, a request is made with code 114, and a grant
        // reruns this method through onPermissionReceived.
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
            onActivityResult(false);

            String[] mimeTypes = {"application/pdf"};

            Intent filePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            filePickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            filePickerIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The broad file type is narrowed to PDF through EXTRA_MIME_TYPES on KitKat and later.
            filePickerIntent.setType("file/*");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                filePickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }

            this.activity.startActivityForResult(filePickerIntent, ATTACHMENT_LOAD);
        } else {
            permission();
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 114);
        }
    }

    void openSignatureCapture() {
        // Follows the same permission pattern as the file picker, using code 4 for the request and
        // 301 for the signature result.
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
            onActivityResult(false);
            Intent signIntent = new Intent(activity, CaptureSignatureActivity.class);
            this.activity.startActivityForResult(signIntent, 301);
        } else {
            permission();
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        }
    }

    /**
     * Forwards the address picked on the map under this field's id.
     */
    @Override
    public void getLocationAddress(GeoData geoData, LinkedHashMap<String, Object> formDetailsData) {
        onAddPhoto.getLocation(mulImageData.getId(), geoData, formDetailsData);
    }

    @Override
    public void onPermissionReceived(int forPermission) {
        // Each code matches one requestPermissions call in this class, so a grant retries the flow
        // that asked for it; other codes are ignored.
        if (forPermission == 2) {
            openCamera();
        } else if (forPermission == 3) {
            showLocationMap(formDetailsData);
        } else if (forPermission == 4) {
            openSignatureCapture();
        } else if (forPermission == 114) {
            openFilePicker();
        }
    }

    public void openCamera() {
        // Both camera and storage permission are required; when either is missing, both are
        // requested together with code 2.
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
            onActivityResult(false);
            // The uri and path from ImagePickHelper are stored in mulImageData, which is created
            // when absent, so that the CAMERA result can crop from that uri.
            Uri imageUri = ImagePickHelper.cameraOpen(activity);
            if (mulImageData != null) {
                mulImageData.setUri(imageUri);
                mulImageData.setPath(ImagePickHelper.getPaths());
            } else {
                this.mulImageData = new MulImageData(imageUri, ImagePickHelper.getPaths(), null, false, "IMAGE");
            }
        } else {
            permission();
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }
}
