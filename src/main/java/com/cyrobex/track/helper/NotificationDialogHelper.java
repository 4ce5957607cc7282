package com.cyrobex.track.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.LoginActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.model.Notification;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.util.Utils;

/**
 * Shows the customer's notice (CustomerResponse.notification: title, message or msg, bgColor,
 * textColor) after sign-in, at start or after an account switch, and goes on when it is closed:
 * - with an intent (StartActivity): starts it and finishes the screen;
 * - on BaseActivity (account switch): BaseActivity.notificationShow(customer) applies the account;
 * - on LoginActivity: applies the switched account (updateCustomerData, when customerId names the
 *   account switched from) and starts BaseActivity;
 * - otherwise it only closes.
 */
public class NotificationDialogHelper {
    private final Context context;
    private final CustomerResponse customer;
    private final Intent intent;
    private final String customerId;
    private Dialog dialog;

    /**
     * @param customerId the customer of the notice at start, the account switched from after a
     *                   switch, null right after sign-in
     */
    public NotificationDialogHelper(Context context, CustomerResponse customer, Intent intent, String customerId) {
        this.context = context;
        this.customer = customer;
        this.intent = intent;
        this.customerId = customerId;
    }

    public void show() {
        Notification notification = customer != null ? customer.getNotification() : null;
        if (notification == null) {
            proceed();
            return;
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notification);
        dialog.setCancelable(false);
        TextView title = dialog.findViewById(R.id.tv_title);
        TextView message = dialog.findViewById(R.id.tv_message);
        TextView ok = dialog.findViewById(R.id.btn_ok);
        if (Utils.isNotEmpty(notification.getTitle())) {
            title.setText(notification.getTitle());
        } else {
            title.setVisibility(View.GONE);
        }
        message.setText(Utils.isNotEmpty(notification.getMessage()) ? notification.getMessage() : notification.getMsg());
        ok.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.ok)));
        try {
            if (Utils.isNotEmpty(notification.getBgColor())) {
                dialog.findViewById(R.id.ll_notification).setBackgroundColor(Color.parseColor(notification.getBgColor()));
            }
            if (Utils.isNotEmpty(notification.getTextColor())) {
                title.setTextColor(Color.parseColor(notification.getTextColor()));
                message.setTextColor(Color.parseColor(notification.getTextColor()));
            }
        } catch (IllegalArgumentException e) {
            // an unreadable colour keeps the default
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                proceed();
            }
        });
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void proceed() {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        Activity activity = (Activity) context;
        if (intent != null) {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.start_animation_fade_in, R.anim.start_animation_fade_out);
            activity.finish();
        } else if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).notificationShow(customer);
        } else if (activity instanceof LoginActivity) {
            if (customerId != null) {
                ((LoginActivity) activity).updateCustomerData(customer);
            }
            activity.startActivity(new Intent(activity, BaseActivity.class));
            activity.finish();
        }
    }
}
