/*
 * Full-screen, pinch-zoomable image viewer that takes its picture from intent extras and offers to
 * share it as a JPEG. onCreate picks the source: a path URI, then the data string, then a bitmap
 * string decoded by Utils.StringToBitMap. For path or data sources Picasso loads the image twice,
 * once into the view and once into target, and the share button appears only when target receives
 * the bitmap. share() requests storage permission when it is missing and runs again after a grant.
 * shareImage writes the bitmap to the Downloads folder and opens a chooser.
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.cyrobex.track.R;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageViewer extends Activity {

    private ImageViewer baseActivity;
    private Bitmap bitmapShare;
    /**
     * Default name of the shared file. A fileName extra replaces it with that name plus .jpeg, so
     * "receipt" becomes "receipt.jpeg".
     */
    private String fileName = "temporary_file.jpg";
    private ImageView iv_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_dialog);
        baseActivity = this;
        iv_share = findViewById(R.id.iv_share);


        String data_present = getIntent().getStringExtra("data");
        String path = getIntent().getStringExtra("path");
        // This local shadows the field, hence the explicit this.fileName below.
        String fileName = getIntent().getStringExtra("fileName");
        String bitmapdata = getIntent().getStringExtra("bitmapData");

        TextView tv_title = (FontTextView) findViewById(R.id.tv_title);
        if (fileName != null && !fileName.isEmpty()) {
            tv_title.setText(fileName);
            this.fileName = fileName + ".jpeg";
        }

        ImageView iv_full_screen = findViewById(R.id.iv_full_screen);
        iv_full_screen.setOnTouchListener(new ImageMatrixTouchHandler(ImageViewer.this));

        // When both data and path are given, path is used and data is ignored.
        if (data_present != null) {
            if (path != null) {
                Picasso.with(ImageViewer.this).load(Uri.parse(path)).into(iv_full_screen);
                Picasso.with(ImageViewer.this).load(Uri.parse(path)).into(target);
            } else {
                Picasso.with(ImageViewer.this).load(data_present).into(iv_full_screen);
                Picasso.with(ImageViewer.this).load(data_present).into(target);
            }
        } else if (path != null) {
            Picasso.with(ImageViewer.this).load(Uri.parse(path)).into(iv_full_screen);
            Picasso.with(ImageViewer.this).load(Uri.parse(path)).into(target);
        } else if (bitmapdata != null) {
            // The string is decoded again on each share tap rather than reusing myBitmap.
            Bitmap myBitmap = Utils.StringToBitMap(bitmapdata);
            iv_full_screen.setImageBitmap(myBitmap);
            iv_share.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bitmap image = Utils.StringToBitMap(bitmapdata);
                    bitmapShare = image;
                    share();

                }
            });
        }

        findViewById(R.id.iv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Kept in a field because Picasso holds a Target only weakly, so a local anonymous Target
     * could be collected before the load ends and the share button would never appear. Load
     * failures are ignored, which leaves the share button hidden.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            iv_share.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bitmapShare = bitmap;
                    share();
                }
            });
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    };

    private void share() {

        // Request code 3 ties the permission answer back to this method through
        // onRequestPermissionsResult.
        int code = PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (code == PermissionChecker.PERMISSION_GRANTED) {
            shareImage(bitmapShare);
        } else {
            ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        }
    }

    private void shareImage(Bitmap bitmap) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        share.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100 asks for the least lossy JPEG, and the whole encoded image is held in memory
        // before it is written.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The file goes to the public Downloads folder under fileName and replaces any earlier
        // file with that name.
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);
        // The URI is built before the file is written. An IOException is logged and the chooser
        // is not opened.
        Uri photoURI = AndroidUtils.getURIFromFile(getApplicationContext(), f);
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        share.putExtra(Intent.EXTRA_STREAM, photoURI);

        startActivity(Intent.createChooser(share, "Share Image"));
    }


    public void onPermissionReceived(int requestCode) {
        switch (requestCode) {
            case 3:
                share();
                break;
            default:
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 3:
                // A grant needs at least one result and no denial. An empty array leads to neither
                // sharing nor the settings dialog.
                boolean ok = grantResults.length > 0;
                for (int i : grantResults) {
                    if (i == PackageManager.PERMISSION_DENIED) {
                        openDialogIfPermissionFailed(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.open_settings)));
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    // Goes back through share(), which checks the permission again before writing.
                    onPermissionReceived(requestCode);
                }

                break;
            default:
        }
    }

    private void openDialogIfPermissionFailed(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the user must choose. Yes opens this app's system
        // settings page so the permission can be granted there, and No closes the dialog without
        // sharing.
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(Utils.getLocaleValue(this,getResources().getString(R.string.yes)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(Utils.getLocaleValue(this,getResources().getString(R.string.no)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
