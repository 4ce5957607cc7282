/*
 * Collects a feedback message and a type chosen from a radio group, and posts them through
 * TrackAPIManager.feedback. The send button builds a FeedbackRequest from the text, the device
 * info and the checked radio button's label, disables itself and calls process. onResponse
 * re-enables the button; when a handled response carries a message, it shows that message and
 * clears the text. A text watcher keeps the character counter equal to the message length.
 */
package com.cyrobex.track.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.request.FeedbackRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.GenericToast;

public class FeedbackFragment extends GenericFragment implements APICallBack {

    private EditText et_message;
    private FontLightTextView tv_char_count;
    private Button btn_send;
    private RadioGroup radioGroup;

    /**
     * Built on each send and read by process, so process must run after the click handler has
     * filled it.
     */
    private FeedbackRequest feedbackRequest;

    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Counts every character in the field, so the empty text set by resetData brings it
            // back to 0.
            tv_char_count.setText(String.valueOf(s.length()));
        }

        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    protected void refreshFragment() {
        resetData();
    }

    @Override
    public void buildViews() {
        btn_send = (Button)findViewById(R.id.btn_send);
        et_message = (EditText)findViewById(R.id.et_message);
        radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        tv_char_count = (FontLightTextView) findViewById(R.id.tv_char_count);

        et_message.addTextChangedListener(mTextEditorWatcher);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Messages rejected by Utils.isNotEmpty are not sent; a localized msg_empty toast
                // is shown instead.
                if(Utils.isNotEmpty(et_message.getText().toString())){
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    RadioButton selectRadioButton = (RadioButton)findViewById(selectedId);

                    feedbackRequest = new FeedbackRequest();
                    feedbackRequest.setMessage(et_message.getText().toString());
                    feedbackRequest.setDevice(Utils.getDeviceInfo(getResources(), baseActivity));
                    feedbackRequest.setType(selectRadioButton.getText() + "");

                    // Stays disabled until onResponse re-enables it on every outcome, so a second
                    // tap cannot start another send while one is pending.
                    btn_send.setEnabled(false);
                    process(0);
                } else{
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.msg_empty)), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public Object getEntity(int requestType) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int flag) {
        btn_send.setEnabled(true);
        if (Utils.handleResponse(this, error, response, baseActivity, flag)) {
            // The text is cleared only when the response carries a msg; otherwise the typed
            // message stays.
            if(response.getMsg() != null){
                GenericToast.getInstance(baseActivity).show(response.getMsg(), Toast.LENGTH_SHORT);
                resetData();
            }
        }
    }

    @Override
    public void process(int flag) {
        // The endpoint comes from the app config's urls map under the feedback key; flag is not
        // passed on.
        TrackAPIManager.getInstance().feedback(this, feedbackRequest, app.getConfig().getUrls().get("feedback"), app.getCurrentUser());
    }
    private void resetData(){
        et_message.setText("");
    }
}
