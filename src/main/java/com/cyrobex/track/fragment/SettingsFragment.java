/*
 * Lets the signed-in user change account and app settings: app and map language, default asset
 * view, profile name, password, and shortcuts to push, stoppage, tone and sharing screens. Row
 * clicks open dialogs that fill shared request state (settingsRequest, settingRequestMap,
 * profileRequest, updatePassword, responseType) and then call process with a request code. process
 * passes the same code to TrackAPIManager, with this fragment as the callback, and onResponse uses
 * that code to update the current user and settings, dismiss the dialog and refresh the labels.
 * buildViews must run before refreshFragment and the dialogs, because it binds the rows and
 * creates settingsRequest.
 */
package com.cyrobex.track.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.R;
import com.cyrobex.track.ShareActivity;
import com.cyrobex.track.StartActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Settings;
import com.cyrobex.track.model.UpdatePassword;
import com.cyrobex.track.request.ProfileRequest;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.AppLocale;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.PasswordValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes are shared by process and onResponse: 0 sends settingRequestMap to the
 * update_settings URL, 1 sends updatePassword, and 2 sends profileRequest.
 */
public class SettingsFragment extends GenericFragment implements APICallBack {

	/**
	 * Set to this in init and passed to TrackAPIManager and Utils.handleResponse as the callback
	 * and fragment.
	 */
	private SettingsFragment		instance;
	/**
	 * Built only by the profile dialog's update button, just before process(2) reads it.
	 */
	ProfileRequest					profileRequest		= null;
	/**
	 * Rebuilt by savePassword each time, just before process(1) reads it.
	 */
	private UpdatePassword			updatePassword;
	/**
	 * Each dialog object is created lazily, reused while non-null, and set to null after
	 * onResponse dismisses it; the cancel buttons only dismiss and keep the object for reuse.
	 */
	private Dialog					dialogUser, dialogPwd, dialogTones, languageDialog, defaultAssetViewD;
	private FontTextView			tv_push_emp, tv_push_fleet, tv_selected_map_lang, tv_selected_asset_view, tv_selected_lang;
	private View					rl_stops, rl_push_emp, rl_push_fleet, rl_reset_pass;
	/**
	 * Holds what the dialogs have selected so far (locale, map locale, cluster); created once per
	 * buildViews, so selections persist between dialog openings.
	 */
	private Settings				settingsRequest;
	/**
	 * Body of the settings request (code 0); it is cleared and refilled by the dialog that sends
	 * it, so it carries only one key per request, such as "locale", "mapLocale" or "cluster".
	 */
	private Map<String, Object>		settingRequestMap	= new HashMap<String, Object>();
	/**
	 * Set by a dialog's update button to the key it sent; onResponse reads it to decide whether to
	 * restart the app or apply the cluster view.
	 */
	private String					responseType		= null;
	private RelativeLayout			rl_default_as_view	= null;
	/**
	 * Maps each localized asset-view label to the cluster flag it selects; insertion order decides
	 * the order of the radio buttons.
	 */
	private LinkedHashMap<String, Boolean>		assetViewList = new LinkedHashMap<String, Boolean>();
	/**
	 * Static, so all instances share one id counter for dynamically created radio buttons.
	 */
	private final static AtomicInteger	sNextGeneratedId	= new AtomicInteger(1);

	@Override
	public void buildViews() {
		// Restarts ids at 1 on each view build, so rebuilt dialogs reuse the same small id range.
		sNextGeneratedId.set(1);
		// The list label maps to false and the map label to true, matching app.isClusterView; if
		// both labels resolved to the same text, the second put would overwrite the first and
		// leave one entry.
		assetViewList.put(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.list_view)), false);
		assetViewList.put(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.map_view)), true);
		rl_stops = (RelativeLayout) findViewById(R.id.rl_stops);
		tv_push_emp = (FontTextView) findViewById(R.id.tv_push_emp);
		tv_push_fleet = (FontTextView) findViewById(R.id.tv_push_fleet);
		rl_reset_pass = (RelativeLayout) findViewById(R.id.rl_reset_pass);
		RelativeLayout ll_user = (RelativeLayout) findViewById(R.id.rl_update_user);
		settingsRequest = new Settings();
		// findViewByIdOnClick registers this fragment as the click listener, so these rows reach
		// onClick below.
		findViewByIdOnClick(R.id.rl_lang_layout);
		findViewByIdOnClick(R.id.rl_reset_pass);
		findViewByIdOnClick(R.id.rl_update_user);
		findViewByIdOnClick(R.id.rl_noti_layout);
		findViewByIdOnClick(R.id.rl_stops);
		findViewByIdOnClick(R.id.rl_change_map_lang);
		rl_push_emp = findViewByIdOnClick(R.id.rl_push_emp);
		rl_push_fleet = findViewByIdOnClick(R.id.rl_push_fleet);
		findViewByIdOnClick(R.id.rl_alert_tones);
		rl_default_as_view = (RelativeLayout) findViewById(R.id.rl_default_as_view);
		rl_default_as_view.setOnClickListener(this);
		findViewByIdOnClick(R.id.rl_share_asset);
		// The profile row is hidden or shown by the permission tied to the settings_profile_update
		// string.
		ll_user.setVisibility(Utils.getPermissionVisibility(baseActivity,getResources().getString(R.string.settings_profile_update)));
		tv_selected_map_lang = (com.cyrobex.track.views.FontTextView) findViewById(R.id.tv_selected_map_lang);
		tv_selected_asset_view = (FontTextView) findViewById(R.id.tv_selected_asset_view);
		tv_selected_lang = (com.cyrobex.track.views.FontTextView) findViewById(R.id.tv_selected_lang);
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		// attachToRoot is false because the container adds rootView itself.
		rootView = inflater.inflate(R.layout.fragment_setting, container, false);
	}

	@Override
	public Object getEntity(int requestType) {
		return null;
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; the switch then opens the dialog or screen for
		// the row's id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_lang_layout:
			languageDialog(0);
			break;
		case R.id.rl_change_map_lang:
			languageDialog(1);
			break;
		case R.id.rl_update_user:
			createDialogProfile();
			break;
		case R.id.rl_reset_pass:
			createDialogPwd();
			break;
		case R.id.rl_stops:
			baseActivity.showStoppageDialog();
			break;
		case R.id.rl_push_emp:
			// The push dialog gets the row's current label text, and 0 for employee or 1 for
			// fleet.
			baseActivity.showSettingPushDialog(tv_push_emp.getText().toString(), 0);
			break;
		case R.id.rl_push_fleet:
			baseActivity.showSettingPushDialog(tv_push_fleet.getText().toString(), 1);
			break;
		case R.id.rl_alert_tones:
			baseActivity.showRingtoneSettingDialog();
			break;
		case R.id.rl_default_as_view:
			// assetViewList is filled in buildViews, so this guard only skips the dialog if it has
			// no entries.
			if(assetViewList!=null && !assetViewList.isEmpty())
				defaultAssetViewDialog();
			break;
		case R.id.rl_share_asset:
			Intent i = new Intent(baseActivity, ShareActivity.class);
			baseActivity.startActivity(i);
			break;
		
		}
	}

	@Override
	public void process(int requestType) {
		// requestType is passed through to the API call, so onResponse receives the same code and
		// can pick the matching branch.
		switch (requestType) {
		case 2:
			TrackAPIManager.getInstance().updateProfile(instance, profileRequest, app.getConfig().getUrls().get("update_profile"), app.getCurrentUser(), requestType);
			break;
		case 1:
			TrackAPIManager.getInstance().updatePassword(instance, updatePassword, app.getConfig().getUrls().get("update_password"), app.getCurrentUser(), requestType);
			break;
		case 0:
			// Only the settings path shows progress here; for codes 1 and 2 the caller shows it
			// right after process.
			Utils.showProgress(Utils.getLocaleValue(baseActivity,
					getResources().getString(R.string.please_wait)), false, baseActivity);
			TrackAPIManager.getInstance().updateSettings(instance, settingRequestMap, app.getConfig().getUrls().get("update_settings"), app.getCurrentUser(), requestType);
			break;
		}
	}

	@Override
	public void onResponse(GenericResponse response, APIError error, int requestCode) {
		// Progress is hidden for every response, success or error, since each request path shows
		// it.
		Utils.hideProgress(baseActivity);
		// The branches run only when Utils.handleResponse returns true; otherwise nothing is
		// updated and the dialogs stay open.
		if (Utils.handleResponse(instance, error, response, baseActivity, requestCode)) {
			switch (requestCode) {
			// Profile and settings updates both return a CustomerResponse, so they share this
			// branch.
			case 2:
			case 0:
				if (response != null) {
					CustomerResponse res = (CustomerResponse) response;
					app.getCurrentUser().setFirstName(res.getFirstName());
					app.getCurrentUser().setLastName(res.getLastName());
					if(res.getAccounts().size()>0) {
						// Every account is checked; the user's account is replaced by the one
						// whose customer id matches, and by the last match if several do.
						for (Account account : res.getAccounts()){
							if(app.getCurrentUser().getCustomerId().equals(account.getCustomerId())){
								app.getCurrentUser().setAccount(account);
							}
						}
					}
					boolean localeChanged = false;
					// Compares the locale in use with the one chosen in the language dialog; since
					// radioButton seeds settingsRequest with the current locale, an unchanged
					// choice gives false and no restart.
					if (!TrackApplication.getLocale().equalsIgnoreCase(settingsRequest.getLocale())) {
						localeChanged = true;
					}
					app.setSettings(res.getAppSettings());

					// For example, current "en" and a chosen "fr" give localeChanged true, so
					// StartActivity is launched and this activity finished to reload with the new
					// language.
					if(responseType!=null && responseType.equals("locale")) {
						if (localeChanged) {
							Intent i = new Intent(baseActivity, StartActivity.class);
							startActivity(i);
							baseActivity.finish();
						}
					}
					// A map language update always restarts, without comparing the old and new
					// values.
					if(responseType!=null && responseType.equals("mapLocale")) {
						Intent i = new Intent(baseActivity, StartActivity.class);
						startActivity(i);
						baseActivity.finish();
					}
					if(responseType!=null && responseType.equals("cluster")) {
						// The cluster flag is taken from the returned settings, not from the value
						// sent.
						app.applyClusterView(res.getAppSettings().isCluster());
					}
					// Any open settings or profile dialog is closed and dropped, so the next click
					// builds a fresh one.
					if (dialogUser != null && dialogUser.isShowing()) {
						dialogUser.dismiss();
						dialogUser = null;
					}
					if (dialogTones != null && dialogTones.isShowing()) {
						dialogTones.dismiss();
						dialogTones = null;
					}
					if (languageDialog != null && languageDialog.isShowing()) {
						languageDialog.dismiss();
						languageDialog = null;
					}
					if (defaultAssetViewD != null && defaultAssetViewD.isShowing()) {
						defaultAssetViewD.dismiss();
						defaultAssetViewD = null;
					}
					// Refreshes the menu header, which may show the updated name, then this
					// fragment's labels.
					baseActivity.refreshMenuUser();
					refreshView();
				}
				break;
			case 1:
				// A successful password change only closes the password dialog; the user and
				// settings are left untouched.
				if (dialogPwd != null && dialogPwd.isShowing()) {
					dialogPwd.dismiss();
					dialogPwd = null;
				}
				break;
			}
		}
	}

	@Override
	public void onNetworkErrorClose() {
	}

	@Override
	public void onRequestTimeOut() {
	}

	@Override
	public void refreshFragment() {
		// The default asset view row is shown only when the account exists, has features, and the
		// cluster feature is on.
		if(app.getCurrentUser().getAccount() !=null && app.getCurrentUser().getAccount().getFeatures() !=null  && app.getCurrentUser().getAccount().getFeatures().isCluster())
			rl_default_as_view.setVisibility(View.VISIBLE);
		else
			rl_default_as_view.setVisibility(View.GONE);

		if(app.getEmployeePush() == null)
			rl_push_emp.setVisibility(View.GONE);
		else
			rl_push_emp.setVisibility(View.VISIBLE);

		if(app.getFleetPush() == null)
			rl_push_fleet.setVisibility(View.GONE);
		else
			rl_push_fleet.setVisibility(View.VISIBLE);

		// A null change-password flag counts as allowed, so the row is hidden only when the flag
		// is explicitly false.
		if(app.getConfig().getCustomer().getChgPassBlock() == null || app.getConfig().getCustomer().getChgPassBlock())
			rl_reset_pass.setVisibility(View.VISIBLE);
		else
			rl_reset_pass.setVisibility(View.GONE);
		// Unlike the password flag, a null stoppages flag hides the row; it is shown only when the
		// flag is true.
		if(app.getConfig().getCustomer().getStoppages() == null || !app.getConfig().getCustomer().getStoppages())
			rl_stops.setVisibility(View.GONE);
		else
			rl_stops.setVisibility(View.VISIBLE);
		if(app.isSkipTones())
			findViewById(R.id.rl_alert_tones).setVisibility(View.GONE);
		else
			findViewById(R.id.rl_alert_tones).setVisibility(View.VISIBLE);
		if(app.getConfig().getCustomer().isAssetShare())
			findViewById(R.id.rl_share_asset).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.rl_share_asset).setVisibility(View.GONE);

		refreshView();

	}

	private void refreshView() {
		// Shows the map label when cluster view is on and the list label otherwise, the same
		// pairing as assetViewList.
		if(app.isClusterView())
			tv_selected_asset_view.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.map_view)));
		else
			tv_selected_asset_view.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.list_view)));
		List<AppLocale> list = app.getConfig().getCustomer().getAppLocales();
		// Takes the title of the first app locale whose key matches the current locale, ignoring
		// case; if none matches, the label keeps its old text.
		for (AppLocale kVals : list) {
			if (kVals.getKey().equalsIgnoreCase(TrackApplication.getLocale())) {
				tv_selected_lang.setText(kVals.getTitle());
				break;
			}
		}
	}

	/**
	 * type 1 edits the map language from getMapLocales, and any other value edits the app language
	 * from getAppLocales.
	 */
	private void languageDialog(final int type) {
		// A second click while the dialog is open does nothing, which avoids stacking duplicate
		// dialogs.
		if (languageDialog != null && languageDialog.isShowing()) {
			return;
		}
		RadioButton mBtn;
		if (languageDialog == null) {
			languageDialog = new Dialog(baseActivity);
			languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// Setting the content view again on a reused dialog inflates fresh views, so the radio
		// group and button listeners are rebuilt each time.
		languageDialog.setContentView(R.layout.dialog_language);
		languageDialog.show();
		languageDialog.findViewById(R.id.rl_root).setBackgroundColor(TrackApplication.background);
		TextView tv_title = (FontBoldTextView) languageDialog.findViewById(R.id.tv_title);
		RelativeLayout rl_lang_selector = (RelativeLayout) languageDialog.findViewById(R.id.rl_lang_selector);
		// Removes any group left from an earlier opening before adding the new one.
		rl_lang_selector.removeAllViews();
		RadioGroup rg = new RadioGroup(baseActivity);
		rg.setPadding(21,0,0,0);
		if(type==1){
			tv_title.setText(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.map_lang)));
			List<KeyValue> list = app.getConfig().getCustomer().getMapLocales();
			for(KeyValue kVals : list){
				mBtn = radioButton(kVals.getValue(),kVals.getKey(),type);
				rg.addView(mBtn);
			}
		}else{
			tv_title.setText(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.lang)));
			List<AppLocale> list = app.getConfig().getCustomer().getAppLocales();
			for(AppLocale kVals : list){
				mBtn = radioButton(kVals.getTitle(),kVals.getKey(),type);
				rg.addView(mBtn);
			}
		}

		// Attached after the buttons are added, so a preselected button from radioButton does not
		// trigger it; each button's tag holds the locale key.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				RadioButton rb = (RadioButton)group.findViewById(checkedId);
				if(type==1){
					settingsRequest.setMapLocale(rb.getTag().toString());
				}else{
					settingsRequest.setLocale(rb.getTag().toString());
				}
			}
		});

		rl_lang_selector.addView(rg, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		languageDialog.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears any key from an earlier request so only this dialog's key is sent.
				settingRequestMap.clear();
				if(type==1) {
					// If no map language has ever been picked in this fragment, the click sends
					// nothing and the dialog stays open.
					if (settingsRequest.getMapLocale() == null) {
						return;
					}
					settingRequestMap.put("mapLocale", settingsRequest.getMapLocale());
					responseType = "mapLocale";
				}else{
					// The app locale is always sent, because radioButton seeded it with the
					// current locale when the dialog was built.
					settingRequestMap.put("locale", settingsRequest.getLocale());
					responseType = "locale";
				}
				process(0);
			}
		});

		languageDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				languageDialog.dismiss();
			}
		});
	}

	private void defaultAssetViewDialog() {
		RadioButton mBtn;
		// The map is cleared before the early return, so a repeated click while the dialog is open
		// still empties it.
		settingRequestMap.clear();
		if (defaultAssetViewD != null && defaultAssetViewD.isShowing()) {
			return;
		}
		if (defaultAssetViewD == null) {
			defaultAssetViewD = new Dialog(baseActivity);
			defaultAssetViewD.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		defaultAssetViewD.setContentView(R.layout.dialog_language);
		defaultAssetViewD.show();
		defaultAssetViewD.findViewById(R.id.rl_root).setBackgroundColor(TrackApplication.background);
		TextView tv_title = (FontBoldTextView) defaultAssetViewD.findViewById(R.id.tv_title);
		RelativeLayout rl_lang_selector = (RelativeLayout) defaultAssetViewD.findViewById(R.id.rl_lang_selector);
		rl_lang_selector.removeAllViews();
		RadioGroup rg = new RadioGroup(baseActivity);
		rg.setPadding(21, 0, 0, 0);
		tv_title.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.def_asset_view)));

		// Seeds both the request and settingsRequest with the current cluster view, so pressing
		// update without changing the selection resends the current value.
		settingRequestMap.put("cluster",app.isClusterView());
		settingsRequest.setCluster(app.isClusterView());

		for (Map.Entry<String, Boolean> entry : assetViewList.entrySet()) {
			mBtn = new RadioButton(baseActivity);
			mBtn.setText(entry.getKey().toString());
			mBtn.setId(generateViewId());
			mBtn.setButtonDrawable(R.drawable.radio_btn_selector);
			mBtn.setTextColor(getResources().getColor(R.color.black));
			// The tag is the Boolean cluster flag from assetViewList, which the check listener
			// reads back.
			mBtn.setTag(entry.getValue());
			mBtn.setPadding(baseActivity.DP_10, baseActivity.DP_5, baseActivity.DP_10, baseActivity.DP_5);
			// Checks the button whose flag matches the current view; with cluster view on, only
			// the map entry (true) is checked.
			if(entry.getValue() == true && app.isClusterView()){
				mBtn.setChecked(true);
			}else if(entry.getValue() == false && !app.isClusterView()){
				mBtn.setChecked(true);
			}
			rg.addView(mBtn);
		}


		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) group.findViewById(checkedId);
				// Casts the tag to Boolean; this relies on every button here carrying a Boolean
				// tag from assetViewList.
				settingsRequest.setCluster((Boolean) rb.getTag());
			}
		});

		rl_lang_selector.addView(rg, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		defaultAssetViewD.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the latest selection, which the check listener wrote to settingsRequest.
				settingRequestMap.put("cluster", settingsRequest.isCluster());
				responseType = "cluster";
				process(0);
			}
		});

		defaultAssetViewD.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				defaultAssetViewD.dismiss();
			}
		});
	}

	private void createDialogProfile() {
		// Same pattern as the other dialogs: return if already showing, otherwise reuse or create
		// the dialog.
		if (dialogUser != null && dialogUser.isShowing()) {
			return;
		}
		if (dialogUser == null) {
			dialogUser = new Dialog(baseActivity);
			dialogUser.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		dialogUser.setContentView(R.layout.dialog_update_user);
		dialogUser.show();
		((RelativeLayout) dialogUser.findViewById(R.id.rl_profile_main)).setBackgroundColor(TrackApplication.background);
		final FontEditTextView et_first_name = (FontEditTextView) dialogUser.findViewById(R.id.et_first_name);
		final FontEditTextView et_last_name = (FontEditTextView) dialogUser.findViewById(R.id.et_last_name);
		final EditText et_mail = (FontEditTextView) dialogUser.findViewById(R.id.et_mail);
		LinearLayout ll_class = (LinearLayout) dialogUser.findViewById(R.id.ll_class);
        final FontEditTextView et_class = (FontEditTextView) dialogUser.findViewById(R.id.et_class);
        // The class field and its row are hidden, but the update handler still reads its text.
        ll_class.setVisibility(View.GONE);
        et_class.setVisibility(View.GONE);
        // Email is shown but cannot be edited; only first and last name are sent.
        et_mail.setEnabled(false);
		et_first_name.setText(app.getCurrentUser().getFirstName());
		et_last_name.setText(app.getCurrentUser().getLastName());
		et_mail.setText(app.getCurrentUser().getEmail());
		// Moves the cursor to the end of the prefilled names.
		et_first_name.setSelection(et_first_name.getText().length());
		et_last_name.setSelection(et_last_name.getText().length());
        et_class.setSelection(et_class.getText().length());
		dialogUser.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUser.dismiss();
			}
		});
		dialogUser.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // isUpdateUser shows its own toast for empty names; when both names are unchanged
                // it returns false silently, so nothing is sent.
                if (isUpdateUser(et_first_name.getText().toString(), et_last_name.getText().toString(), et_class.getText().toString())) {
                    profileRequest = new ProfileRequest();
                    profileRequest.setFirstName(et_first_name.getText().toString());
                    profileRequest.setLastName(et_last_name.getText().toString());
                    // An empty class field sets the class-name flag true and leaves the name
                    // unset; otherwise the name is set and the flag is false.
                    if (!et_class.getText().toString().isEmpty()) {
                        profileRequest.setClassName(et_class.getText().toString());
                        profileRequest.setClassNameR(false);
                    } else {
                        profileRequest.setClassNameR(true);
                    }
                    // The request is dispatched first and progress shown after; onResponse hides
                    // progress for either order.
                    process(2);
                    Utils.showProgress(Utils.getLocaleValue(baseActivity,
                            getResources().getString(R.string.loading)), false, baseActivity);
                }
			}
		});
	}

	private void createDialogPwd() {
		if (dialogPwd != null && dialogPwd.isShowing()) {
			return;
		}
		if (dialogPwd == null) {
			dialogPwd = new Dialog(baseActivity);
			dialogPwd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		dialogPwd.setContentView(R.layout.dialog_update_pass);
		dialogPwd.show();
		((RelativeLayout) dialogPwd.findViewById(R.id.rl_pwd_main)).setBackgroundColor(TrackApplication.background);
		final AutoValidationEditText et_old = (AutoValidationEditText) dialogPwd.findViewById(R.id.et_old_pass);
		// Captures the field's font before any toggling, so onTouchEditPass can restore it after
		// each input-type change.
		final Typeface typeface0 = et_old.getTypeface();
		// Each field has its own PasswordValidator, which hasValidInput in validate consults.
		et_old.setCustomValidator(new PasswordValidator());
		final AutoValidationEditText et_new_pass = (AutoValidationEditText) dialogPwd.findViewById(R.id.et_new_pass);
		et_new_pass.setCustomValidator(new PasswordValidator());
		final AutoValidationEditText et_repeat = (AutoValidationEditText) dialogPwd.findViewById(R.id.et_repeat_pass);
		et_repeat.setCustomValidator(new PasswordValidator());
		// Each eye icon toggles only its own field while it is held.
		dialogPwd.findViewById(R.id.iv_old_pass).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEditPass(event, et_old, typeface0);
			}
		});
		dialogPwd.findViewById(R.id.iv_new_pass).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEditPass(event, et_new_pass, typeface0);
			}
		});
		dialogPwd.findViewById(R.id.iv_repeat_pass).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEditPass(event, et_repeat, typeface0);
			}
		});
		dialogPwd.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// validate shows a toast for each failure and calls savePassword only when all
				// checks pass.
				validate(et_old, et_new_pass, et_repeat);
			}
		});
		dialogPwd.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogPwd.dismiss();
			}
		});
	}

	// Shows the password in plain text while the eye icon is pressed
	private boolean onTouchEditPass(MotionEvent motionEvent, EditText editText, Typeface typeface) {
		// Returns true for down, up and cancel so the icon keeps getting the rest of the gesture;
		// other actions return false and are ignored.
		switch (motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				// The typeface is reapplied and the cursor moved to the end after each input-type
				// change, so the text keeps the same font and cursor position in both modes.
				editText.setTypeface(typeface);
				editText.setSelection(editText.getText().length());
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Cancel is handled like up, so the text is masked again even when the gesture is
				// interrupted.
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				editText.setTypeface(typeface);
				editText.setSelection(editText.getText().length());
				return true;
			default:
				return false;
		}
	}

	public void validate(AutoValidationEditText old, AutoValidationEditText pass, AutoValidationEditText repeat) {
		// An invalid old password stops here with the valid_pass toast, before the empty-field
		// checks.
		if (old.hasValidInput()) {
			// When all three fields are filled, new and repeat must also pass their validators
			// before the match check after this chain.
			if (old.getText() != null && !old.getText().toString().isEmpty() && pass.getText() != null && !pass.getText().toString().isEmpty()
					&& repeat.getText() != null && !repeat.getText().toString().isEmpty()) {
				if (!pass.hasValidInput() || !repeat.hasValidInput()) {
					GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.more_ch)), Toast.LENGTH_SHORT);
					return;
				}
			} else if (repeat.getText().toString().isEmpty() && !old.getText().toString().isEmpty() && !pass.getText().toString().isEmpty()) {
				if (!pass.hasValidInput()) {
					GenericToast.getInstance(getActivity()).show(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.more_ch)), Toast.LENGTH_SHORT);
				} else {
					GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.rp_empty)), Toast.LENGTH_SHORT);
				}
				return;
			} else if (!repeat.getText().toString().isEmpty() && !old.getText().toString().isEmpty() && pass.getText().toString().isEmpty()) {
				GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.new_empty)), Toast.LENGTH_SHORT);
				return;
			} else if (!repeat.getText().toString().isEmpty() && old.getText().toString().isEmpty() && !pass.getText().toString().isEmpty()) {
				GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.old_empty)), Toast.LENGTH_SHORT);
				return;
			} else if (repeat.getText().toString().isEmpty() && !old.getText().toString().isEmpty() && pass.getText().toString().isEmpty()) {
				GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.nc_empty)), Toast.LENGTH_SHORT);
				return;
			} else {
				GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.pass_can)), Toast.LENGTH_SHORT);
				return;
			}
			// Reached only from the all-filled branch; new and repeat must match exactly,
			// including case.
			if (pass.getText().toString().equals(repeat.getText().toString()))
				savePassword(old, pass, repeat);
			else
				GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.not_match)), Toast.LENGTH_SHORT);
		} else {
			GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.valid_pass)), Toast.LENGTH_SHORT);
		}
	}

	private void savePassword(AutoValidationEditText old, AutoValidationEditText pass, AutoValidationEditText repeat) {
		// A new object each time, so a retry after a failed request sends the current field
		// values.
		updatePassword = new UpdatePassword();
		updatePassword.setOldPassword(old.getText().toString());
		updatePassword.setNewPassword(pass.getText().toString());
		updatePassword.setConfirmPassword(repeat.getText().toString());
		// The progress shown next is hidden by onResponse.
		process(1);
		Utils.showProgress(Utils.getLocaleValue(baseActivity,
				getResources().getString(R.string.loading)), false, baseActivity);
	}

	private RadioButton radioButton(String txt , String tag, int type){
		RadioButton mBtn = new RadioButton(baseActivity);
		mBtn.setText(txt);
		// A generated id lets the RadioGroup track checked state and return the button from
		// findViewById in its listener.
		mBtn.setId(generateViewId());
		mBtn.setButtonDrawable(R.drawable.radio_btn_selector);
		mBtn.setTextColor(getResources().getColor(R.color.black));
		mBtn.setTag(tag);
		// Only app-language buttons are preselected; map-language buttons start unchecked, so the
		// map locale stays null until the user picks one.
		if(type!=1){
			if(tag.equalsIgnoreCase(TrackApplication.getLocale())){
				mBtn.setChecked(true);
				// Seeds the request with the current locale, so the update button sends a value
				// even if the user picks nothing.
				settingsRequest.setLocale(tag);
			}
		}
		mBtn.setPadding(baseActivity.DP_10, baseActivity.DP_5,baseActivity.DP_10, baseActivity.DP_5);
		return mBtn;
	}

	// Thread-safe id generator for dynamically created radio buttons; wraps after 0x00FFFFFF
	public static int generateViewId() {
		// Retries until compareAndSet succeeds, so two threads never get the same id from one
		// counter value.
		for (;;) {
			final int result = sNextGeneratedId.get();
			int newValue = result + 1;
			// For example, at 0x00FFFFFF the call returns 0x00FFFFFF and stores 1, so the next
			// call returns 1; 0 is never returned.
			if (newValue > 0x00FFFFFF)
				newValue = 1;
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	private boolean isUpdateUser(String first, String last, String className) {
		boolean isUpdate = false;
		// The first name is checked before the last name, so when both are empty only the
		// first-name toast is shown.
		if (Utils.isNotEmpty(first)) {
			if (Utils.isNotEmpty(last)) {
				// Returns true only when both names are non-empty and at least one differs from
				// the current user; className is not considered.
				if (!app.getCurrentUser().getFirstName().equals(first) || !app.getCurrentUser().getLastName().equals(last)) {
					isUpdate = true;
				}
			} else {
				GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.last_name_can_not_empty)), Toast.LENGTH_SHORT);
			}
		} else {
			GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.first_name_can_not_empty)), Toast.LENGTH_SHORT);
		}
		return isUpdate;
	}
}
