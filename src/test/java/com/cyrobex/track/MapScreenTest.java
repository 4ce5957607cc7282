/*
 * Base for the map screen tests: each test starts with fine location granted and a GPS fix set.
 * The helpers open a drawer channel, wait for a content-frame fragment or a host's map, answer a
 * ConfirmDialog, fire an editor search, build list rows and read the server's stored lists. Most
 * helpers block in waitFor until the UI reaches the wanted state, so callers can use the result at
 * once.
 */
package com.cyrobex.track;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;

import java.util.List;
import java.util.Map;

/** Helpers for the place and geofence screens: the device location, channels, maps, confirmations. */
public abstract class MapScreenTest extends AppTest {
    /**
     * JUnit runs this before each subclass test. The fix at 12.9716, 77.5946 is where the create
     * and search maps first centre, and PlacesTest asserts 12.9716 as the first camera target.
     */
    @Before
    public void deviceLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Opens the drawer channel of the type, as MenuFragment does, and waits for its screen. */
    protected <T extends Fragment> T openChannel(BaseActivity base, ChannelType type, Class<T> screen) {
        // Every channel of the type is selected, in order; if none matches, nothing is selected
        // and the wait in screen decides the outcome.
        for (AppChannel channel : app.getConfig().getCustomer().getChannels()) {
            if (channel.getChannelType() == type) {
                base.onMenuItemSelected(channel);
            }
        }
        return screen(base, screen);
    }

    protected <T extends Fragment> T screen(BaseActivity base, Class<T> screen) {
        waitFor(() -> screen.isInstance(base.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        return screen.cast(base.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    protected GoogleMap map(Fragment host, int id) {
        // A one-element array is used because the lambda can only write to an effectively final
        // local. getMapAsync fills it later, hence the second wait.
        GoogleMap[] map = new GoogleMap[1];
        waitFor(() -> host.getChildFragmentManager().findFragmentById(id) != null);
        ((SupportMapFragment) host.getChildFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Answers yes in the confirmation that is showing. */
    protected void confirm(BaseActivity base) {
        ConfirmDialog[] dialog = new ConfirmDialog[1];
        waitFor(() -> {
            // Unlike the MainScreenTest helper, this keeps the last matching dialog with a view,
            // not the first.
            for (Fragment f : base.getSupportFragmentManager().getFragments()) {
                if (f instanceof ConfirmDialog && f.getView() != null) dialog[0] = (ConfirmDialog) f;
            }
            return dialog[0] != null;
        });
        dialog[0].getView().findViewById(R.id.btn_cancel).performClick();
    }

    protected void search(TextView field, String text) {
        field.setText(text);
        // onEditorAction calls the field's editor-action listener, so this acts like pressing the
        // search key after typing.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    protected View row(android.widget.ListView list, int position) {
        // Builds a fresh row view with no convert view, so it is not the row on screen; clicks on
        // it reach whatever listeners the adapter attached.
        return list.getAdapter().getView(position, null, list);
    }

    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> stored(String list) {
        // This is an unchecked cast of the server's named data list. Tests read it and, as
        // PlacesTest does, add maps to it before signing in.
        return (List<Map<String, Object>>) server.data().get(list);
    }
}
