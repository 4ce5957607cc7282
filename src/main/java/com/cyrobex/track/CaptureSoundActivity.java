package com.cyrobex.track;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;

/**
 * Records a sound for a form field from the microphone into an AAC (ADTS) file in the cache.
 * Recording starts when the screen opens; Stop finishes with RESULT_OK and the file path under
 * "filePath". Back cancels.
 */
public class CaptureSoundActivity extends AppCompatActivity implements View.OnClickListener {
    private MediaRecorder recorder;
    private File file;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_sound);
        Button btn_stop = (Button) findViewById(R.id.btn_stop);
        btn_stop.setOnClickListener(this);

        file = new File(getCacheDir(), "sound_" + System.currentTimeMillis() + ".aac");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            finish();
        }
    }

    public void onClick(View v) {
        recorder.stop();
        Intent intent = new Intent();
        intent.putExtra("filePath", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void onDestroy() {
        recorder.release();
        super.onDestroy();
    }
}
