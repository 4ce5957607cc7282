/*
 * Builds and posts one system notification for a Push on a background AsyncTask thread, then
 * broadcasts the push within the app's own package. send() creates a CreateNotification task and
 * runs it on the thread pool. The task's doInBackground picks the sound, registers a channel keyed
 * by that sound, and chooses a plain, big-text or big-picture builder from the push's style,
 * falling back to the plain builder when the extra content is missing or fails to load. Every
 * builder ends in build(), which attaches a PendingIntent that opens TaldatorPushActivity above
 * the parent activity's back stack. Notification ids come from a static counter shared by all
 * tasks.
 */
package com.taldator.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.eduwick.R;
import com.taldator.commons.Push;
import com.taldator.sdk.TaldatorPushActivity;
import com.taldator.sdk.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class PushUtil {
    private final NotificationManager mNotificationManager;
    private final Context context;
    /**
     * Resource id of the small icon that every builder sets.
     */
    final int smallIcon;
    private final Push push;
	/**
	 * Activity whose declared parent chain is placed in the back stack beneath
	 * TaldatorPushActivity when the notification is tapped.
	 */
	private final Class<?> activtyParent;
	/**
	 * Compared against push.getStyle(); any value other than the three constants falls to the
	 * default branch and gets a plain notification.
	 */
	private static final int NORMAL=0;
	private static final int BIG_TEXT_STYLE=1;
	private static final int BIG_PICTURE_STYLE=2;
	/**
	 * Seeded from the clock, keeping only the low 32 bits after the cast, so the value may be
	 * negative. incrementAndGet gives each task a new id and wraps around on overflow.
	 */
	private static final AtomicInteger NEXT_ID=new AtomicInteger((int) System.currentTimeMillis());

    public PushUtil(Context context, int smallIcon, Push push, Class<?> activtyParent) {
        this.context = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.smallIcon = smallIcon;
        this.push = push;
		this.activtyParent=activtyParent;
    }

    /**
     * Maps push sound codes 1 to 8 onto ring2 to ring9, so code 3 gives ring4. A null push, a null
     * sound, 0 or any other code keeps ring1.
     */
    private Uri buildSound() {
        int res = R.raw.ring1;
        if (push != null && push.getSound() != null) {
            switch (push.getSound()) {
                case 1:
                    res = R.raw.ring2;
                    break;
                case 2:
                    res = R.raw.ring3;
                    break;
                case 3:
                    res = R.raw.ring4;
                    break;
                case 4:
                    res = R.raw.ring5;
                    break;
                case 5:
                    res = R.raw.ring6;
                    break;
                case 6:
                    res = R.raw.ring7;
                    break;
                case 7:
                    res = R.raw.ring8;
                    break;
                case 8:
                    res = R.raw.ring9;
                    break;
            }
        }
        // The URI carries the numeric resource id, not the file name, and doInBackground reuses
        // this string as the channel id.
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + res);
    }

    /**
     * An inner class, so it reads the outer push, context and notification manager. Style and id
     * are fixed when the task is constructed, not when it runs.
     */
    public class CreateNotification extends AsyncTask<Void, Void, Void> {
		int style=NORMAL;
		private final int notificationId=NEXT_ID.incrementAndGet();

		public CreateNotification() {
			super();
			// Requires a non-null push, because getStyle is called on it directly.
			style=push.getStyle();
		}

		/**
		 * Wraps any of the three builders with the tap action and produces the final Notification.
		 */
		private Notification build(NotificationCompat.Builder builder){
			Intent resultIntent = new Intent(context, TaldatorPushActivity.class);
			PendingIntent activity=null;
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			// Adds the back stack
			stackBuilder.addParentStack(activtyParent);
			// Adds the Intent to the top of the stack
			stackBuilder.addNextIntent(resultIntent);
			// Puts the push's analytics values on the intent that TaldatorPushActivity will
			// receive.
			push.putValuesAnaltics(resultIntent);
			// Gets a PendingIntent containing the entire back stack
			int flag=PendingIntent.FLAG_UPDATE_CURRENT;
			// FLAG_IMMUTABLE exists only from API 23. Newer platform versions require apps to
			// state mutability explicitly when creating a PendingIntent.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				flag|=PendingIntent.FLAG_IMMUTABLE;
			}
			// Using notificationId as the request code keeps each notification's PendingIntent
			// distinct. With a shared request code, FLAG_UPDATE_CURRENT would let a later push
			// overwrite the extras of an earlier one.
			activity= stackBuilder.getPendingIntent(
					notificationId,
					flag);
			builder.setContentIntent(activity);
			return builder.build();
		}

		/**
		 * The bitmap argument is the big image, which doInBackground has already downloaded from
		 * getImageL. push.getImage is fetched separately here as the large icon, and a failure
		 * there is ignored, leaving the notification without a large icon.
		 */
		private Notification setBigPictureStyleNotification(Bitmap bitmap,String channelId) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context,channelId).setSmallIcon(smallIcon).setAutoCancel(true);
			builder.setContentTitle(push.getTitle());
			builder.setSound(buildSound());
			builder.setContentText(push.getMessage());
			NotificationCompat.BigPictureStyle bigPictureStyle=new NotificationCompat.BigPictureStyle();
			builder.setStyle(bigPictureStyle);
			bigPictureStyle.setBigContentTitle(push.getTitle());
			bigPictureStyle.setSummaryText(push.getMessage());
			bigPictureStyle.bigPicture(bitmap);
			if(Utils.isNotEmpty(push.getImage())){
				try {
					InputStream iSmall = (InputStream) new URL(push.getImage()).getContent();
					Bitmap object = BitmapFactory.decodeStream(iSmall);
					builder.setLargeIcon(object);
				}catch (Exception e){
				}
			}
			return build(builder);
		}

		/**
		 * The collapsed view shows getMessage, and the expanded view shows getMessageL. The large
		 * icon is loaded the same way as in the big-picture builder.
		 */
		private Notification setBigTextStyleNotification(String channelId){
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context,channelId).setSmallIcon(smallIcon)
					.setAutoCancel(true);
			builder.setContentTitle(push.getTitle());
			builder.setContentText(push.getMessage());
			builder.setSound(buildSound());
			NotificationCompat.BigTextStyle style=new NotificationCompat.BigTextStyle();
			builder.setStyle(style);
			style.setBigContentTitle(push.getTitle());
			style.bigText(push.getMessageL());
			style.setSummaryText(push.getMessage());
			if(Utils.isNotEmpty(push.getImage())){
				try {
					InputStream iSmall = (InputStream) new URL(push.getImage()).getContent();
					Bitmap bitmap = BitmapFactory.decodeStream(iSmall);
					builder.setLargeIcon(bitmap);
				}catch (Exception e){
				}
			}
			return build(builder);
		}

		private Notification setNormalNotification(String channelId){
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context,channelId)
					.setSmallIcon(smallIcon)
					.setAutoCancel(true)
					.setContentText(push.getMessage())
					.setContentTitle(push.getTitle())
					.setSound(buildSound());
			return build(builder);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			Bitmap bitmap=null;
			Notification notification=new Notification();
			Uri sound=buildSound();
			// Keying the channel by sound gives each of the nine ring sounds its own channel. On
			// Android O and later a channel's sound cannot change once the channel exists, and
			// re-creating an existing id leaves its sound as it was. The channel name is the URI's
			// last segment, which is the numeric resource id.
			String channelId= sound.toString();
			String channelName= sound.getLastPathSegment();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel(channelId,channelName, NotificationManager.IMPORTANCE_HIGH);
				channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
				mNotificationManager.createNotificationChannel(channel);
			}
			// Expanded notification styles need API 16 or later, so older devices always get the
			// plain layout.
			if (android.os.Build.VERSION.SDK_INT > 15) {
				switch (style) {
					case NORMAL:
						notification=setNormalNotification(channelId);
						break;
					case BIG_PICTURE_STYLE:
						// Falls back to the plain notification when getImageL is empty or when
						// downloading or decoding it throws.
						if(Utils.isNotEmpty(push.getImageL())){
							try {
								InputStream iSmall = (InputStream) new URL(push.getImageL()).getContent();
								bitmap = BitmapFactory.decodeStream(iSmall);
								notification=setBigPictureStyleNotification(bitmap,channelId);
							}catch (Exception e){
								notification=setNormalNotification(channelId);
							}
						}else{
							notification=setNormalNotification(channelId);
						}
						break;
					case BIG_TEXT_STYLE:
						if(Utils.isNotEmpty(push.getMessageL())){
							notification=setBigTextStyleNotification(channelId);
						}else{
							notification=setNormalNotification(channelId);
						}
						break;
					default:
						notification=setNormalNotification(channelId);
						break;
				}
            }else{
				notification=setNormalNotification(channelId);
            }
			// Lights and vibration come from the system defaults. DEFAULT_SOUND is cleared so that
			// the sound set on the builder or the channel is used instead.
			notification.defaults|=Notification.DEFAULT_LIGHTS;
			notification.defaults|=Notification.DEFAULT_VIBRATE;
			notification.defaults&=~Notification.DEFAULT_SOUND;
			notification.flags|=Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(notificationId, notification);

            // The action is the package name, and setPackage limits delivery to this app's
            // receivers. The bitmap is the big picture when one was downloaded, and null
            // otherwise.
            Intent broadcastIntent = new Intent(context.getPackageName());
            broadcastIntent.setPackage(context.getPackageName());
            push.putValuesBroadcast(broadcastIntent, bitmap, true);
            context.sendBroadcast(broadcastIntent);
            return null;
        }
    }

    /**
     * From Honeycomb onward, the thread pool executor lets several notification tasks run side by
     * side instead of queueing behind each other's downloads.
     */
    private <P, T extends AsyncTask<P, ?, ?>> void execute(T task, P... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }

    public void send() {
        // Creates a fresh task on every call, because an AsyncTask instance can run only once;
        // each task also draws a new notification id.
        execute(new CreateNotification(), new Void[0]);
    }
}
