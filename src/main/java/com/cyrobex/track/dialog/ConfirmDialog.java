/*
 * Shows a title, a message and two buttons inside a DialogFragment and reports the user's choice
 * to a ConfirmDialogCallBack. newInstance fills the fields, and onCreateView writes them into the
 * layout. onClick sends btn_cancel to onYes and btn_close to onNo, dismissing the dialog in both
 * cases.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cyrobex.track.R;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.commons.TrackApplication;

/**
 * Yes/No dialog. The callback and texts live in plain fields set by newInstance, not in fragment
 * arguments, so a dialog that the system rebuilds closes at once. onClick checks the callback for
 * null before calling it.
 */
public class ConfirmDialog extends DialogFragment implements View.OnClickListener {

    private ConfirmDialogCallBack confirmDialogCallBack;
    private String title, message, rightButtonText;
    TrackApplication application;

    public static ConfirmDialog newInstance(ConfirmDialogCallBack callBack, String title, String message, String rightButtonText) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.confirmDialogCallBack = callBack;
        confirmDialog.title = title;
        confirmDialog.message = message;
        confirmDialog.rightButtonText = rightButtonText;
        return confirmDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        application = (TrackApplication) getActivity().getApplication();
        // The window feature must be requested before content is added; onCreateDialog runs before
        // onCreateView, which supplies the layout.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_confirm, container, false);
        rootView.setBackgroundColor(TrackApplication.background);
        // Despite its id, btn_cancel is the confirming button that leads to onYes.
        Button confirm = rootView.findViewById(R.id.btn_cancel);
        confirm.setOnClickListener(this);
        // When rightButtonText is null, the button keeps the label from the layout.
        if (rightButtonText != null) {
            confirm.setText(rightButtonText);
        }
        rootView.findViewById(R.id.btn_close).setOnClickListener(this);
        TextView txt_title = rootView.findViewById(R.id.title);
        txt_title.setText(title);
        TextView txtbody = rootView.findViewById(R.id.message);
        txtbody.setText(message);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // onYes runs before dismiss, while btn_close dismisses first and then calls onNo;
                // callers such as the attach dialog start their work inside onYes.
                if (confirmDialogCallBack != null) {
                    confirmDialogCallBack.onYes();
                }
                dismiss();
                break;
            case R.id.btn_close:
                dismiss();
                if (confirmDialogCallBack != null) {
                    confirmDialogCallBack.onNo();
                }
                break;
        }
    }
}
