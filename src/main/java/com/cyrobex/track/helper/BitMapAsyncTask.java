package com.cyrobex.track.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;

import com.cyrobex.track.api.listeners.OnBitMapData;

/**
 * Downloads one image (an employee's thumb for a map marker) off the main thread and hands it to
 * OnBitMapData.getImageBitMap on the main thread. When the image can't be had a grey placeholder
 * is handed over instead, so the marker is still drawn.
 */
public class BitMapAsyncTask extends AsyncTask<String, Void, Bitmap> {
    private static final int PLACEHOLDER_SIZE = 96;
    private final OnBitMapData onBitMapData;

    public BitMapAsyncTask(OnBitMapData onBitMapData) {
        this.onBitMapData = onBitMapData;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            if (urls.length > 0 && urls[0] != null) {
                return ImageHelper.download(urls[0]);
            }
        } catch (Exception e) {
            // the placeholder follows
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawColor(Color.LTGRAY);
        }
        if (onBitMapData != null) {
            onBitMapData.getImageBitMap(bitmap);
        }
    }
}
