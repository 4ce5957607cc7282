package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
        return map[0];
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
}
