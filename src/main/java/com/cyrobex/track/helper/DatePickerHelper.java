/*
 * Builds and shows a date-range dialog, then hands the chosen range to a listener when the apply
 * button's checks pass. The start and end come from a quick-range spinner, from date and optional
 * time pickers, or from preset strings. Each constructor stores its mode flags and callbacks, then
 * calls createDialogCal, which builds the dialog and wires the spinner, the apply and dismiss
 * buttons and, through setDateTimeField, the two picker dialogs. The fromDate and toDate fields
 * are the shared state: the spinner, the pickers, the preset strings and the initial calendars all
 * write them, and the apply handler reads them. The formUse and filter flags pick the format used
 * to parse preset strings and hide the spinner.
 */
package com.cyrobex.track.helper;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.api.listeners.OnDateRange;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.FormDateRange;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The parsing formats in convertStringToCalendar and the filter constructors are built without a
 * locale, so they use the device default, which this annotation accepts.
 */
@SuppressLint("SimpleDateFormat")
public class DatePickerHelper {

	/**
	 * Both picker dialogs are rebuilt by setDateTimeField at the end of every createDialogCal run,
	 * seeded from fromDate and toDate as they are at that moment.
	 */
	private DatePickerDialog fromDatePickerDialog;
	private DatePickerDialog toDatePickerDialog;
	/**
	 * The one range dialog; createDialogCal returns early while it is showing, and
	 * dismissCalendarDialog clears it.
	 */
	private Dialog dialogCal;
	private Context context;
	private OnDateFilter onDateFilter;
	private OnDateRange onDateRange;

	/**
	 * Chosen in createDialogCal from showTime; it formats both text fields, and that text is what
	 * the listener receives alongside the calendars.
	 */
	private SimpleDateFormat dateFormatter;
	/**
	 * Null means no date chosen yet; the apply button needs both set unless allDays is on.
	 */
	private Calendar fromDate, toDate;
	private TrackApplication application;
	/**
	 * Passed to setBackgroundColor as a color int; constructors that don't set it leave 0, which
	 * is fully transparent, and form or filter mode paints white over it.
	 */
	private int background;
	/**
	 * Spinner position last selected, passed back to every onDateFilter callback.
	 */
	private int filter_type_temp = 0;
	/**
	 * When true, each date pick opens a time picker and dates are shown with hours and minutes;
	 * several constructors force it false.
	 */
	private boolean showTime = true;
	/**
	 * Outside form mode, caps both pickers at the current moment.
	 */
	private boolean futureDisable = true;
	/**
	 * Adds an extra spinner entry and lets apply succeed with no dates, reporting only the spinner
	 * position.
	 */
	private boolean allDays = false;
	/**
	 * Spinner item last selected; handed back with the range.
	 */
	private KeyValue dateType = null;
	/**
	 * Preset strings parsed by convertStringToCalendar, so they must use the format matching
	 * formUse or filter.
	 */
	private String startDate = null, endDate = null;
	/**
	 * A Boolean so that null means no restriction; only an explicit false locks the dialog.
	 */
	private Boolean edit;

	/**
	 * Set only by the form constructor; selects the slash-separated parse format and the form
	 * bounds on the pickers.
	 */
	private boolean formUse = false;
	private boolean filter = false;
	/**
	 * Keyed by form field id, holding FormDateRange values; read for preset dates and handed back
	 * on apply.
	 */
	private LinkedHashMap<String, Object> formFieldsData;
	/**
	 * Supplies the field id and the start and end strings that bound both pickers in form mode.
	 */
	private AddFormField details;
	/**
	 * Echoed back unchanged to onDateRange so the caller can tell which range was set.
	 */
	private String identifier;

	/**
	 * Renders each KeyValue by its value only; every call builds a fresh TextView instead of
	 * reusing convertView, and item ids are plain positions.
	 */
	public class ObjectSpinnerAdapter extends BaseAdapter implements
			SpinnerAdapter {

		private List<KeyValue> spinnerVehicle;
		private Context baseActivity;

		public ObjectSpinnerAdapter(List<KeyValue> spinnerVehicle,
				Context baseActivity) {
			this.spinnerVehicle = spinnerVehicle;
			this.baseActivity = baseActivity;
		}

		@Override
		public int getCount() {
			return spinnerVehicle.size();
		}

		/**
		 * Open-list rows get a white background and no arrow, unlike the closed view below.
		 */
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			final KeyValue sSpinner = getItem(position);
			TextView textView = new TextView(this.baseActivity);
			textView.setPadding(
					(int) baseActivity.getResources().getDimension(
							R.dimen.activity_vertical_margin),
					(int) baseActivity.getResources().getDimension(
							R.dimen.activity_vertical_margin),
					(int) baseActivity.getResources().getDimension(
							R.dimen.activity_vertical_margin),
					(int) baseActivity.getResources().getDimension(
							R.dimen.activity_vertical_margin));

			textView.setTextSize(15.0f);
			textView.setGravity(Gravity.LEFT);

			textView.setText(sSpinner.getValue());
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundColor(baseActivity.getResources().getColor(
					R.color.white));
			return textView;
		}

		@Override
		public KeyValue getItem(int position) {
			return spinnerVehicle.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The closed spinner shows the same padded text with a down-arrow drawable at its right
		 * edge.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final KeyValue sSpinner = getItem(position);
			TextView textView = new TextView(this.baseActivity);

			textView.setGravity(Gravity.LEFT);
			textView.setPadding(
					(int) baseActivity.getResources().getDimension(
							R.dimen.activity_vertical_margin),
					(int) baseActivity.getResources().getDimension(
							R.dimen.activity_vertical_margin),
					(int) baseActivity.getResources().getDimension(
							R.dimen.activity_vertical_margin),
					(int) baseActivity.getResources().getDimension(
							R.dimen.activity_vertical_margin));
			textView.setTextSize(15.0f);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.down_circuler_arrow, 0);

			textView.setText(sSpinner.getValue());
			textView.setTextColor(Color.BLACK);
			return textView;
		}
	}

	/**
	 * Bound near the start of createDialogCal; toDatetxt is bound later in that method, after the
	 * spinner selection is set.
	 */
	private FontEditTextView fromDatetxt;
	private FontEditTextView toDatetxt;
	/**
	 * Returns null for empty text or text that fails to parse. Otherwise it returns midnight of
	 * that day in the default time zone. The format follows the mode: dd/MM/yyyy in form mode,
	 * dd-MM-yyyy in filter mode, else yyyy-MM-dd.
	 */
	private Calendar convertStringToCalendar(String date) {
		if (Utils.isNotEmpty(date)) {
			Calendar cal = null;
			SimpleDateFormat format = null;
			if (formUse) {
				format = new SimpleDateFormat("dd/MM/yyyy");
			} else if (filter) {
				format = new SimpleDateFormat("dd-MM-yyyy");
			} else {
				format = new SimpleDateFormat("yyyy-MM-dd");
			}
			Date suggestedData = null;
			try {
				// A parse failure is only printed; suggestedData stays null, so the method returns
				// null rather than throwing.
				suggestedData = format.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (suggestedData != null) {
				cal = Calendar.getInstance();
				cal.setTime(suggestedData);
			}
			return cal;
		}else{
			return null;
		}

	}

	/**
	 * Clears both fields, shows the localized start and end hints, and drops both dates so apply
	 * would report them empty.
	 */
	private void resetDate() {
		fromDatetxt.setText("");
		toDatetxt.setText("");

		fromDatetxt.setHint(Utils.getLocaleValue(context,context.getResources()
				.getString(R.string.start_date)));
		toDatetxt.setHint(Utils.getLocaleValue(context,context.getResources()
				.getString(R.string.end_date)));
		fromDate = toDate = null;
	}

	/**
	 * Needs dialogCal, both text fields and dateFormatter already set up, since its listeners and
	 * pickers use them. Any later spinner selection other than position 6 removes the click
	 * listeners set here.
	 */
	private void setDateTimeField() {
		dialogCal.findViewById(R.id.iv_fromDate).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						fromDatePickerDialog.show();
					}
				});

		dialogCal.findViewById(R.id.iv_toDate).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						toDatePickerDialog.show();
					}
				});

		// Only year, month and day are read from newCalendar, so pointing it at fromDate does not
		// change fromDate.
		Calendar newCalendar = Calendar.getInstance();

		if (fromDate != null) {
			newCalendar = fromDate;
		}

		fromDatePickerDialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {

					// The picker's month is zero-based and goes straight into Calendar.set, which
					// also expects zero-based months. The time picker opens on fromDate's time, or
					// on the current time when there is no start yet.
					public void onDateSet(DatePicker view, final int year,
							final int monthOfYear, final int dayOfMonth) {

						final int hours, minutes;
						if (fromDate != null) {
							hours = fromDate.get(Calendar.HOUR_OF_DAY);
							minutes = fromDate.get(Calendar.MINUTE);
						} else {
							hours = Calendar.getInstance().get(
									Calendar.HOUR_OF_DAY);
							minutes = Calendar.getInstance().get(Calendar.MINUTE);
						}

						TimePickerDialog dialog = new TimePickerDialog(context,
								new TimePickerDialog.OnTimeSetListener() {

									@Override
									public void onTimeSet(TimePicker arg0,
											int hourOfDay, int minuteOfHour) {
										// A fresh instance is stored rather than changing the old
										// one, so a calendar handed in as an initial value is not
										// changed.
										fromDate = Calendar.getInstance();
										fromDate.set(year, monthOfYear,
												dayOfMonth, hourOfDay,
												minuteOfHour);
										fromDatetxt.setText(dateFormatter
												.format(fromDate.getTime()));
									}
								}, hours, minutes, true);
						dialog.setTitle("Select Time");

						// Without time, Calendar.set with three arguments keeps the current hour,
						// minute and second from getInstance; only the day changes.
						if (showTime) {
							dialog.show();
						} else {
							fromDate = Calendar.getInstance();
							fromDate.set(year, monthOfYear,
									dayOfMonth);
							fromDatetxt.setText(dateFormatter
									.format(fromDate.getTime()));
						}
					}

				}, newCalendar.get(Calendar.YEAR),
				newCalendar.get(Calendar.MONTH),
				newCalendar.get(Calendar.DAY_OF_MONTH));

		// Form bounds come from details. The start parses to midnight, and the end is moved to
		// 23:59:59 so that its whole last day stays selectable.
		if (formUse && details != null) {
			Calendar start = convertStringToCalendar(details.getStart());
			if (start != null) {
				fromDatePickerDialog.getDatePicker().setMinDate(
						start.getTimeInMillis());
			}

			Calendar end = convertStringToCalendar(details.getEnd());
			if (end != null) {
				end.set(Calendar.HOUR_OF_DAY, 23);
				end.set(Calendar.MINUTE, 59);
				end.set(Calendar.SECOND, 59);
				fromDatePickerDialog.getDatePicker().setMaxDate(
						end.getTimeInMillis());
			}

		} else {
			// Outside form mode, futureDisable caps selection at now; it is on unless a
			// constructor passes false.
			if (futureDisable)
				fromDatePickerDialog.getDatePicker().setMaxDate(
						System.currentTimeMillis());
		}

		// When toDate is null, newCalendar still holds fromDate or today, so the end picker opens
		// on the start day.
		if (toDate != null) {
			newCalendar = toDate;
		}

		toDatePickerDialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker datePicker,
							final int year, final int monthOfYear,
							final int dayOfMonth) {

						int hours, minutes;
						if (toDate != null) {
							hours = toDate.get(Calendar.HOUR_OF_DAY);
							minutes = toDate.get(Calendar.MINUTE);
						} else {
							hours = Calendar.getInstance().get(
									Calendar.HOUR_OF_DAY);
							minutes = Calendar.getInstance().get(Calendar.MINUTE);
						}

						TimePickerDialog dialog = new TimePickerDialog(context,
								new TimePickerDialog.OnTimeSetListener() {

									@Override
									public void onTimeSet(TimePicker arg0,
											int hourOfDay, int minuteOfHour) {
										// The pick replaces toDate only when it falls strictly
										// after fromDate, otherwise a toast appears. With no
										// start date, a toast asks for one.
										Calendar picked = Calendar.getInstance();
										picked.set(year, monthOfYear,
												dayOfMonth, hourOfDay,
												minuteOfHour);
										if (fromDate != null) {
											if (fromDate.before(picked)) {
												toDate = picked;
												toDatetxt.setText(dateFormatter
														.format(toDate.getTime()));
											} else {
												GenericToast
														.getInstance(context)
														.show(Utils.getLocaleValue(context,context.getResources()
																		.getString(
																				R.string.valid_date)),
																Toast.LENGTH_SHORT);
											}
										} else {
											GenericToast
													.getInstance(context)
													.show(Utils.getLocaleValue(context,context.getResources()
																	.getString(
																			R.string.strt_date)),
														Toast.LENGTH_SHORT);
										}
									}
								}, hours, minutes, true);
						dialog.setTitle("Select Time");

						// Without time the end date is stored with no comparison to fromDate; the
						// apply handler's order check is then the only guard.
						if (showTime) {
							dialog.show();
						} else {
							toDate = Calendar.getInstance();
							toDate.set(year, monthOfYear,
									dayOfMonth);
							toDatetxt.setText(dateFormatter
									.format(toDate.getTime()));
						}

					}

				}, newCalendar.get(Calendar.YEAR),
				newCalendar.get(Calendar.MONTH),
				newCalendar.get(Calendar.DAY_OF_MONTH));

		if (formUse && details != null) {
			Calendar start = convertStringToCalendar(details.getStart());
			if (start != null) {
				toDatePickerDialog.getDatePicker().setMinDate(
						start.getTimeInMillis());
			}

			Calendar end = convertStringToCalendar(details.getEnd());
			if (end != null) {
				end.set(Calendar.HOUR_OF_DAY, 23);
				end.set(Calendar.MINUTE, 59);
				end.set(Calendar.SECOND, 59);
				toDatePickerDialog.getDatePicker().setMaxDate(
						end.getTimeInMillis());
			}

		} else {
			if (futureDisable)
				toDatePickerDialog.getDatePicker().setMaxDate(
						System.currentTimeMillis());
		}
	}

	/**
	 * Moves to the last second of the day; milliseconds are left as they were.
	 */
	private void setEndTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
	}

	/**
	 * Moves to midnight; milliseconds are left as they were.
	 */
	private void setStartTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
	}

	/**
	 * Each constructor sets its fields before calling createDialogCal last, because that method
	 * reads them. This one keeps showTime and futureDisable on and leaves the background at 0.
	 */
	public DatePickerHelper(Context context, final OnDateFilter onDateFilter,
			int filter_type) {
		this.context = context;
		this.onDateFilter = onDateFilter;
		fromDate = toDate = null;
		this.application = (TrackApplication) context.getApplicationContext();
		this.filter_type = filter_type;
		createDialogCal(onDateFilter.getFromDate(), onDateFilter.getToDate(),
				false);
	}

	/**
	 * With allDays the spinner gains an all-dates entry, and apply may succeed without dates.
	 */
	public DatePickerHelper(Context context, int background,
			boolean allDays, final OnDateFilter onDateFilter, int filter_type) {
		this.context = context;
		this.background = background;
		this.onDateFilter = onDateFilter;
		fromDate = toDate = null;
		this.application = (TrackApplication) context.getApplicationContext();
		this.filter_type = filter_type;
		this.allDays = allDays;
		createDialogCal(onDateFilter.getFromDate(), onDateFilter.getToDate(),
				false);
	}

	/**
	 * Preset strings here are parsed as yyyy-MM-dd, since neither formUse nor filter is set; an
	 * explicit false for edit locks the dialog.
	 */
	public DatePickerHelper(Context context, int background,
			final OnDateFilter onDateFilter, int filter_type, String startDate,
			String endDate, Boolean edit) {
		this.context = context;
		this.background = background;
		this.onDateFilter = onDateFilter;
		fromDate = toDate = null;
		this.application = (TrackApplication) context.getApplicationContext();
		this.filter_type = filter_type;
		this.startDate = startDate;
		this.endDate = endDate;
		this.edit = edit;
		createDialogCal(onDateFilter.getFromDate(), onDateFilter.getToDate(),
				false);
	}

	/**
	 * Passing false for futureDisable lets both pickers go past today.
	 */
	public DatePickerHelper(Context context, int background,
			boolean allDays, final OnDateFilter onDateFilter,
			boolean futureDisable, int filter_type) {
		this.context = context;
		this.background = background;
		this.onDateFilter = onDateFilter;
		fromDate = toDate = null;
		this.application = (TrackApplication) context.getApplicationContext();
		this.filter_type = filter_type;
		this.futureDisable = futureDisable;
		this.allDays = allDays;
		createDialogCal(onDateFilter.getFromDate(), onDateFilter.getToDate(),
				false);
	}

	public DatePickerHelper(Context context, int background,
			final OnDateFilter onDateFilter, int filter_type, boolean showTime) {
		this.context = context;
		this.background = background;
		this.onDateFilter = onDateFilter;
		this.fromDate = toDate = null;
		this.showTime = showTime;
		this.application = (TrackApplication) context.getApplicationContext();
		this.filter_type = filter_type;
		createDialogCal(onDateFilter.getFromDate(), onDateFilter.getToDate(),
				false);
	}

	/**
	 * Start and end epoch milliseconds are formatted as dd-MM-yyyy, which the filter-mode parser
	 * reads back as midnight of those days. Position 6 is selected, so the dialog opens in custom
	 * mode.
	 */
	public DatePickerHelper(Context context, final OnDateFilter onDateFilter,
			boolean filter, Long start, Long end) {
		this.context = context;
		this.filter = filter;
		this.onDateFilter = onDateFilter;
		this.showTime = false;
		fromDate = toDate = null;
		this.application = (TrackApplication) context.getApplicationContext();
		this.filter_type = 6;
		if (start != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			this.startDate = sdf.format(start);
		}
		if (end != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			this.endDate = sdf.format(end);
		}
		createDialogCal(onDateFilter.getFromDate(), onDateFilter.getToDate(),
				false);
	}

	/**
	 * The local fromDate and toDate shadow the fields. They default to now and take start and end
	 * only when both are given. onDateFilter stays null here, and apply reaches onDateRange before
	 * any branch that would use it.
	 */
	public DatePickerHelper(Context context,
							final OnDateRange onDateRange, boolean filter,
							Long start, Long end, String identifier) {
		this.context = context;
		this.filter = filter;
		this.onDateRange = onDateRange;
		this.showTime = false;
		fromDate = toDate = null;
		this.identifier = identifier;
		this.application = (TrackApplication) context.getApplicationContext();
		this.filter_type = 6;
		Calendar fromDate = Calendar.getInstance();
		Calendar toDate = Calendar.getInstance();
		if (start != null && end != null) {
			fromDate.setTimeInMillis(start);
			toDate.setTimeInMillis(end);
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			this.startDate = sdf.format(start);
			this.endDate = sdf.format(end);
		}

		createDialogCal(fromDate, toDate,
				false);
	}

	/**
	 * A range already stored in formFieldsData under this field's id becomes the preset. That
	 * value is cast to FormDateRange, and its strings are parsed as dd/MM/yyyy.
	 */
	public DatePickerHelper(Context context, final OnDateFilter onDateFilter,
			boolean formUse, LinkedHashMap<String, Object> formFieldsData,
			AddFormField details) {
		this.context = context;
		this.formUse = formUse;
		this.onDateFilter = onDateFilter;
		this.showTime = false;
		fromDate = toDate = null;
		this.application = (TrackApplication) context.getApplicationContext();
		this.filter_type = 6;
		this.formFieldsData = formFieldsData;
		if (formFieldsData != null && details != null
				&& details.getId() != null) {
			if (formFieldsData.get(details.getId()) != null) {
				FormDateRange dateRange = (FormDateRange) formFieldsData
						.get(details.getId());
				startDate = dateRange.getStart();
				endDate = dateRange.getEnd();
			}
		}
		this.details = details;
		createDialogCal(onDateFilter.getFromDate(), onDateFilter.getToDate(),
				false);
	}

	/**
	 * Acts only on a showing dialog; a dialog that is not showing keeps its reference.
	 */
	public void dismissCalendarDialog() {
		if (dialogCal != null && dialogCal.isShowing()) {
			dialogCal.dismiss();
			dialogCal = null;
		}
	}

	/**
	 * Bound only by setupFilterView, which runs only when limitFilters is true.
	 */
	private CheckBox cb_speed_filter, cb_stopage_filter;
	private FontEditTextView et_speed_limit, et_stopage_limit;
	private boolean isSpeedFilterApplied, isStopageFilterApplied;
	private String speedLimit, stopageLimit;
	private int filter_type;

	/**
	 * The last argument is passed to createDialogCal as limitFilters; it does not set the filter
	 * field, so preset parsing keeps the yyyy-MM-dd format.
	 */
	public DatePickerHelper(Context context, int background,
			final OnDateFilter onDateFilter,
			boolean isSpeedFilterApplied, boolean isStopageFilterApplied,
			String speedLimit, String stopageLimit, int filter_type,
			boolean filter) {
		this.context = context;
		this.background = background;
		this.onDateFilter = onDateFilter;
		this.fromDate = toDate = null;

		this.isSpeedFilterApplied = isSpeedFilterApplied;
		this.isStopageFilterApplied = isStopageFilterApplied;
		this.speedLimit = speedLimit;
		this.stopageLimit = stopageLimit;
		this.filter_type = filter_type;

		this.application = (TrackApplication) context.getApplicationContext();
		createDialogCal(onDateFilter.getFromDate(), onDateFilter.getToDate(),
				filter);
	}

	// limitFilters shows the speed and stoppage limit options
	public void createDialogCal(Calendar initialFrom, Calendar initialTo,
			final boolean limitFilters) {

		// The formatter is rebuilt before the early return below, so even a call that returns
		// early replaces it.
		if (showTime) {
			dateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm",
					Locale.US);
		} else {
			dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		}

		// A second call while the dialog is showing leaves that dialog and its dates untouched.
		if (dialogCal != null) {
			if (dialogCal.isShowing())
				return;
		}

		dialogCal = new Dialog(context);
		dialogCal.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogCal.setContentView(R.layout.dialog_calendar);
		// Copies the current window attributes and widens the dialog to the full screen width.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = dialogCal.getWindow();
		params.copyFrom(window.getAttributes());
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		dialogCal.show();
		LinearLayout ll_cal_main = (LinearLayout) dialogCal
				.findViewById(R.id.ll_cal_main);
		ll_cal_main.setBackgroundColor(background);

		if (formUse || filter) {
			FontTextView tv_header_title = (FontTextView) dialogCal.findViewById(R.id.tv_header_title);
			tv_header_title.setText(Utils.getLocaleValue(context, context.getResources()
					.getString(R.string.rp_date_range)));
		}

		fromDatetxt = (FontEditTextView) dialogCal
				.findViewById(R.id.tv_fromDate);

		RelativeLayout rl_speed_limiter = (RelativeLayout) dialogCal .findViewById(R.id.rl_speed_limiter);

        // Tapping the row toggles its checkbox. cb_speed_filter is bound only in setupFilterView,
        // and the row is visible only in that same case.
        rl_speed_limiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_speed_filter.setChecked(!cb_speed_filter.isChecked());
            }
        });

		RelativeLayout rl_stopage_limiter = (RelativeLayout) dialogCal .findViewById(R.id.rl_stopage_limiter);
        rl_stopage_limiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_stopage_filter.setChecked(!cb_stopage_filter.isChecked());
            }
        });

		Spinner spn_quick_filter = (Spinner) dialogCal.findViewById(R.id.spn_quick_filter);
		if (formUse || filter) {
			ll_cal_main.setBackgroundColor(Color.WHITE);
			spn_quick_filter.setVisibility(View.GONE);
		}

		// Filled from the customer's configured date ranges; with none configured the list stays
		// empty, and the all-dates entry is added only when ranges exist.
		final List<KeyValue> spinnerVehicles = new ArrayList<KeyValue>();

		if (application.getConfig().getCustomer() != null
				&& application.getConfig().getCustomer().getDateRange() != null
				&& application.getConfig().getCustomer().getDateRange().size() > 0) {
			spinnerVehicles.addAll(application.getConfig().getCustomer()
					.getDateRange());
			if (allDays) {
				spinnerVehicles.add(new KeyValue(Utils.getLocaleValue(context, context
						.getResources().getString(R.string.all_date)),
						Utils.getLocaleValue(context, context.getResources().getString(
								R.string.all_date))));
			}
		}

		final ImageView iv_fromDate = (ImageView) dialogCal
				.findViewById(R.id.iv_fromDate);
		final ImageView iv_toDate = (ImageView) dialogCal
				.findViewById(R.id.iv_toDate);

		spn_quick_filter.setAdapter(new ObjectSpinnerAdapter(spinnerVehicles,
				context));

		// Positions map to fixed ranges, whatever labels the configured list holds. Every
		// selection first detaches the picker icons and shows both fields in the disabled style;
		// only position 6 restores them.
		spn_quick_filter
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						dateType = (KeyValue) parent.getItemAtPosition(position);

						filter_type_temp = position;
						dialogCal.findViewById(R.id.iv_fromDate)
								.setOnClickListener(null);
						dialogCal.findViewById(R.id.iv_toDate)
								.setOnClickListener(null);

						// enable/disable
						fromDatetxt
								.setBackgroundResource(R.drawable.rounded_corner_diff_custom);
						toDatetxt
								.setBackgroundResource(R.drawable.rounded_corner_diff_custom);
						fromDatetxt.setTextColor(context.getResources()
								.getColor(R.color.white));
						toDatetxt.setTextColor(context.getResources().getColor(
								R.color.white));

						switch (position) {
						case 0:
							// Today from 00:00:00 to 23:59:59.
							fromDate = Calendar.getInstance();
							setStartTime(fromDate);
							toDate = Calendar.getInstance();
							setEndTime(toDate);
							fromDatetxt.setText(dateFormatter.format(fromDate
									.getTime()));
							toDatetxt.setText(dateFormatter.format(toDate
									.getTime()));
							break;
						case 1:
							// Yesterday, from its midnight to its last second.
							fromDate = Calendar.getInstance();
							fromDate.add(Calendar.DATE, -1);
							setStartTime(fromDate);

							toDate = Calendar.getInstance();
							toDate.add(Calendar.DATE, -1);
							setEndTime(toDate);
							fromDatetxt.setText(dateFormatter.format(fromDate
									.getTime()));
							toDatetxt.setText(dateFormatter.format(toDate
									.getTime()));
							break;
						case 2:
							// Seven days including today: on the 10th it gives the 4th at 00:00:00
							// to the 10th at 23:59:59.
							fromDate = Calendar.getInstance();
							fromDate.add(Calendar.DATE, -6);
							setStartTime(fromDate);

							toDate = Calendar.getInstance();
							setEndTime(toDate);
							fromDatetxt.setText(dateFormatter.format(fromDate
									.getTime()));
							toDatetxt.setText(dateFormatter.format(toDate
									.getTime()));
							break;
						case 3:
							// Fourteen days including today, built the same way with a 13-day
							// offset.
							fromDate = Calendar.getInstance();
							fromDate.add(Calendar.DATE, -13);
							setStartTime(fromDate);

							toDate = Calendar.getInstance();
							setEndTime(toDate);

							fromDatetxt.setText(dateFormatter.format(fromDate
									.getTime()));
							toDatetxt.setText(dateFormatter.format(toDate
									.getTime()));
							break;
						case 4:
							// Month to date: the first of this month at midnight up to the current
							// moment, since setEndTime is not applied to toDate here.
							toDate = Calendar.getInstance();
							toDate.add(Calendar.DATE, 0);

							fromDate = Calendar.getInstance();
							fromDate.set(toDate.get(Calendar.YEAR),
									toDate.get(Calendar.MONTH),
									1);
							setStartTime(fromDate);

							fromDatetxt.setText(dateFormatter.format(fromDate
									.getTime()));
							toDatetxt.setText(dateFormatter.format(toDate
									.getTime()));
							break;
						// The whole previous month: run in mid-March, it spans 1 February at
						// 00:00:00 to the 28th or 29th at 23:59:59.
						case 5:
							fromDate = Calendar.getInstance();
							fromDate.add(Calendar.MONTH, -1);
							fromDate.set(Calendar.DATE, 1);
							setStartTime(fromDate);

							toDate = Calendar.getInstance();
							toDate.add(Calendar.MONTH, -1);
							toDate.set(Calendar.DATE,
									toDate.getActualMaximum(Calendar.DAY_OF_MONTH));
							setEndTime(toDate);
							fromDatetxt.setText(dateFormatter.format(fromDate
									.getTime()));
							toDatetxt.setText(dateFormatter.format(toDate
									.getTime()));
							break;
						// Custom range: reattaches the picker icons and restores the enabled look.
						case 6:
							iv_fromDate
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View view) {
											fromDatePickerDialog.show();
										}
									});

							iv_toDate.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									toDatePickerDialog.show();
								}
							});

							// enable/disable
							fromDatetxt
									.setBackgroundResource(R.drawable.rounded_corner);
							toDatetxt.setBackgroundResource(R.drawable.rounded_corner);
							fromDatetxt.setTextColor(context.getResources().getColor(
									R.color.black));
							toDatetxt.setTextColor(context.getResources().getColor(
									R.color.black));
							break;
						case 7:
							// Clears both dates but writes the localized labels as text, so the
							// fields are no longer empty.
							fromDate = toDate = null;
							fromDatetxt
									.setText(Utils.getLocaleValue(context,context
											.getResources().getString(
													R.string.start_date)));
							toDatetxt.setText(Utils.getLocaleValue(context,context.getResources()
									.getString(R.string.end_date)));
							break;
						default:
							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// The starting position comes from filter_type, so constructors that force 6 open in
		// custom mode.
		spn_quick_filter.setSelection(filter_type);

		if (application.getConfig().getUi().isBg()) {
			spn_quick_filter.setBackground(Utils.getSelectorDrawable(application
					.getConfig().getUi().getColors().getHeader().getBg()));
		} else {
			spn_quick_filter.setBackground(Utils.getSelectorDrawable(application
					.getConfig().getUi().getColors().getHeader().getSlider()));
		}

		// The speed and stoppage rows are shown and bound only when limitFilters is true;
		// otherwise they stay hidden and their checkboxes stay unbound.
		if (limitFilters) {
			rl_speed_limiter.setVisibility(View.VISIBLE);
			rl_stopage_limiter.setVisibility(View.VISIBLE);
			setupFilterView();
		} else {
			rl_speed_limiter.setVisibility(View.GONE);
			rl_stopage_limiter.setVisibility(View.GONE);
		}

		toDatetxt = (FontEditTextView) dialogCal.findViewById(R.id.tv_toDate);
		final Button btn_apply = (FontButton) dialogCal
				.findViewById(R.id.btn_apply);

		// A null input type keeps the keyboard away, so the pickers and spinner are the only way
		// to enter dates.
		fromDatetxt.setInputType(InputType.TYPE_NULL);
		toDatetxt.setInputType(InputType.TYPE_NULL);
		// enable/disable
		if (startDate != null && endDate != null) {
			fromDatetxt.setBackgroundResource(R.drawable.rounded_corner);
			toDatetxt.setBackgroundResource(R.drawable.rounded_corner);
			fromDatetxt.setTextColor(context.getResources().getColor(R.color.black));
			toDatetxt.setTextColor(context.getResources().getColor(R.color.black));
			this.fromDate = convertStringToCalendar(startDate);
			this.toDate = convertStringToCalendar(endDate);
			if (fromDate != null && toDate != null) {
				fromDatetxt.setText(dateFormatter.format(fromDate.getTime()));
				toDatetxt.setText(dateFormatter.format(toDate.getTime()));
			}
		}

		// Only an explicit false locks apply, the spinner and both picker icons; the dismiss
		// button still works.
		if (edit != null && !edit) {
			btn_apply.setEnabled(false);
			spn_quick_filter.setEnabled(false);
			iv_fromDate.setEnabled(false);
			iv_toDate.setEnabled(false);
			btn_apply.setBackgroundColor(Color.LTGRAY);
		}

		btn_apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Without both dates, the handler falls through to the allDays path or a
				// date-empty toast.
				if (fromDate != null && toDate != null) {
					boolean sameDay = false;
					// Checking For same day
					if (fromDate.get(Calendar.YEAR) == toDate
							.get(Calendar.YEAR)
							&& fromDate.get(Calendar.DAY_OF_YEAR) == toDate
									.get(Calendar.DAY_OF_YEAR)) {
						sameDay = true;
					}

					// Valid if the start date is before the end date or both are on the same day
					if (fromDate.before(toDate) || toDate.after(fromDate)
							|| sameDay) {
						// If either field is empty, nothing happens and the dialog stays open with
						// no message.
						if (!fromDatetxt.getText().toString().isEmpty()
								&& !toDatetxt.getText().toString().isEmpty()) {
							// The speed limit is checked before the stoppage limit; each checked
							// box needs non-empty text, or a toast appears and the dialog stays
							// open.
							if (limitFilters) {
								if (cb_speed_filter.isChecked()
										&& et_speed_limit.getText().toString()
												.equalsIgnoreCase("")) {
									GenericToast
											.getInstance(context)
											.show(Utils.getLocaleValue(context,context
													.getResources()
													.getString(
															R.string.valid_speed_limit)),
													Toast.LENGTH_SHORT);
									return;
								} else if (cb_stopage_filter.isChecked()
										&& et_stopage_limit.getText()
												.toString().equalsIgnoreCase("")) {
									GenericToast
											.getInstance(context)
											.show(Utils.getLocaleValue(context,context
													.getResources()
													.getString(
															R.string.valid_stoppage_time)),
													Toast.LENGTH_SHORT);
									return;
								}

								onDateFilter.applyDateFilter(
										fromDate,
										toDate,
										fromDatetxt.getText().toString(),
										toDatetxt.getText().toString(),
										et_speed_limit.getText().toString(),
										et_stopage_limit.getText().toString(),
										cb_speed_filter.isChecked(),
										cb_stopage_filter.isChecked(),
										filter_type_temp,
										dateType);


							} else if (onDateRange != null) {
								onDateRange.getDateRange(
										fromDate.getTimeInMillis(),
										toDate.getTimeInMillis(),
										identifier);
							} else if (details != null) {
								onDateFilter.applyDateFilter(fromDate, toDate,
										details.getId(), formFieldsData);
							} else {
								onDateFilter.applyDateFilter(
										fromDate,
										toDate,
										fromDatetxt.getText().toString(),
										toDatetxt.getText().toString(),
										filter_type_temp,
										dateType);
							}
							// The dialog closes only after the chosen callback has run.
							dialogCal.dismiss();
						}

					} else {
						GenericToast.getInstance(context).show(Utils.getLocaleValue(context,context.getResources()
								.getString(R.string.valid_date)),
								Toast.LENGTH_SHORT);
					}
				} else if(allDays){
					onDateFilter.applyDateFilter(filter_type_temp);
					dialogCal.dismiss();
				}else{
					GenericToast.getInstance(context).show(Utils.getLocaleValue(context,context.getResources()
									.getString(R.string.date_empty)),
							Toast.LENGTH_SHORT);

				}
			}
		});

		// Closes the dialog without any callback, so the caller's range is unchanged.
		dialogCal.findViewById(R.id.iv_dismiss_dialog).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogCal.dismiss();
			}
		});

		// Initial calendars from the caller are applied after the preset strings and replace them
		// when both are non-null.
		if (initialFrom != null && initialTo != null) {
			this.fromDate = initialFrom;
			this.toDate = initialTo;
			fromDatetxt.setText(dateFormatter.format(initialFrom.getTime()));
			toDatetxt.setText(dateFormatter.format(initialTo.getTime()));
		}

		// Runs last, so the pickers seed from the final fromDate and toDate and both text fields
		// are already bound.
		setDateTimeField();
	}

	/**
	 * Binds the limit controls and restores their previous state. Listeners are attached before
	 * setChecked so a state change also enables or disables its field. The explicit
	 * setEnableDisable calls cover a setChecked that changes nothing and so fires no listener.
	 */
	private void setupFilterView() {
		et_speed_limit = (FontEditTextView) dialogCal
				.findViewById(R.id.et_speed_limit);
		et_stopage_limit = (FontEditTextView) dialogCal
				.findViewById(R.id.et_stopage_limit);

		cb_stopage_filter = (CheckBox) dialogCal
				.findViewById(R.id.cb_stopage_filter);
		cb_speed_filter = (CheckBox) dialogCal
				.findViewById(R.id.cb_speed_filter);

		cb_stopage_filter
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setEnableDisable(isChecked, et_stopage_limit);
					}
				});

		cb_speed_filter
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setEnableDisable(isChecked, et_speed_limit);
					}
				});

		setEnableDisable(isSpeedFilterApplied, et_speed_limit);
		setEnableDisable(isStopageFilterApplied, et_stopage_limit);

		cb_speed_filter.setChecked(isSpeedFilterApplied);
		cb_stopage_filter.setChecked(isStopageFilterApplied);
		et_speed_limit.setText(speedLimit);
		et_stopage_limit.setText(stopageLimit);
	}

	/**
	 * An enabled field gets the normal rounded background; a disabled one gets the same style used
	 * for greyed date fields.
	 */
	private void setEnableDisable(boolean isEnable, EditText editText) {
		if (isEnable) {
			editText.setEnabled(true);
			editText.setBackgroundResource(R.drawable.rounded_corner);
		} else {
			editText.setEnabled(false);
			editText.setBackgroundResource(R.drawable.rounded_corner_diff_custom);
		}
	}
}
