/*
 * Shows a full-screen alarm built from the JSON string map in the "data" intent extra, which
 * PushNotificationService fills using the keys named by the constants below. onCreate styles the
 * title, message and both buttons from that map. It then saves the music stream volume in
 * savedVolume, raises the stream to its maximum and starts a tone through playSound, and
 * onCompletion replays the tone each time it ends. The settings button, the dismiss button, any
 * onPause after the first and onDestroy each stop and release mediaPlayer and restore savedVolume
 * through am. The settings button also opens AssetDetailActivity with the id kept in data.
 */
package com.cyrobex.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrobex.track.manager.LocalePreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class ParkingAlertActivity extends Activity implements MediaPlayer.OnCompletionListener, View.OnClickListener {


    /**
     * Keys of the string map carried in the "data" extra; PushNotificationService launches this
     * screen only when each of these keys and "trk-cust-id" has a value, and TRACK_ALARM is
     * checked there but never read here.
     */
    public static String TRACK_ALARM = "trk-alarm";
    public static String TRACK_ALARM_TITLE = "trk-alarm-title";
    public static String TRACK_ALARM_MESSAGE = "trk-alarm-message";
    public static String TRACK_ALARM_DEVICE_ID = "trk-alarm-data";

    /**
     * Color values go through Color.parseColor, which accepts forms such as "#RRGGBB" or
     * "#AARRGGBB" and a set of color names.
     */
    public static String TRACK_ALARM_TEXT_COLOR = "trk-alarm-txt-clr";
    public static String TRACK_ALARM_BUTTON_COLOR = "trk-alarm-btn-clr";
    public static String TRACK_ALARM_BUTTON_BCK_COLOR = "trk-alarm-btn-bck";
    public static String TRACK_ALARM_BUTTON_CANCEL_TEXT = "t-c-t";
    public static String TRACK_ALARM_BUTTON_OK_TEXT = "t-a-o-t";

    /**
     * Current tone player, replaced by every playSound call; each stop path nulls it after release
     * so a later path does not release it again.
     */
    MediaPlayer mediaPlayer;
    private Button btn_dismiss;
    private Button btn_settings;

    private TextView alert_title;
    private TextView alert_message;
    /**
     * Id read from TRACK_ALARM_DEVICE_ID and forwarded as the "data" extra of AssetDetailActivity;
     * stays null when the intent carried no map.
     */
    private String data ;

    /**
     * True from onCreate until the first onPause, which only clears it and leaves the tone
     * playing; later pauses stop the tone.
     */
    private boolean fromCreate;

    private LocalePreferences localePreferences;

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Sound is stopped and volume restored before AssetDetailActivity starts with the alarm's
        // asset id.
        if (i == R.id.btn_settings) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if(am != null){
                am.setStreamVolume(AudioManager.STREAM_MUSIC,savedVolume, AudioManager.FLAG_PLAY_SOUND);
            }
            Intent i2 = new Intent(this, AssetDetailActivity.class);
            i2.putExtra("data",data);
            startActivity(i2);
            finish();

        } else if (i == R.id.btn_dismiss) {
            // finish only schedules the end of the activity, so the stop and volume restore below
            // still run now; onDestroy later finds mediaPlayer null and only restores the volume
            // again.
            finish();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if(am != null){
                am.setStreamVolume(AudioManager.STREAM_MUSIC,savedVolume, AudioManager.FLAG_PLAY_SOUND);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Releases the finished player and creates a fresh one, so the tone loops until a button,
        // a later pause or destruction stops it; playSound rereads the tone preference on each
        // round.
        mp.release();
        playSound();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localePreferences = new LocalePreferences(this);
        setContentView(R.layout.activity_parking_alert);
        btn_dismiss = findViewById(R.id.btn_dismiss);
        btn_settings = findViewById(R.id.btn_settings);

        alert_title = findViewById(R.id.alert_title);
        alert_message = findViewById(R.id.alert_message);

        Type type = new TypeToken<Map<String, String>>(){}.getType();
        Map<String, String> receivedElementMap = null;
        String headerData = getIntent().getStringExtra("data");
        if(headerData != null){
            receivedElementMap= new Gson().fromJson(headerData, type);
            if(receivedElementMap != null){
                alert_title.setText(receivedElementMap.get(TRACK_ALARM_TITLE));
                alert_message.setText(receivedElementMap.get(TRACK_ALARM_MESSAGE));
                // Both texts share TRACK_ALARM_TEXT_COLOR, while the buttons use
                // TRACK_ALARM_BUTTON_COLOR for text and TRACK_ALARM_BUTTON_BCK_COLOR for
                // background.
                alert_title.setTextColor(Color.parseColor((receivedElementMap.get(TRACK_ALARM_TEXT_COLOR))));
                alert_message.setTextColor(Color.parseColor((receivedElementMap.get(TRACK_ALARM_TEXT_COLOR))));
                data = receivedElementMap.get(TRACK_ALARM_DEVICE_ID);
                btn_dismiss.setText(receivedElementMap.get(TRACK_ALARM_BUTTON_CANCEL_TEXT));
                btn_settings.setText(receivedElementMap.get(TRACK_ALARM_BUTTON_OK_TEXT));
                btn_dismiss.setTextColor(Color.parseColor((receivedElementMap.get(TRACK_ALARM_BUTTON_COLOR))));
                btn_settings.setTextColor(Color.parseColor((receivedElementMap.get(TRACK_ALARM_BUTTON_COLOR))));
                btn_dismiss.setBackgroundColor(Color.parseColor((receivedElementMap.get(TRACK_ALARM_BUTTON_BCK_COLOR))));
                btn_settings.setBackgroundColor(Color.parseColor((receivedElementMap.get(TRACK_ALARM_BUTTON_BCK_COLOR))));
            }
        }
        btn_settings.setOnClickListener(this);
        btn_dismiss.setOnClickListener(this);
        // Set before playSound so the onPause that directly follows creation leaves the alarm
        // sounding.
        fromCreate = true;
        // If getSystemService throws, am stays null, every later volume restore is skipped, and
        // the tone plays at the current volume.
        try{
            am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            if(am != null){
                savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Flag 0 raises the volume without showing the volume panel or playing a feedback
                // sound. Example: with the stream at 5 of 15, savedVolume becomes 5, the stream
                // goes to 15, and every exit path sets it back to 5.
                am.setStreamVolume(AudioManager.STREAM_MUSIC,am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            }
        }catch (Exception e){

        }
        playSound();
    }

    private AudioManager am;
    int savedVolume;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(am != null){
            am.setStreamVolume(AudioManager.STREAM_MUSIC,savedVolume, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(!fromCreate) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if(am != null){
                am.setStreamVolume(AudioManager.STREAM_MUSIC,savedVolume, AudioManager.FLAG_PLAY_SOUND);
            }
        } else {
            fromCreate = false;
        }
    }

    /**
     * Maps tone index 0 to 8 from LocalePreferences to ring1 through ring9, and any other value to
     * ring1; index 3, for example, plays ring4. When MediaPlayer.create returns null nothing
     * plays, and onCompletion never fires, so the loop ends.
     */
    public void playSound() {
        switch (localePreferences.getAlertTones()){

            case 0:
                mediaPlayer = MediaPlayer.create(this, R.raw.ring1);
                break;
            case 1:
                mediaPlayer = MediaPlayer.create(this, R.raw.ring2);
                break;
            case 2:
                mediaPlayer = MediaPlayer.create(this, R.raw.ring3);
                break;
            case 3:
                mediaPlayer = MediaPlayer.create(this, R.raw.ring4);
                break;
            case 4:
                mediaPlayer = MediaPlayer.create(this, R.raw.ring5);
                break;
            case 5:
                mediaPlayer = MediaPlayer.create(this, R.raw.ring6);
                break;
            case 6:
                mediaPlayer = MediaPlayer.create(this, R.raw.ring7);
                break;
            case 7:
                mediaPlayer = MediaPlayer.create(this, R.raw.ring8);
                break;
            case 8:
                mediaPlayer = MediaPlayer.create(this, R.raw.ring9);
                break;
            default:
                mediaPlayer = MediaPlayer.create(this, R.raw.ring1);
                break;
        }
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.start();
        }
    }
}
