package com.cyrobex.track.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cyrobex.track.commons.DownloadCallBack;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.manager.LocalePreferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads images before they are needed (the logo at the end of the splash screen) and keeps
 * each one in LocalePreferences under its URL, where LoginActivity reads the logo. The callback
 * runs on the main thread: onSuccess when every image was stored, onFailed otherwise (an older
 * copy stays stored).
 */
public class ImageHelper {
    private static final int TIMEOUT = 5000;
    private Context context;
    private DownloadCallBack callBack;

    public ImageHelper getInstance(Context context, DownloadCallBack callBack) {
        this.context = context.getApplicationContext();
        this.callBack = callBack;
        return this;
    }

    public void downloadImages(List<String> urls) {
        new DownloadTask(urls).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Blocking download (not on the main thread); null when the reply is not an image.
     */
    public static Bitmap download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setInstanceFollowRedirects(true);
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    private class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        private final List<String> urls;

        DownloadTask(List<String> urls) {
            this.urls = urls;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (urls == null || urls.isEmpty()) {
                return false;
            }
            LocalePreferences preferences = context instanceof TrackApplication && ((TrackApplication) context).localePreferences != null
                    ? ((TrackApplication) context).localePreferences : new LocalePreferences(context);
            boolean stored = true;
            for (String url : urls) {
                try {
                    Bitmap bitmap = url == null || url.trim().isEmpty() ? null : download(url);
                    if (bitmap != null) {
                        preferences.setBitmap(url, bitmap);
                    } else {
                        stored = false;
                    }
                } catch (Exception e) {
                    stored = false;
                }
            }
            return stored;
        }

        @Override
        protected void onPostExecute(Boolean stored) {
            if (callBack == null) {
                return;
            }
            if (stored) {
                callBack.onSuccess();
            } else {
                callBack.onFailed();
            }
        }
    }
}
