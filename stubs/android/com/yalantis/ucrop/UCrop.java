// Stand-in for uCrop's UCrop: "crops" by handing the picked image back uncropped through UCropActivity's result; see README
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";

    private final Intent options = new Intent();

    private UCrop(Uri source, Uri destination) {
        options.putExtra(EXTRA_INPUT_URI, source);
        options.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** Kept only: the image is handed back whole, so it keeps its own aspect ratio. */
    public UCrop useSourceImageAspectRatio() {
        return this;
    }

    /** Kept in the intent only: the image is handed back at its own size. */
    public UCrop withMaxResultSize(int width, int height) {
        options.putExtra(EXTRA_MAX_SIZE_X, width);
        options.putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    /** Starts UCropActivity for result REQUEST_CROP: RESULT_OK with getOutput, or RESULT_ERROR with getError. */
    public void start(Activity activity) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtras(options);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
