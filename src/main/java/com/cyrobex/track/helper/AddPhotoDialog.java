package com.cyrobex.track.helper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnActivityResult;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.GenericToast;
import com.yalantis.ucrop.UCrop;

/**
 * Bottom sheet to add a photo: take one with the camera or choose one from the gallery, then crop
 * it; the cropped image goes to OnAddPhoto.clickImage. "Remove photo" (OnAddPhoto.clickRemove) is
 * offered when the first flag is set (the caller holds an image), the gallery when the second is.
 *
 * The host activity hands it the results (onActivityResult) while it is showing; it also registers
 * itself as the host's onActivityResult and permissionReceived (BaseActivity, AssetDetailActivity),
 * as FormFieldFileHelper does.
 */
public class AddPhotoDialog extends Dialog implements OnActivityResult, PermissionReceiver {
    private static final int REQUEST_PERMISSION_CAMERA = 2;
    private final Activity activity;
    private final OnAddPhoto onAddPhoto;
    private Uri cameraUri;
    private Uri cropUri;

    public AddPhotoDialog(Activity activity, boolean removePhoto, boolean gallery, OnAddPhoto onAddPhoto) {
        super(activity);
        this.activity = activity;
        this.onAddPhoto = onAddPhoto;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_photo);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        setText(R.id.tv_title, R.string.add_photo);
        setText(R.id.tv_camera, R.string.take_photo);
        setText(R.id.tv_gallery, R.string.choose_gallery);
        setText(R.id.tv_remove, R.string.remove_photo);
        setText(R.id.tv_cancel, R.string.cncl);
        findViewById(R.id.tv_gallery).setVisibility(gallery ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_remove).setVisibility(removePhoto ? View.VISIBLE : View.GONE);

        findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCamera();
            }
        });
        findViewById(R.id.tv_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register(true);
                ImagePickHelper.galleryOpen(AddPhotoDialog.this.activity);
            }
        });
        findViewById(R.id.tv_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                AddPhotoDialog.this.onAddPhoto.clickRemove();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void setText(int viewId, int stringId) {
        ((TextView) findViewById(viewId)).setText(Utils.getLocaleValue(activity, activity.getResources().getString(stringId)));
    }

    /**
     * The camera needs its permission; without it the permission is asked for (request 2) and the
     * camera opens once it is granted.
     */
    private void openCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            register(true);
            cameraUri = ImagePickHelper.cameraOpen(activity);
        } else {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).permissionReceived = this;
            } else if (activity instanceof AssetDetailActivity) {
                ((AssetDetailActivity) activity).permissionReceived = this;
            }
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
        }
    }

    @Override
    public void onPermissionReceived(int requestCode) {
        if (requestCode == REQUEST_PERMISSION_CAMERA && isShowing()
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    /**
     * true makes this dialog the host's receiver of activity results, false clears it (only when
     * it is still this dialog).
     */
    private void register(boolean receive) {
        if (activity instanceof BaseActivity) {
            BaseActivity host = (BaseActivity) activity;
            if (receive || host.onActivityResult == this) {
                host.onActivityResult = receive ? this : null;
            }
        } else if (activity instanceof AssetDetailActivity) {
            AssetDetailActivity host = (AssetDetailActivity) activity;
            if (receive || host.onActivityResult == this) {
                host.onActivityResult = receive ? this : null;
            }
        }
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Camera (101) or gallery (201) result: the image is cropped; crop result: the image is handed
     * to OnAddPhoto.clickImage and the dialog closes. A cancelled pick leaves the dialog open.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ImagePickHelper.CAMERA && cameraUri != null) {
                cropUri = ImagePickHelper.crop(activity, cameraUri);
            } else if (requestCode == ImagePickHelper.GALLERY && data != null && data.getData() != null) {
                cropUri = ImagePickHelper.crop(activity, data.getData());
            } else if (requestCode == UCrop.REQUEST_CROP && data != null) {
                Uri uri = UCrop.getOutput(data);
                if (uri == null) {
                    uri = cropUri;
                }
                dismiss();
                onAddPhoto.clickImage(new MulImageData(uri, uri.getPath(), null, false, "IMAGE"), uri);
            }
        } else if (resultCode == UCrop.RESULT_ERROR && requestCode == UCrop.REQUEST_CROP) {
            Throwable error = data != null ? UCrop.getError(data) : null;
            GenericToast.getInstance(activity).show(error != null ? error.getMessage() : "Crop failed", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void dismiss() {
        register(false);
        super.dismiss();
    }
}
