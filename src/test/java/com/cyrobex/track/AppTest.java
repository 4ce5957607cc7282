package com.cyrobex.track;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.commons.TrackApplication;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Starts the backend stand-in on a free loopback port and points the app's config preference at
 * it, then drives the app as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend server;
    protected TrackApplication app;

    @Before
    public void startServer() throws Exception {
        server = Backend.start(0);
        app = (TrackApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences(TrackAPIManager.PREFS_LOCAL, 0).edit()
                .putString(TrackAPIManager.PREFS_LOCAL_CONFIG, server.configUrl()).commit();
    }

    /** Stops the server and lets the requests still in flight answer inside this test, not the next one. */
    @After
    public void stopServer() throws InterruptedException {
        server.stop();
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The map dialogs keep one shared instance until they are dismissed; a test's open dialog
        // must not stand in for the next test's.
        for (Class<?> dialog : new Class<?>[]{com.cyrobex.track.dialog.GoogleMapDialogFragment.class, com.cyrobex.track.dialog.AlertMapDialog.class}) {
            try {
                java.lang.reflect.Field instance = dialog.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper (its clock too) until the condition holds, while requests run in the background. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the activity starts the given screen; returns the intent it started it with. */
    protected Intent nextIntent(Activity from, Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Saves the main screen's state and builds it again from that state, as the system does after a turn. */
    protected BaseActivity rebuilt(BaseActivity base) {
        android.os.Bundle state = new android.os.Bundle();
        base.onSaveInstanceState(state);
        return Robolectric.buildActivity(BaseActivity.class, base.getIntent()).setup(state).get();
    }

    /** Waits until the activity starts the given screen, then builds that screen from its intent. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, nextIntent(from, type)).setup().get();
    }

    /** Types the credentials into the login screen and taps the button. */
    protected void typeLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Starts the app and signs in through the login screen; returns the main screen. */
    protected BaseActivity signIn(String user, String password) {
        LoginActivity login = startToLogin();
        typeLogin(login, user, password);
        return next(login, BaseActivity.class);
    }

    /** Opens a channel of the menu as the drawer does; returns the screen shown in the content. */
    protected androidx.fragment.app.Fragment openChannel(BaseActivity base, com.cyrobex.track.response.ChannelType type) {
        for (com.cyrobex.track.response.AppChannel channel : app.getConfig().getCustomer().getChannels()) {
            if (channel.getChannelType() == type) {
                androidx.fragment.app.Fragment before = base.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                base.onMenuItemSelected(channel);
                waitFor(() -> {
                    androidx.fragment.app.Fragment now = base.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    return now != null && now != before && now.getView() != null;
                });
                return base.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }
        }
        throw new AssertionError("no channel " + type);
    }

    protected BaseActivity signIn() {
        return signIn("admin@northwind.test", "Track@123");
    }

    protected LoginActivity startToLogin() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        org.junit.Assert.assertNotNull("the splash shows the logo", ((android.widget.ImageView) start.findViewById(R.id.iv_logo)).getDrawable());
        return next(start, LoginActivity.class);
    }

    /** In the photo sheet that is showing: chooses a picture from the gallery, which the crop hands back. */
    protected void pickPhoto(Activity a) throws Exception {
        File file = new File(a.getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        ShadowActivity host = shadowOf(a);
        Intent gallery = host.getNextStartedActivity();
        host.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = host.getNextStartedActivity();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        host.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }
}
