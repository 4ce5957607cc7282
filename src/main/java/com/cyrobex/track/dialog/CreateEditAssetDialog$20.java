package com.cyrobex.track.dialog;

import android.view.View;

import com.cyrobex.track.R;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.util.Utils;

import org.apmem.tools.layouts.FlowLayout;

import java.util.List;

/**
 * Click handler for one tag value in a FlowLayout. After confirmation it removes that value from
 * the list under key in tagValues and redraws the layout.
 */
class CreateEditAssetDialog$20 implements View.OnClickListener {
    final  CreateEditAssetDialog dialog;
    final String key;
    final String value;
    final FlowLayout layout;

    CreateEditAssetDialog$20(CreateEditAssetDialog dialog, String key, String value, FlowLayout flowLayout) {
        this.dialog = dialog;
        this.key = key;
        this.value = value;
        this.layout = flowLayout;
    }

    public void onClick(View view) {
        CreateEditAssetDialog createEditAssetDialog = this.dialog;
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            public void onNo() {
            }

            public void onYes() {
                ((List) CreateEditAssetDialog$20.this.dialog.tagValues.get(CreateEditAssetDialog$20.this.key)).remove(CreateEditAssetDialog$20.this.value);
                // Redraws from the list so the layout matches it after removal.
                CreateEditAssetDialog$20.this.dialog.buildValueData(CreateEditAssetDialog$20.this.layout, CreateEditAssetDialog$20.this.key);
            }
        }, Utils.getLocaleValue(createEditAssetDialog.baseActivity, createEditAssetDialog.baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(createEditAssetDialog.baseActivity, createEditAssetDialog.baseActivity.getResources().getString(R.string.confirm_detach)) + " " + this.value, null).show(createEditAssetDialog.baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(createEditAssetDialog.baseActivity, createEditAssetDialog.baseActivity.getResources().getString(R.string.confirm)));
    }
}
