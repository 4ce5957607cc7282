package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyrobex.track.fragment.RouteFragment;
import com.cyrobex.track.fragment.RouteMapFragment;
import com.cyrobex.track.fragment.RouteTabFragment;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

public class RoutesTest extends AppTest {

    /** Signs in as the school's transport head and opens the Routes channel of the menu. */
    protected BaseActivity openRoutes() {
        BaseActivity base = signIn("transport@greenfield.test", "School@123");
        base.onMenuItemSelected(channel(base, ChannelType.routes));
        waitFor(() -> content(base) instanceof RouteFragment && list(base).getCount() == 2);
        return base;
    }

    protected AppChannel channel(BaseActivity base, ChannelType type) {
        for (AppChannel c : app.getConfig().getCustomer().getChannels()) {
            if (c.getChannelType() == type) return c;
        }
        throw new AssertionError("no channel " + type);
    }

    protected static Fragment content(BaseActivity base) {
        return base.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static ListView list(BaseActivity base) {
        return content(base).getView().findViewById(R.id.list_view);
    }

    /** The row of the list whose title is the text, laid out as the list shows it. */
    protected static View row(ListView list, String title) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_title);
            if (t != null && title.equals(t.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /** Opens a route from the list; returns the route screen once its tabs are there. */
    protected RouteTabFragment openRoute(BaseActivity base, String title) {
        row(list(base), title).findViewById(R.id.ll_container).performClick();
        waitFor(() -> content(base) instanceof RouteTabFragment && ((ViewPager) content(base).getView().findViewById(R.id.pager)).getAdapter() != null);
        return (RouteTabFragment) content(base);
    }

    protected static GoogleMap mapOf(Fragment host) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) host.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The page of the route tabs of the given kind (the pager keeps them in the activity). */
    protected static <T extends Fragment> T page(BaseActivity base, Class<T> type) {
        for (Fragment f : base.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Says yes in the open confirm dialog. */
    protected static void confirm(BaseActivity base) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) base.getSupportFragmentManager().findFragmentByTag("Confirm");
        dialog.getDialog().findViewById(R.id.btn_cancel).performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    protected Map<String, Object> stored(String list, String id) {
        for (Object o : (List<Object>) server.data().get(list)) {
            if (id.equals(((Map<String, Object>) o).get("id"))) return (Map<String, Object>) o;
        }
        return null;
    }

    @Test
    public void theRouteListShowsTheRoutesAndARowOpensTheRouteTabs() {
        BaseActivity base = openRoutes();
        View row = row(list(base), "Route 1 - Banashankari");
        assertTrue(row.findViewById(R.id.ll_header).isShown());
        assertEquals("Bus 11", ((TextView) row.findViewById(R.id.tv_left_value)).getText().toString());
        RecyclerView details = row.findViewById(R.id.recycler_view);
        assertNotNull("the details grid has an adapter", details.getAdapter());
        assertEquals(2, details.getAdapter().getItemCount());

        RouteTabFragment tabs = openRoute(base, "Route 1 - Banashankari");
        assertEquals("Route 1 - Banashankari", ((TextView) base.findViewById(R.id.tv_header_title)).getText().toString());
        TabLayout tabLayout = tabs.getView().findViewById(R.id.tabLayout);
        assertEquals(4, tabLayout.getTabCount());
        assertEquals("Stops", tabLayout.getTabAt(1).getText().toString());
        waitFor(() -> ((ViewPager) tabs.getView().findViewById(R.id.pager)).getChildCount() > 0);
    }

    @Test
    public void theMapTabShowsTheRouteAndDetachesAndAttachesAVehicle() {
        BaseActivity base = openRoutes();
        openRoute(base, "Route 1 - Banashankari");
        waitFor(() -> page(base, RouteMapFragment.class) != null && page(base, RouteMapFragment.class).getView() != null);
        RouteMapFragment tab = page(base, RouteMapFragment.class);
        waitFor(() -> mapOf(tab) != null && mapOf(tab).getMarkers().size() >= 4);
        GoogleMap map = mapOf(tab);
        assertEquals(1, map.getPolylines().size());
        assertEquals(5, map.getPolylines().get(0).getPoints().size());
        View root = tab.getView();
        assertEquals("Days of the week", text(root, R.id.tv_schedule));
        assertEquals("Active", text(root, R.id.tv_status));
        assertEquals("Detach", text(root, R.id.btn_attach));
        assertTrue(text(root, R.id.tv_attach_heading).contains("Bus 11"));

        root.findViewById(R.id.btn_attach).performClick();
        confirm(base);
        waitFor(() -> server.lastRequest("route/asset/dettach") != null);
        assertEquals("b1", server.lastRequest("route/asset/dettach").query.get("asset_id"));
        waitFor(() -> "Attach".equals(text(page(base, RouteMapFragment.class).getView(), R.id.btn_attach)));
        assertTrue(((List<?>) stored("routes", "rt1").get("assetIds")).isEmpty());

        page(base, RouteMapFragment.class).getView().findViewById(R.id.btn_attach).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView vehicles = dialog.findViewById(R.id.lv_route_name);
        waitFor(() -> vehicles.getAdapter().getCount() == 2);
        row(vehicles, "Bus 22").performClick();
        confirm(base);
        waitFor(() -> server.lastRequest("route/asset/attach") != null);
        assertEquals("b2", server.lastRequest("route/asset/attach").query.get("asset_id"));
        waitFor(() -> text(page(base, RouteMapFragment.class).getView(), R.id.tv_attach_heading).contains("Bus 22"));
        assertEquals(List.of("b2"), stored("routes", "rt1").get("assetIds"));
    }
}
