/*
 * Feeds a sticky-header list of trips grouped under date headers. Each row shows start and end
 * times and places, trip stats, and marker icons tinted from the app's UI config. An optional
 * vehicle block is added when showDetails is on. Row taps go to a listener that must be set with
 * setOnItemClickListener before the user taps.
 */
package com.cyrobex.track.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Trip;
import com.cyrobex.track.util.Utils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TripListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Receives the trip of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(Trip item);
    }

    /**
     * Fixed at construction; decides for every row whether the vehicle block is shown.
     */
    private boolean showDetails;
    /**
     * The caller's list is kept without copying, so count and items always reflect its current
     * contents.
     */
    private final List<Trip> trips;
    private final TrackApplication application;
    private OnItemClickListener mItemClickListener;

    public TripListAdapter(List<Trip> trips, boolean showDetails, TrackApplication application) {
        this.trips = trips;
        this.application = application;
        this.showDetails = showDetails;
    }

    @Override
    public int getCount() {
        return trips.size();
    }

    @Override
    public Trip getItem(int position) {
        return trips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The id is the hash of the date string, so the library groups rows under one header when
     * adjacent trips have equal date strings. For example, two consecutive trips dated "Mon 3"
     * share a header.
     */
    @Override
    public long getHeaderId(int position) {
        // Trips sharing a date share a header
        return trips.get(position).getDate().hashCode();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // A header view is inflated and its holder cached only on first use; recycled headers
        // reuse the holder from the tag.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticky_header, parent, false);
            holder.header_text = (TextView) convertView.findViewById(R.id.header_title);
            // The static secondary color is applied only on inflation, and recycled headers keep
            // it.
            holder.header_text.setTextColor(TrackApplication.secondary);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        String headerText = trips.get(position).getDate();
        holder.header_text.setText(headerText);


        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Trip trip = getItem(position);
        MyViewHolder holder;
        // Row views are recycled; the holder stored in the tag saves repeating the view lookups on
        // every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        // Markers are tinted with the header background color when the UI config enables a
        // background, otherwise with the slider color. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if (application.getConfig().getUi().isBg()) {
            holder.trip_start_marker.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            holder.trip_end_marker.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            holder.trip_start_marker.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            holder.trip_end_marker.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        holder.trip_start_label.setText(trip.getStartTime());
        holder.trip_end_label.setText(trip.getEndTime());

        // A non-empty place title wins and gets the places icon; otherwise the raw address is
        // shown with the address marker. Both text and icon are set on every bind, so recycled
        // rows never keep another trip's values.
        if (Utils.isNotEmpty(trip.getFirst().getPlaceTitle())) {
            holder.trip_start_place.setText(trip.getFirst().getPlaceTitle());
            holder.trip_start_marker.setImageResource(R.drawable.places);
        } else {
            holder.trip_start_place.setText(trip.getFirst().getAddress());
            holder.trip_start_marker.setImageResource(R.drawable.address_marker);
        }

        if (Utils.isNotEmpty(trip.getLast().getPlaceTitle())) {
            holder.trip_end_place.setText(trip.getLast().getPlaceTitle());
            holder.trip_end_marker.setImageResource(R.drawable.places);
        } else {
            holder.trip_end_place.setText(trip.getLast().getAddress());
            holder.trip_end_marker.setImageResource(R.drawable.address_marker);
        }

        holder.trip_distance.setText(trip.getDistance());
        holder.trip_speed.setText(trip.getAvgSpeed());
        holder.trip_idle.setText(trip.getIdle());
        holder.trip_time.setText(trip.getTime());
        holder.max_speed.setText(trip.getMxSpeed());

        // A new listener is made on each bind so it captures this row's trip; a tap with no
        // listener set calls onItemClick on null.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(trip);
            }
        });

        // The vehicle icon is chosen by type and tinted with the vehicle's color string. The label
        // is formed as title plus number in brackets, so title "Van" and number "12" give "Van
        // (12)".
        if (showDetails) {
            holder.ll_reff_vechile_details.setVisibility(View.VISIBLE);
            Utils.getVehicleImgTypeDevice(trip.getVehicle().getType(), holder.iv_vechile_image);
            holder.iv_vechile_image.setColorFilter(Color.parseColor(trip.getVehicle().getColor()));
            holder.tv_vehicle_name.setText(trip.getVehicle().getTitle() + " " + "(" + trip.getVehicle().getNumber() + ")");
            holder.tv_vehicle_name.setTextColor(TrackApplication.primary);
        } else {
            // GONE rather than INVISIBLE, so the hidden block takes no space in the row.
            holder.ll_reff_vechile_details.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public class HeaderViewHolder {
        public TextView header_text;
    }

    /**
     * Looks up every view of a trip row once when the row is first inflated.
     */
    public class MyViewHolder {
        public TextView title;
        public ImageView trip_end_marker;
        public TextView trip_end_label;
        public TextView trip_end_place;
        public ImageView trip_start_marker;
        public TextView trip_start_label;
        public TextView trip_start_place;
        public TextView trip_distance;
        public TextView trip_speed;
        public TextView trip_idle;
        public TextView trip_time;
        public TextView max_speed;
        public LinearLayout ll_reff_vechile_details;
        public ImageView iv_vechile_image;
        public TextView tv_vehicle_name;

        public MyViewHolder(View v) {
            trip_start_marker = v.findViewById(R.id.iv_trip_start_marker);
            trip_end_marker = v.findViewById(R.id.iv_trip_end_marker);
            trip_start_label = v.findViewById(R.id.trip_start_label);
            trip_end_label = v.findViewById(R.id.trip_end_label);
            trip_end_place = v.findViewById(R.id.trip_end_place);
            trip_start_place = v.findViewById(R.id.trip_start_place);
            trip_distance = v.findViewById(R.id.trip_distance);
            trip_speed = v.findViewById(R.id.trip_speed);
            trip_idle = v.findViewById(R.id.trip_idle);
            trip_time = v.findViewById(R.id.trip_time);
            max_speed = v.findViewById(R.id.max_speed);
            ll_reff_vechile_details = v.findViewById(R.id.ll_reff_vechile_details);
            iv_vechile_image = v.findViewById(R.id.iv_vechile_image);
            tv_vehicle_name = v.findViewById(R.id.tv_vehicle_name);

        }
    }
}
