/*
 * Picks images from the camera or gallery, optionally crops them, shrinks them to the customer's
 * configured image size and uploads them. Shrinking decodes in two passes: the first reads only
 * the size and picks a power-of-two sample, the second decodes at that sample; then the EXIF turn
 * and an exact scale are applied, and the result is written as JPEG to cache/images. The upload
 * reads the chosen file in the background, Base64-encodes it, then on the main thread posts it
 * through TrackAPIManager to the configured "upload" URL, and UploadCallBack updates the
 * MulImageData and tells the listener. The static paths field is shared by every method that
 * writes a file, so the last write wins.
 */
package com.cyrobex.track.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnImageUpload;
import com.cyrobex.track.aws.FileManager;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.UploadImageRequest;
import com.cyrobex.track.model.UploadImageResponse;
import com.cyrobex.track.response.GenericResponse;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks, shrinks and uploads images. The camera result comes back with request code CAMERA (101),
 * the gallery with GALLERY (201), a crop with UCrop.REQUEST_CROP. Files are written to the app's
 * cache; the path of the last one written is kept for getPaths().
 */
public class ImagePickHelper {
    public static final int CAMERA = 101;
    public static final int GALLERY = 201;
    /**
     * Used for both width and height when the customer config gives no positive size or cannot be
     * read.
     */
    private static final int DEFAULT_MAX_SIZE = 1024;
    /**
     * JPEG quality on the 0–100 scale; PNG is lossless and ignores it.
     */
    private static final int QUALITY = 80;
    /**
     * Written by cameraOpen, saveBitmap, getScaledImageUri and comparesImage's fallback; read it
     * right after the call that set it, since a later call overwrites it.
     */
    private static String paths;

    /**
     * Path of the last file captured or written here.
     */
    public static String getPaths() {
        // Null before any file was written, or after comparesImage could not resolve a path.
        return paths;
    }

    /**
     * Starts the camera writing a new file; returns that file's Uri (the result arrives as 101).
     */
    public static Uri cameraOpen(Activity activity) {
        File file = newFile(activity, "IMG_");
        // Set before the camera runs, so in onActivityResult getPaths names the file the camera
        // wrote; newFile creates no file, the camera does.
        paths = file.getAbsolutePath();
        Uri uri = shareUri(activity, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to, and read, the FileProvider Uri it is given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, CAMERA);
        } catch (ActivityNotFoundException e) {
            // The Uri is still returned, but nothing will be written to it.
            Toast.makeText(activity, "No camera app", Toast.LENGTH_SHORT).show();
        }
        return uri;
    }

    /**
     * Lets the user pick an image (the result arrives as 201 with the image's Uri as data).
     */
    public static void galleryOpen(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), GALLERY);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No gallery app", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Crops the image into a new cache file within the customer's image size; the result arrives
     * as UCrop.REQUEST_CROP. Returns the Uri the cropped image is written to.
     */
    public static Uri crop(Activity activity, Uri source) {
        Uri destination = Uri.fromFile(newFile(activity, "CROP_"));
        UCrop.of(source, destination)
                .withMaxResultSize(maxWidth(activity), maxHeight(activity))
                .start(activity);
        return destination;
    }

    /**
     * The image shrunk to the customer's image size as a JPEG file; returns its Uri (getPaths gives
     * its path), or the Uri given when the image can't be read.
     */
    public static Uri comparesImage(Uri uri, Context context) {
        Bitmap bitmap = comparesBitmap(uri, context);
        if (bitmap == null) {
            // Unreadable as a bitmap: the original Uri is handed back unshrunk, and paths is set
            // to whatever file path FileManager can derive from it.
            try {
                paths = FileManager.getFilePathFromURI(context, uri);
            } catch (Exception e) {
                paths = null;
            }
            return uri;
        }
        // Returns null when the JPEG could not be written.
        return saveBitmap(context, bitmap, "IMG_");
    }

    /**
     * The image decoded, upright and shrunk to the customer's image size; null when unreadable.
     */
    public static Bitmap comparesBitmap(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        try {
            int maxWidth = maxWidth(context), maxHeight = maxHeight(context);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the header into outWidth and outHeight, allocating no pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Width and height are not positive when the stream is not a decodable image.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // Doubles the sample while halving again would still leave a side at or above its
            // limit. For 4000x3000 with limits 1024x1024: at 2, 2000 ≥ 1024 so the sample becomes
            // 2; at 4, 1000 and 750 are both below, so it stays 2 and the decode is about
            // 2000x1500.
            while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            // New options, so inJustDecodeBounds is false again and the second decode returns
            // pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            // Reopened because the first stream was used up by the bounds pass.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            // The exact shrink follows: 2000x1500 → ratio min(0.512, 0.683) = 0.512 → 1024x768,
            // then the EXIF turn.
            return scale(bitmap, maxWidth, maxHeight, rotation(uri, context));
        } catch (Exception e) {
            // Any failure, such as a missing read permission or an I/O error, counts as
            // unreadable.
            return null;
        }
    }

    /**
     * The bitmap written to a JPEG cache file; returns its Uri.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        // JPEG has no alpha, so transparent pixels are lost here, unlike getScaledImageUri.
        return saveBitmap(context, bitmap, "IMG_");
    }

    /**
     * The bitmap shrunk to the customer's image size and written to a cache file (PNG, keeping
     * transparency, e.g. a signature); returns its Uri (getPaths gives its path).
     */
    public static Uri getScaledImageUri(Activity activity, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // No rotation; scale returns the same bitmap when it already fits.
        Bitmap scaled = scale(bitmap, maxWidth(activity), maxHeight(activity), 0);
        File file = newFile(activity, "SIGN_", ".png");
        if (!write(scaled, file, Bitmap.CompressFormat.PNG)) {
            return null;
        }
        paths = file.getAbsolutePath();
        return Uri.fromFile(file);
    }

    /**
     * Uploads the image's file through the backend's upload call into the given folder (e.g.
     * "driver/profile"). On success the data holds the file's URL (no more local Uri) and
     * uploadSuccess is called, otherwise uploadError; both on the main thread.
     */
    public static void uploadImageTos3(final Activity activity, final OnImageUpload listener, final MulImageData data, final String directory) {
        new AsyncTask<Void, Void, UploadImageRequest>() {
            @Override
            protected UploadImageRequest doInBackground(Void... voids) {
                try {
                    File file = null;
                    // A stored path is used only when it names an existing file; otherwise the
                    // file is resolved from the Uri.
                    if (data.getPath() != null && new File(data.getPath()).isFile()) {
                        file = new File(data.getPath());
                    } else if (data.getUri() != null) {
                        // A null path from FileManager makes the File constructor throw, which
                        // ends in the catch and a null request.
                        file = new File(FileManager.getFilePathFromURI(activity, data.getUri()));
                    }
                    if (file == null) {
                        return null;
                    }
                    // The whole file is held in memory; NO_WRAP keeps the Base64 text on one line
                    // for the request.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = new FileInputStream(file)) {
                        FileManager.copy(in, out);
                    }
                    return new UploadImageRequest(directory, file.getName(), mimeType(data, file.getName()),
                            Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(UploadImageRequest request) {
                // When the activity is finishing, neither listener method is called.
                if (activity.isFinishing()) {
                    return;
                }
                TrackApplication application = (TrackApplication) activity.getApplication();
                // The upload goes to the config URL "upload"; without a file or that URL nothing is sent.
                ApiURL url = application.getConfig().getUrls().get("upload");
                if (request == null || url == null) {
                    data.setSuccess(false);
                    listener.uploadError(data);
                } else {
                    // The callback carries the activity, listener and data, so the response can
                    // update the same MulImageData the caller passed in.
                    TrackAPIManager.getInstance().uploadImage(new UploadCallBack(activity, listener, data), request, url, application.getCurrentUser(), 0);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adapts the API callback to OnImageUpload; only onResponse reaches the listener, and the
     * timeout, network-error and log-out callbacks do nothing here.
     */
    private static class UploadCallBack implements APICallBack {
        private final Activity activity;
        private final OnImageUpload listener;
        private final MulImageData data;

        UploadCallBack(Activity activity, OnImageUpload listener, MulImageData data) {
            this.activity = activity;
            this.listener = listener;
            this.data = data;
        }

        @Override
        public void onResponse(GenericResponse response, APIError error, int requestType) {
            // Success needs all four: no error, an UploadImageResponse, isS() true and a non-null
            // URL; anything else is reported as an error.
            if (error == null && response instanceof UploadImageResponse && response.isS()
                    && ((UploadImageResponse) response).getUrl() != null) {
                data.setUrl(((UploadImageResponse) response).getUrl());
                // The local Uri is cleared, so from now on the data refers only to the uploaded
                // URL.
                data.setUri(null);
                data.setSuccess(true);
                listener.uploadSuccess(data);
            } else {
                data.setSuccess(false);
                listener.uploadError(data);
            }
        }

        @Override
        public void process(int requestType) {
        }

        @Override
        public Object getEntity(int requestType) {
            return null;
        }

        @Override
        public Context getContext() {
            return activity;
        }

        @Override
        public boolean isAvailable() {
            // Reports false once the activity is finishing.
            return !activity.isFinishing();
        }

        @Override
        public void onRequestTimeOut() {
        }

        @Override
        public void onNetworkErrorClose() {
        }

        @Override
        public void onLogOut(int requestType) {
        }
    }

    /**
     * An explicit media type on the data wins; otherwise the type comes from the file extension,
     * e.g. "SIGN_1.png" → "png" → "image/png", and when neither yields a type it is "image/jpeg".
     */
    private static String mimeType(MulImageData data, String name) {
        if (data.getMediaType() != null) {
            return data.getMediaType();
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(name);
        String type = extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()) : null;
        return type != null ? type : "image/jpeg";
    }

    private static int maxWidth(Context context) {
        try {
            // Any break in this chain, such as a non-TrackApplication context or a null config or
            // customer, falls back to 1024.
            int width = ((TrackApplication) context.getApplicationContext()).getConfig().getCustomer().getImgWidth();
            return width > 0 ? width : DEFAULT_MAX_SIZE;
        } catch (Exception e) {
            return DEFAULT_MAX_SIZE;
        }
    }

    private static int maxHeight(Context context) {
        try {
            int height = ((TrackApplication) context.getApplicationContext()).getConfig().getCustomer().getImgHeight();
            return height > 0 ? height : DEFAULT_MAX_SIZE;
        } catch (Exception e) {
            return DEFAULT_MAX_SIZE;
        }
    }

    private static int rotation(Uri uri, Context context) {
        // The InputStream constructor of android.media.ExifInterface needs API 24, so older
        // devices get no turn.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return 0;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A missing tag reads as ORIENTATION_NORMAL; mirrored orientations also fall to the
            // default and give 0.
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private static Bitmap scale(Bitmap bitmap, int maxWidth, int maxHeight, int degrees) {
        // Capped at 1, so an image is only ever shrunk, never enlarged.
        float ratio = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        // Returns the same instance untouched when it already fits and needs no turn.
        if (ratio >= 1f && degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        // Limits apply to the unrotated size; a 90 or 270 degree turn swaps width and height
        // afterwards.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Uri saveBitmap(Context context, Bitmap bitmap, String prefix) {
        if (bitmap == null) {
            return null;
        }
        File file = newFile(context, prefix);
        if (!write(bitmap, file, Bitmap.CompressFormat.JPEG)) {
            return null;
        }
        paths = file.getAbsolutePath();
        return Uri.fromFile(file);
    }

    private static boolean write(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        try (OutputStream out = new FileOutputStream(file)) {
            // False when compress fails; an I/O error while opening or writing also gives false.
            return bitmap.compress(format, QUALITY, out);
        } catch (IOException e) {
            return false;
        }
    }

    private static File newFile(Context context, String prefix) {
        return newFile(context, prefix, ".jpg");
    }

    private static File newFile(Context context, String prefix, String suffix) {
        // The directory is created on demand; mkdirs returns false when it already exists, which
        // is fine.
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        // The name is only a path built from the prefix and the current time in milliseconds; the
        // file itself is created by whoever writes to it.
        return new File(dir, prefix + System.currentTimeMillis() + suffix);
    }

    /**
     * A Uri another app (the camera) may write: through the app's FileProvider
     * ("<package>.provider", paths in res/xml/provider_paths.xml), else the plain file Uri.
     */
    private static Uri shareUri(Context context, File file) {
        try {
            // The authority must match the provider in the manifest; getUriForFile throws when the
            // file is outside the configured paths, and then a plain file Uri is used instead.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } catch (Exception e) {
            return Uri.fromFile(file);
        }
    }
}
