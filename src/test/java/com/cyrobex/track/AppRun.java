/*
 * Scripts one session and writes a PNG after each step, named with a two-digit counter so the
 * files sort in the order they were reached. Every capture forces the window's decor view to lay
 * out at 1080x1920 and draws it into a bitmap. A channel that throws a runtime exception is logged
 * and passed over, so the channels after it are still captured.
 */
package com.cyrobex.track;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app for a person to look at (the README's run command): the backend stand-in, the
 * start screen, sign-in with a user of the stand-in's data, then each channel of the menu; every
 * screen reached is saved as a PNG under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends AppTest {
    private final File dir = new File("target/screens");

    @Test
    public void run() throws IOException {
        dir.mkdirs();
        LoginActivity login = startToLogin();
        save(login, "01-login");
        typeLogin(login, "admin@northwind.test", "Track@123");
        BaseActivity base = next(login, BaseActivity.class);
        settle();
        save(base, "02-main");
        // Numbering carries on after 01 and 02, and n grows only when a save runs, so a failing
        // channel leaves no gap in the numbers.
        int n = 3;
        for (AppChannel channel : app.getConfig().getCustomer().getChannels()) {
            ChannelType type = channel.getChannelType();
            // These four channel types are never opened; every other channel is selected as the
            // drawer would select it.
            if (type == ChannelType.logout || type == ChannelType.call_phone || type == ChannelType.html_external || type == ChannelType.store) {
                continue;
            }
            try {
                base.onMenuItemSelected(channel);
                settle();
                save(base, String.format("%02d-%s", n++, type.name()));
            } catch (RuntimeException e) {
                System.out.println("Channel " + type + " failed: " + e);
            }
        }
    }

    /**
     * Waits 1500 ms of wall time while waitFor moves the main looper's clock 100 ms per pass, so
     * the work posted to it runs; its 20 s limit is never reached.
     */
    private void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private void save(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
