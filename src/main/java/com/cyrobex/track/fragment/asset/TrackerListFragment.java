/*
 * Shows the current user's trackers as a paged list, with pull-to-refresh and further pages loaded
 * when the list is scrolled to the bottom. Each request goes through process, which passes the
 * page number and page size to the API manager and uses this fragment as the callback. onResponse
 * either appends the returned page to the shared list behind the adapter, or shows an error
 * message when the first page has no trackers. The flags loading, hasNext and refreshQueued keep
 * page requests from overlapping: a reload asked for while a later page is still loading is held
 * back until that page returns.
 */
package com.cyrobex.track.fragment.asset;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MapModel;
import com.cyrobex.track.model.Trackers;
import com.cyrobex.track.model.TrackersIcons;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TrackersResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TrackerListFragment extends GenericFragment implements APICallBack, AbsListView.OnScrollListener {

  private ListView lv_trackers;
  private ProgressBar pb_loader;
  private RelativeLayout error_layout;
  private FontTextView error_message;

  /**
   * Backing list for the adapter; getTrackers clears it and onResponse appends each page to it.
   */
  private List<Trackers> trackerses = new ArrayList<>();
  private TrackersAdaptor trackersAdaptor;

  private SwipeRefreshLayout swipe_refresh_layout;
  /**
   * Set in init; until then it is null, so init must run before buildViews registers it as the
   * scroll listener.
   */
  private TrackerListFragment instance;
  /**
   * True for a swipe reload and false for refreshFragment; only a non-swipe first page plays the
   * enter animation.
   */
  private boolean isFromPullToRefresh;

  /**
   * Zero-based page number sent with each request; onScroll advances it and a failed later page
   * moves it back.
   */
  private int pn = 0;
  /**
   * Page size sent with each request.
   */
  private int total = 20;
  /**
   * Starts true, so onScroll cannot ask for a second page before the first response has cleared
   * it.
   */
  private boolean loading = true;
  private boolean hasNext = false;
  /**
   * Set when a reload arrives while a later page is in flight; the next response is then dropped
   * and the list reloads.
   */
  private boolean refreshQueued = false;


  /**
   * Rebuilds the icon rows, one horizontal layout per inner list, e.g. [[a,b],[c]] gives the XML
   * row holding a and b, then a new row holding c.
   */
  private void iconsView(final LinearLayout detailsLayout, LinearLayout iconsLayout, List<List<TrackersIcons>> icons) {
    // Clearing the parent also detaches iconsLayout, so the child count is 0 again and the first
    // row reuses it.
    detailsLayout.removeAllViews();
    if (icons != null && icons.size() > 0) {
      for (List<TrackersIcons> iconsList : icons) {
        // Each icon row gets its own layout; the first reuses the one from the row's XML.
        LinearLayout rowLayout = detailsLayout.getChildCount() == 0 ? iconsLayout : new LinearLayout(baseActivity);
        rowLayout.removeAllViews();
        for (final TrackersIcons icon : iconsList) {
          View view = LayoutInflater.from(baseActivity).inflate(R.layout.trackers_icons_items, null);
          ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
          Picasso.with(baseActivity).load(icon.getUrl()).fit().centerCrop().placeholder(getResources().getDrawable(R.drawable.online)).into(iv_icon);
          // The colour string must be a format that Color.parseColor accepts, such as "#RRGGBB";
          // otherwise it throws IllegalArgumentException.
          iv_icon.setColorFilter(Color.parseColor(icon.getColor()));

          iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Icons without a hint do nothing when tapped.
              if (icon.getHint() != null && icon.getHint().length() > 0) {
                AndroidUtils.popUpWindow(v, icon.getHint(), baseActivity, app, 0);
              }

            }
          });
          rowLayout.addView(view);
        }
        detailsLayout.addView(rowLayout);
      }
    }
  }


  /**
   * Recycled rows still hold the previous tracker's pairs, so the layout is cleared before one
   * key/value view is added for each pair.
   */
  private void infoView(LinearLayout infoLayout, List<KeyValue> keyValues) {
    infoLayout.removeAllViews();
    if (keyValues != null && keyValues.size() > 0) {
      for (KeyValue keyValue : keyValues) {
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.trackers_info_item, null);
        TextView tv_key = (FontTextView) view.findViewById(R.id.tv_key);
        TextView tv_value = (FontTextView) view.findViewById(R.id.tv_value);
        tv_key.setText(keyValue.getKey());
        tv_value.setText(keyValue.getValue());
        infoLayout.addView(view);
      }
    }
  }

  /**
   * Only shows the error panel; getTrackers hides it again on the next reload.
   */
  private void showError(String message) {
    error_layout.setVisibility(View.VISIBLE);
    error_message.setText(message);
  }

  @Override
  public void buildViews() {
    swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
    swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
    lv_trackers = (ListView) findViewById(R.id.lv_trackers);
    pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
    error_layout = (RelativeLayout) findViewById(R.id.error_layout);
    error_message = (FontTextView) findViewById(R.id.error_message);
    swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        isFromPullToRefresh = true;
        getTrackers();
      }
    });

    trackersAdaptor = new TrackersAdaptor();
    lv_trackers.setAdapter(trackersAdaptor);
    // Paging is driven by onScroll on this fragment.
    lv_trackers.setOnScrollListener(instance);

  }


  /**
   * Starts again from page 0, unless a later page is still pending, in which case the reload is
   * deferred to onResponse.
   */
  public void getTrackers() {
    if (loading && pn > 0) {
      // A next-page request is still pending; reload once it has returned.
      refreshQueued = true;
      return;
    }
    pn = 0;
    hasNext = false;
    // The adapter is notified right after clearing so that it never draws from a list that has
    // shrunk.
    trackerses.clear();
    trackersAdaptor.notifyDataSetChanged();
    error_layout.setVisibility(View.GONE);
    pb_loader.setVisibility(View.VISIBLE);
    process(0);
  }

  @Override
  public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    instance = this;
    // Inflate the layout for this fragment
    rootView = inflater.inflate(R.layout.fragment_tracker_list, container, false);
  }

  @Override
  public Object getEntity(int requestCode) {
    return null;
  }

  @Override
  public void onRequestTimeOut() {

  }

  @Override
  public void onNetworkErrorClose() {

  }

  @Override
  public void onResponse(GenericResponse response, APIError error, int requestCode) {
    // The response belongs to the old page sequence, so it is discarded; loading is cleared first
    // so that getTrackers does not defer again.
    if (refreshQueued) {
      refreshQueued = false;
      loading = false;
      getTrackers();
      return;
    }
    pb_loader.setVisibility(View.GONE);
    swipe_refresh_layout.setRefreshing(false);
    loading = false;
    // First page: an empty result shows the server's error text, or the localized no-tracker text
    // when that is empty.
    if (pn == 0) {
      if (Utils.handleResponse(this, error, response, baseActivity, false, requestCode)) {

        if (((TrackersResponse) response).getData() != null && ((TrackersResponse) response).getData().size() > 0) {
          trackerses.addAll(((TrackersResponse) response).getData());
          trackersAdaptor.notifyDataSetChanged();
          // The response's isHm flag decides whether scrolling may ask for another page.
          hasNext = ((TrackersResponse) response).isHm();
          if (!isFromPullToRefresh && getActivity() != null) {
            Animation enterIn = AnimationUtils
                .loadAnimation(getActivity(), R.anim.enter_in_up);
            lv_trackers.startAnimation(enterIn);
          }
          trackersAdaptor.notifyDataSetChanged();
        } else {
          if (trackerses.isEmpty()) {
            String message = response.getEd();
            message = Utils.isNotEmpty(message) ? message : Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_tracker));
            showError(message);
          }
        }
      }

    } else {

      // On failure the page number is rolled back: with pn at 2, it drops to 1, and the next
      // scroll to the bottom raises it to 2 and asks for that page again.
      if (Utils.handleResponse(this, error, response, baseActivity, requestCode)) {
        if (((TrackersResponse) response).getData() != null && !((TrackersResponse) response).getData().isEmpty()) {
          trackerses.addAll(((TrackersResponse) response).getData());
          trackersAdaptor.notifyDataSetChanged();
          hasNext = ((TrackersResponse) response).isHm();
        }
      } else {
        // The failed page is asked for again on the next scroll to the bottom.
        pn--;
      }
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  /**
   * Asks for the next page when no request is pending, the server reported more, and the last item
   * is visible.
   */
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (!loading && totalItemCount != 2) {
      // For example, with 20 items, firstVisibleItem 14 and visibleItemCount 6, 14+6=20 reaches
      // the end.
      if (hasNext && totalItemCount <= (firstVisibleItem + visibleItemCount)) {  //To get next set of records
        if (total == 20) {
          pb_loader.setVisibility(View.VISIBLE);
          loading = true;
          pn++;
          process(0);
        } else {
          pb_loader.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Marks a request as pending before calling the API; the result comes back through onResponse.
   */
  @Override
  public void process(int requestCode) {
    loading = true;
    TrackAPIManager.getInstance().trackerList(instance, app.getCurrentUser(), pn, total, requestCode);
  }

  public class TrackersAdaptor extends BaseAdapter {
    /**
     * Reassigned on every getView, so it only ever holds the current row's views.
     */
    InfoHolder holder = new InfoHolder();

    @Override
    public int getCount() {
      return trackerses.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      final Trackers tracker = getItem(position);
      if (view == null) {
        view = baseActivity.getLayoutInflater().inflate(R.layout.trackers_items, null);

        holder = new InfoHolder();

        holder.titleView = (FontBoldTextView) view.findViewById(R.id.tv_title);
        holder.locationIcon = (ImageView) view.findViewById(R.id.iv_location);
        holder.iconsLayout = (LinearLayout) view.findViewById(R.id.ll_icons);
        holder.infoLayout = (LinearLayout) view.findViewById(R.id.ll_info);
        holder.parentIconsLayout = (LinearLayout) view.findViewById(R.id.ll_parent_icons);
        holder.detailsLayout = (RelativeLayout) view.findViewById(R.id.rl_details);

        view.setTag(holder);
      } else {
        holder = (InfoHolder) view.getTag();
      }

      holder.titleView.setText(tracker.getTitle());

      // The map icon is only shown, and only gets a listener, when both coordinates are present.
      if (tracker.getLat() == null || tracker.getLng() == null) {
        holder.locationIcon.setVisibility(View.GONE);
      } else {
        holder.locationIcon.setVisibility(View.VISIBLE);
        holder.locationIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            baseActivity.showOnMapTracker(new MapModel(tracker.getLat(), tracker.getLng(), null, tracker.getTitle(), null), tracker.getMapInfo());
          }
        });
      }

      // Details are only drawn when both the info pairs and the icon rows exist.
      if (tracker.getInfo() == null || tracker.getIcons() == null) {
        holder.detailsLayout.setVisibility(View.GONE);
      } else {
        holder.detailsLayout.setVisibility(View.VISIBLE);
        infoView(holder.infoLayout, tracker.getInfo());
        iconsView(holder.parentIconsLayout, holder.iconsLayout, tracker.getIcons());
      }

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The details dialog opens only when the permission lookup for tracker viewing returns
          // 0.
          if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.tracker_view)) == 0) {
            baseActivity.showTrackerDetailsDialog(tracker.getId());
          }
        }
      });
      return view;
    }

    @Override
    public Trackers getItem(int position) {
      return trackerses.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The row position serves as the id, so ids move when the list is reloaded.
      return position;
    }

    class InfoHolder {
      FontBoldTextView titleView;
      ImageView locationIcon;
      LinearLayout iconsLayout;
      LinearLayout infoLayout;
      LinearLayout parentIconsLayout;
      RelativeLayout detailsLayout;
    }

  }

  /**
   * Reloads from page 0 with the enter animation, since this is not a swipe.
   */
  @Override
  protected void refreshFragment() {
    isFromPullToRefresh = false;
    getTrackers();
  }

}
