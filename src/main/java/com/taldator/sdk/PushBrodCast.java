/*
 * Handles incoming push broadcasts: each intent is wrapped in a Push, and "chatDetail" pushes only
 * clear the notification tray when that chat is the one currently open, then stop. Other pushes
 * clear all notifications, and when they have a non-blank title and message and their ia value is
 * "true", they replace any previous PushDialog with a new one and report the push id through
 * TaldatorSDK.sninapp.
 */
package com.taldator.sdk;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.cyrobex.track.BaseActivity;
import com.taldator.commons.Push;
import com.taldator.push.PushDialog;

public class PushBrodCast extends BroadcastReceiver{
	PushDialog dialog=null;
	private void clearAllNotifications( Context context )
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		notificationManager.cancelAll();
	}
	InAppPushReceiver activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Push push = new Push(intent);
		if(push.getPushType()!=null){
			if(push.getPushType().equalsIgnoreCase("chatDetail")){
				if(push.getDetailId().equalsIgnoreCase(BaseActivity.currentChatUserId)){
					clearAllNotifications(context);
				}
				return;
			}
		}
		clearAllNotifications(context);
		TaldatorSDK msdk=null;
		msdk=TaldatorSDK.getInstance(context);
		if(Utils.isNotEmpty(push.getTitle())&&Utils.isNotEmpty(push.getMessage())){
			if("true".equals(push.getIa())){
				Bitmap bitmap=(Bitmap)intent.getParcelableExtra(Push.IMAGE_LARGE_BITMAP);
				// Dismiss the earlier dialog first so this receiver instance keeps at most one
				// dialog on screen.
				if(dialog!=null){
					dialog.dismiss();
					dialog = null;
				}
				// activity is whatever setActivity last stored, so it is null until setActivity is
				// called.
				this.dialog=new PushDialog(context,push,msdk.getIcon(),bitmap,this.activity);
				this.dialog.show();
				msdk.sninapp(push.getId());
			}
		}
		
		
	}
	
	public void setActivity(InAppPushReceiver activity){
		this.activity=activity;
	}
	
}
