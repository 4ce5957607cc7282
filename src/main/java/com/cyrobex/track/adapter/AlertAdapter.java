package com.cyrobex.track.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.AlertMapDialog;
import com.cyrobex.track.model.Alert;
import com.cyrobex.track.util.Utils;

import java.util.List;

/**
 * Rows of the alert lists of AlertsFragment and AssetAlertFragment. The list is the fragment's
 * own, held as given: the fragment adds, clears and pages it and then notifies. A row whose alert
 * has geo data shows a marker and opens AlertMapDialog on tap.
 */
public class AlertAdapter extends BaseAdapter {

    private final List<Alert> alerts;
    private final Context context;

    /**
     * The context is the hosting activity; the map dialog needs it to be a FragmentActivity.
     */
    public AlertAdapter(List<Alert> alerts, Context context) {
        this.alerts = alerts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return alerts.size();
    }

    @Override
    public Alert getItem(int position) {
        return alerts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Alert alert = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_alert, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_alert_title);
            holder.number = (TextView) convertView.findViewById(R.id.tv_alert_number);
            holder.detail = (TextView) convertView.findViewById(R.id.tv_alert_detail);
            holder.date = (TextView) convertView.findViewById(R.id.tv_alert_date);
            holder.location = (ImageView) convertView.findViewById(R.id.iv_alert_location);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(alert.getTitle());
        holder.title.setTextColor(TrackApplication.primary);
        // Every optional field sets its visibility both ways, since a recycled row may carry the
        // other state.
        setOptional(holder.number, alert.getNumber());
        setOptional(holder.detail, alert.getDetail());
        setOptional(holder.date, Utils.isNotEmpty(alert.getFriendlyDate()) ? alert.getFriendlyDate() : alert.getDate());
        holder.location.setVisibility(alert.getGeoData() != null ? View.VISIBLE : View.GONE);

        // AlertMapDialog places its marker from the geo data, so only alerts that have it open
        // the map. The dialog is a shared instance: one already added is not shown twice.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alert.getGeoData() != null && context instanceof FragmentActivity) {
                    AlertMapDialog dialog = AlertMapDialog.newInstance(alert);
                    if (!dialog.isAdded()) {
                        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "alert_map");
                    }
                }
            }
        });
        return convertView;
    }

    private void setOptional(TextView textView, String text) {
        if (Utils.isNotEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    static class ViewHolder {
        TextView title, number, detail, date;
        ImageView location;
    }
}
