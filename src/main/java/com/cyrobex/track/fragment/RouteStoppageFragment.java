/*
 * Holds the route response given by its creator, or rebuilt from the arguments in init, and lists
 * its stops through StoppageAdaptor, whose rows open an edit dialog, a delete confirmation and a
 * user-assignment dialog. Edits and deletes both fill routeCreateRequest and then call process(0);
 * onResponse applies the outcome. An edit changes the stop object in place before sending. A
 * delete leaves the local list alone and records the stop in pendingDeleteStop, so onResponse
 * removes it only on success. The date field is shared by the edit dialog, the time picker and
 * compareDates.
 */
package com.cyrobex.track.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.RouteStop;
import com.cyrobex.track.request.RouteCreateRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.RouteGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows a route's stops and lets the user edit, delete and assign users to them. Every change
 * sends the route's full stop list through routeUpdate. Data comes through the constructor, which
 * is why the ValidFragment check is suppressed; newInstance also keeps the route in the arguments
 * for a page the system rebuilds.
 */
@SuppressLint("ValidFragment")
public class RouteStoppageFragment extends GenericFragment implements
		APICallBack, OnSuccess{
	/**
	 * Notified after each successful update; only the two-argument constructor sets it.
	 */
	private OnSuccess onSuccess;
	private StoppageAdaptor stoppageAdaptor;
	/**
	 * Replaced in buildViews and updateData by the route's own stop list, so removing a stop from
	 * routeGetResponse's list also removes it from what the adapter shows.
	 */
	private List<RouteStop> routeStops =new ArrayList<>();
	private RouteGetResponse routeGetResponse;
	private RouteCreateRequest routeCreateRequest;
	private RouteStoppageFragment instance;
	private Dialog dialogUpdateStop;
	/**
	 * Stop time chosen in the edit dialog: seeded from the stop when the dialog opens, replaced by
	 * the time picker, and read by compareDates and the update button.
	 */
	private Calendar date;
	/**
	 * Stop whose deletion awaits the server; onResponse and onRequestTimeOut each clear it, so it
	 * applies to one outcome only.
	 */
	private RouteStop pendingDeleteStop;
	public RouteStoppageFragment(RouteGetResponse routeGetResponse, OnSuccess onSuccess){
		this.routeGetResponse = routeGetResponse;
		this.onSuccess = onSuccess;
	}

	/**
	 * Used when the system recreates the page; the route is then read from the arguments in init.
	 */
	public RouteStoppageFragment() {
	}
	

	/**
	 * True when the chosen time lies between the route's start and end times, with both ends
	 * included. Each value is formatted with Constants.timeFormat and parsed back, so only the
	 * fields that format keeps are compared; any missing value gives false.
	 */
	private boolean compareDates(){
		boolean result=false;
		if(routeGetResponse != null && routeGetResponse.getStartTime()!= null && routeGetResponse.getEndTime() != null && date != null ){
			Date time = parseDate(Constants.timeFormat.format(date.getTimeInMillis()));
			Date startTime = parseDate(Constants.timeFormat.format(routeGetResponse.getStartTime()));
			Date endTime = parseDate(Constants.timeFormat.format(routeGetResponse.getEndTime()));
			if((startTime.before(time) && endTime.after(time)) || time.equals(startTime) || time.equals(endTime)){
				result=true;	
			}
		}
		return result;
	}
	
	public static Fragment newInstance(RouteGetResponse routeGetResponse, OnSuccess onSuccess) {
		Fragment fragment = new RouteStoppageFragment(routeGetResponse, onSuccess);
		// The route is also kept in the arguments, which a page rebuilt by the system reads in init.
		Bundle args = new Bundle();
		args.putString("route", new Gson().toJson(routeGetResponse));
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * A string the format cannot read becomes the epoch instant instead of an exception, so
	 * compareDates compares it rather than failing.
	 */
	private Date parseDate(String date){
		try {
			return Constants.timeFormat.parse(date);
		} catch (ParseException e) {
			return new Date(0);
		}
	}
	
	/**
	 * Opens a 12-hour time picker that starts at the given time, or at the current time when it is
	 * null.
	 */
	private void timePicker(Long time, final FontTextView timeView) {
		final Calendar calendar = Calendar.getInstance();
		if(time != null) calendar.setTimeInMillis(time);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		TimePickerDialog timePickerDialog = new TimePickerDialog(baseActivity,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						Calendar selectedDate = Calendar.getInstance();
						// The picker supplies only hour and minute; year, month and day come from
						// the starting calendar, so a stop keeps its day when its time changes.
						selectedDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
						timeView.setText(Constants.timeFormat.format(selectedDate.getTime()));
						timeView.setTextColor(getResources().getColor(R.color.black));
						// The update button reads this field, not the text shown in timeView.
						date = selectedDate;
					}
				}, hour, minute, false);
		timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		timePickerDialog.setTitle("");
		timePickerDialog.show();
		
	}
	
	
	private void updateStopDialog(final RouteStop stop){
		// One dialog is reused; a tap while it is already open does nothing.
		if(dialogUpdateStop != null && dialogUpdateStop.isShowing()) return;
		if(dialogUpdateStop == null){
			dialogUpdateStop= new Dialog(baseActivity);
			dialogUpdateStop.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		dialogUpdateStop.setContentView(R.layout.dialog_update_route_stop);
		dialogUpdateStop.show();
		dialogUpdateStop.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final FontEditTextView nameEdit = (FontEditTextView) dialogUpdateStop.findViewById(R.id.et_route_name);
		RelativeLayout timeLayout = (RelativeLayout) dialogUpdateStop.findViewById(R.id.rl_stop_time);
		final FontTextView timeView = (FontTextView) dialogUpdateStop.findViewById(R.id.tv_stop_time);
		nameEdit.setText(stop.getName());
		nameEdit.setSelection(nameEdit.getText().length());
		timeView.setText(stop.getDate());
		// A stop with no time leaves date null, so the update is refused until a time is picked.
		if(stop.getTime() != null) {
			date = Calendar.getInstance();
			date.setTimeInMillis(stop.getTime()); 
		} else {
			date = null;
		}
		timeView.setTextColor(Color.BLACK);
		
		timeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					timePicker(stop.getTime(), timeView);
				
			}
		});
		
		dialogUpdateStop.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUpdateStop.dismiss();
				
			}
		});
		dialogUpdateStop.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(routeGetResponse != null && routeGetResponse.getId() != null){ 
					if(!nameEdit.getText().toString().isEmpty()){
						// date must be set and inside the route's time window; otherwise only a
						// toast is shown.
						if(date != null && compareDates()){
							// The stop is changed in place before the request goes out, so the
							// list holds the new values whatever the server answers.
							stop.setTime(date.getTimeInMillis());
							stop.setName(nameEdit.getText().toString().trim());
							routeCreateRequest = new RouteCreateRequest();
							// The route's whole stop list, which holds the edited stop, is sent as
							// the new stop set.
							routeCreateRequest.setStops(routeGetResponse.getStops());
							Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false,
									baseActivity);
							process(0);
						}else{
							GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.plz_select_valid_time)), Toast.LENGTH_SHORT);
						}
					}else{
						GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.name_can_empty)), Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	
	
	

	@Override
	protected void refreshFragment() {

	}

	@Override
	public Object getEntity(int viewId) {
		return null;
	}

	@Override
	public void onNetworkErrorClose() {
	}

	@Override
	public void buildViews() {
		// Shares the route's list rather than copying it; with no stops only the error text is
		// shown and no adapter is created.
		routeStops= routeGetResponse.getStops();
		View error_layout = findViewById(R.id.error_layout);
		FontTextView error_message = (FontTextView) findViewById(R.id.error_message);
		error_message.setTextColor(TrackApplication.primary);
		ProgressBar pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
		pb_loader.setVisibility(View.GONE);
		ListView listView = (ListView) findViewById(R.id.list_view);
		if(routeStops != null && !routeStops.isEmpty()){
			listView.setVisibility(View.VISIBLE);
			error_layout.setVisibility(View.GONE);
			stoppageAdaptor =new StoppageAdaptor();
			listView.setAdapter(stoppageAdaptor);
			stoppageAdaptor.notifyDataSetChanged();
		}else{
			listView.setVisibility(View.GONE);
			error_layout.setVisibility(View.VISIBLE);
			error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_stoppage_found)));
		}
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_route_stoppage,
				container, false);
		// Only when no route came through the constructor is the JSON under "route" parsed back
		// into a RouteGetResponse.
		if (routeGetResponse == null && getArguments() != null) {
			routeGetResponse = new Gson().fromJson(getArguments().getString("route"), RouteGetResponse.class);
		}
		instance = this;
	}

	@Override
	public void onResponse(GenericResponse response, APIError error,
			int requestCode) {
		Utils.hideProgress(baseActivity);
		// The pending stop is taken and cleared before the outcome is checked, so a failed delete
		// is dropped rather than applied by a later response.
		RouteStop deletedStop = pendingDeleteStop;
		pendingDeleteStop = null;
		if (Utils.handleResponse(this, error, response, baseActivity,
				requestCode)) {
			if(response != null){
				// Removing from the route's list also updates routeStops, which is the same list,
				// so the adapter shows the change.
				if(deletedStop != null && routeGetResponse.getStops() != null){
					routeGetResponse.getStops().remove(deletedStop);
					if(stoppageAdaptor != null) stoppageAdaptor.notifyDataSetChanged();
				}
				onSuccess.success();
				// The dialog is dismissed and dropped so the next edit builds a fresh one.
				if(dialogUpdateStop !=null && dialogUpdateStop.isShowing()){
					dialogUpdateStop.dismiss();
					dialogUpdateStop = null;
				}
			}
		}

	}

	@Override
	public void onRequestTimeOut() {
		// A timed-out delete is forgotten so whatever response comes next cannot apply it.
		pendingDeleteStop = null;
	}

	@Override
	public void process(int type) {
		// Only type 0 sends anything, and the caller must fill routeCreateRequest first.
		if (type == 0) {
			TrackAPIManager.getInstance().routeUpdate(instance, routeCreateRequest, app.getCurrentUser(), routeGetResponse.getId(), type);
		}
	}

	@Override
	public void success() {
		
	}
	
	/**
	 * stoppageAdaptor is created only in buildViews when stops existed, so it has to exist before
	 * this is called.
	 */
	public void updateData(RouteGetResponse response){
		this.routeGetResponse = response;
		this.routeStops = routeGetResponse.getStops();
		stoppageAdaptor.notifyDataSetChanged();
	}

	public class StoppageAdaptor extends BaseAdapter {

		/**
		 * Reassigned on every getView call; it only carries the views of the row being bound.
		 */
		InfoHolder holder = new InfoHolder();

		class InfoHolder {
			ImageView editIcon;
			ImageView deleteIcon;
			FontTextView manageView;
			FontTextView nameView;
			FontTextView timeView;
			LinearLayout timeLayout;
		}

		@Override
		public RouteStop getItem(int viewId) {
			return routeStops.get(viewId);
		}

		@Override
		public long getItemId(int viewId) {
			// The row position doubles as the id.
			return viewId;
		}

		@Override
		public int getCount() {
			return routeStops.size();
		}

		@Override
		public View getView(int viewId, View convertView, ViewGroup viewGroup) {
			final RouteStop stop = getItem(viewId);

			// Views are looked up once per inflated row and kept in its tag; a recycled row reuses
			// them.
			if (convertView == null) {
				convertView = baseActivity.getLayoutInflater()
						.inflate(R.layout.route_stoppage_item, null);
				holder = new InfoHolder();
				holder.editIcon = (ImageView) convertView.findViewById(R.id.iv_edit);
				holder.deleteIcon = (ImageView) convertView
						.findViewById(R.id.iv_delete);
				holder.manageView = (FontTextView) convertView
						.findViewById(R.id.tv_stop_manage);
				holder.nameView = (FontTextView) convertView
						.findViewById(R.id.tv_stop_name);
				holder.timeView = (FontTextView) convertView
						.findViewById(R.id.tv_time);
				holder.timeLayout = (LinearLayout) convertView
						.findViewById(R.id.rl_stop_time);

				convertView.setTag(holder);
			} else {
				holder = (InfoHolder) convertView.getTag();
			}

			
			holder.nameView.setText(stop.getName());
			if(stop.getTime() != null){
			holder.timeView.setText(Constants.timeFormat.format(stop.getTime()));
			holder.timeLayout.setVisibility(View.VISIBLE);
			}else{
				holder.timeLayout.setVisibility(View.GONE);
			}
			// With isBg set, the icons take the header bg colour and the manage button's text and
			// box take slider; otherwise the two colours trade places.
			if (app.getConfig().getUi().isBg()) {
				holder.editIcon.setColorFilter(Color.parseColor(app.getConfig()
						.getUi().getColors().getHeader().getBg()));
				holder.deleteIcon.setColorFilter(Color.parseColor(app
						.getConfig().getUi().getColors().getHeader().getBg()));
				holder.manageView.setTextColor(Color.parseColor(app.getConfig()
						.getUi().getColors().getHeader().getSlider()));
				holder.manageView.setBackground(Utils.roundedBox(Color.parseColor(app.getConfig()
								.getUi().getColors().getHeader().getSlider()), 10,
								2, Color.parseColor(app.getConfig()
										.getUi().getColors().getHeader().getBg())));
			} else {
				holder.editIcon.setColorFilter(Color.parseColor(app.getConfig()
						.getUi().getColors().getHeader().getSlider()));
				holder.deleteIcon.setColorFilter(Color.parseColor(app
						.getConfig().getUi().getColors().getHeader().getSlider()));
				holder.manageView.setTextColor(Color.parseColor(app.getConfig()
						.getUi().getColors().getHeader().getBg()));
				holder.manageView.setBackground(Utils.roundedBox(Color.parseColor(app.getConfig()
								.getUi().getColors().getHeader().getBg()), 10,
								2, Color.parseColor(app.getConfig()
										.getUi().getColors().getHeader().getSlider())));
			}
			
			holder.editIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateStopDialog(stop);
				}
			});
			
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing happens for a route without an id.
					if(routeGetResponse != null && routeGetResponse.getId() != null){
						ConfirmDialogCallBack confirmDialogCallBack =new ConfirmDialogCallBack() {
							@Override
							public void onYes() {
								if(routeGetResponse != null && routeGetResponse.getId() != null){
									routeCreateRequest = new RouteCreateRequest();
									// A copy of the route's list without the stop is sent as the
									// new stop set; the local list changes only after success.
									List<RouteStop> remainingStops = new ArrayList<>(routeGetResponse.getStops());
									// List.remove matches by equals, so when several stops are
									// equal only the first match is dropped.
									remainingStops.remove(stop);
									pendingDeleteStop = stop;
									routeCreateRequest.setStops(remainingStops);
									Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false,
											baseActivity);
									process(0);
								}
							}
							@Override
							public void onNo() {
							}
						};
						DialogFragment confirmDialog = ConfirmDialog.newInstance(confirmDialogCallBack, Utils.getLocaleValue(
								baseActivity, baseActivity.getResources()
								.getString(R.string.are_sure)),
								Utils.getLocaleValue(baseActivity,
										baseActivity.getResources().getString(
												R.string.confirm_delete)), null);
						confirmDialog.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(
								baseActivity, baseActivity.getResources()
								.getString(R.string.confirm)));
					}
						
				
				}
			});

			holder.manageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes this fragment as the callback, and its success() does nothing.
					baseActivity.showManageUserDialog(routeGetResponse.getId(), instance, stop.getId());
				}
			});
			
			// The edit and delete icons both depend on the route_update permission, the manage
			// button on route_stoppage_user_attach.
			holder.editIcon.setVisibility(Utils.getPermissionVisibility(baseActivity, (getResources().getString(R.string.route_update))));
			holder.deleteIcon.setVisibility(Utils.getPermissionVisibility(baseActivity, (getResources().getString(R.string.route_update))));
			holder.manageView.setVisibility(Utils.getPermissionVisibility(baseActivity, (getResources().getString(R.string.route_stoppage_user_attach))));

			return convertView;
		}

	}
}
