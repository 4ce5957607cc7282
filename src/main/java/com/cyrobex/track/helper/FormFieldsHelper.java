/*
 * Builds an Android form at run time from a list of AddFormField descriptors, one view block per
 * field chosen by its type string, and turns what the user enters into strings for submission.
 * formFieldsView draws the main form through drawView. drawView keeps each field's live value or
 * input widget in formFieldsData under the field id, and each field's root view in bitView so
 * later callbacks can find it. Pickers, camera, file, signature, location and selection dialogs
 * report back through the listener methods this class implements, and these update both maps.
 * validate() then fills valuesMap, uploadS3() checks that media and table rows are ready, and
 * onFormFields.getFormFields() is called only after every check passes.
 */
package com.cyrobex.track.helper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.FindEmployeeAndCustomer;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.api.listeners.OnDropDownID;
import com.cyrobex.track.api.listeners.OnFomMulData;
import com.cyrobex.track.api.listeners.OnFormFields;
import com.cyrobex.track.api.listeners.OnImageUpload;
import com.cyrobex.track.aws.FileManager;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.FieldSelectListDialog;
import com.cyrobex.track.dialog.FormTableDialog;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.manager.LocalePreferences;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.FormDateRange;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.GeoLatLng;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.MultiplePicture;
import com.cyrobex.track.model.Sound;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.EmailAddressValidator;
import com.cyrobex.track.validators.MobileValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apmem.tools.layouts.FlowLayout;

/**
 * The helper is itself the listener handed to date-range, multi-select, photo, upload and
 * employee/customer pickers, usually as `instance`. Every result therefore comes back here,
 * carrying a field id that is used to look up the view in bitView and the value map.
 */
public class FormFieldsHelper implements OnDateFilter, OnFomMulData, OnAddPhoto, OnImageUpload, FindEmployeeAndCustomer {
    /**
     * Held as a FragmentActivity because the confirm dialogs need getSupportFragmentManager(). The
     * constructor casts to it, so this helper can only be built from such an activity.
     */
    FragmentActivity context;
    /**
     * Maps a field id to the root view inflated for it. Only types whose views are updated later
     * from callbacks or redraws register here: date range, multiple selection, geo, sound, the
     * picture kinds, signature, tables, docs and the employee kinds.
     */
    private Map<String, View> bitView = new HashMap<>();
    /**
     * Notified through getFormFields() only after uploadS3 or uploadSuccess finds every media item
     * and every table row ready.
     */
    private OnFormFields onFormFields;
    /**
     * One rating dialog is reused for all rating fields. ratingDialog returns early while it is
     * already showing, so it cannot be opened twice.
     */
    private Dialog dialogRating;
    /**
     * Only one table-row editor or one selection list is kept open at a time. The show methods
     * dismiss the previous one before creating a new one.
     */
    private FormTableDialog formTableDialog;
    private FieldSelectListDialog fieldSelectListDialog;
    /**
     * Output of validation, mapping field id to a submission string. validate() clears it.
     * isValidateFields adds plain values, uploadS3Validate adds media JSON, and validateTableField
     * adds table JSON.
     */
    private HashMap<String, String> valuesMap = new HashMap<>();
    /**
     * The upload-retry confirmation. It is kept so that a second uploadError replaces the first
     * dialog instead of stacking another on top.
     */
    private ConfirmDialog newFragment;
    /**
     * Maps a table field id to its rows, and each row key to that row's cell fields. Rows loaded
     * in drawView get random UUID keys. Rows saved through validateTable use the level string
     * passed in. The LinkedHashMap keeps rows in insertion order for display.
     */
    private Map<String, LinkedHashMap<String, List<AddFormField>>> tableMapStore = new HashMap<>();
    /**
     * formFieldsData holds the main form and tableFieldsData holds the row editor opened from a
     * table. Value kinds depend on the field type: the widget itself (edit text, text area,
     * checkbox), a String, an epoch-millis Long, a MulImageData or a list of them, a list of
     * strings, a FormDateRange, a GeoData or a KeyValue.
     */
    private LinkedHashMap<String, Object> formFieldsData, tableFieldsData;
    /**
     * Lets anonymous listeners and helper objects receive this helper as their callback target
     * without writing FormFieldsHelper.this.
     */
    private FormFieldsHelper instance = this;
    /**
     * The edit mode of the most recent formFieldsView call, from either overload. clickImage and
     * getDocument use it when redrawing a list after a capture.
     */
    private boolean update;
    /**
     * rating is the option currently highlighted in the open rating dialog. ratingSelectView sets
     * it and the select button commits it.
     */
    private String rating, directory;
    /**
     * The top-level field list of the main form. validate, uploadS3 and validateTableField walk
     * it, and getType searches it.
     */
    private List<AddFormField> formFields;
    private TrackApplication application;

    /**
     * Both casts are unchecked. A context that is not a FragmentActivity, or whose application is
     * not TrackApplication, throws ClassCastException here rather than later.
     */
    public FormFieldsHelper(Context context) {
        this.context = (FragmentActivity) context;
        this.application = (TrackApplication) context.getApplicationContext();
    }

    /**
     * Renders the chips of a multiple-selection field into the flow layout. It also records the
     * list as the field's current value, even when the list is null or empty, so formFieldsData
     * always matches what is on screen after each redraw.
     */
    final void buildData(List<String> dataList, FlowLayout layout, boolean update, String fieldId, LinkedHashMap<String, Object> formFieldsData) {
        layout.removeAllViews();

        List<String> suggestionList = new ArrayList<>();

        // The same list object is stored that the remove listeners mutate, so a removal updates
        // the stored value before the redraw stores it again.
        formFieldsData.put(fieldId, dataList);

        if (dataList != null && dataList.size() > 0) {
            // The loop runs over a copy, while each remove listener holds the original dataList,
            // so later removals never touch the collection being iterated here.
            suggestionList.addAll(dataList);
            for (String item : suggestionList) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_geo_tag_listing, null);
                TextView viewSectorNameTextView = (TextView) view.findViewById(R.id.tv_geo_title);
                viewSectorNameTextView.setText(item);
                // The remove icon appears only in edit mode. In read-only mode the chips show as
                // plain labels.
                if (update) {
                    view.findViewById(R.id.iv_remove_geo).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.iv_remove_geo).setVisibility(View.GONE);
                }
                layout.addView(view);
                // Each chip gets its own listener carrying the chip's text. A click removes that
                // text from dataList and calls buildData again, which rebuilds every chip from the
                // shortened list.
                view.findViewById(R.id.iv_remove_geo).setOnClickListener(new GeoTagRemoveListener(this, dataList, item, layout, update, fieldId, formFieldsData));
            }
        } else {
            // With no values, a single grey centred label stands in for the chips. Edit and
            // read-only modes use different localized texts.
            TextView tv = new FontTextView(context);
            if (update) {
                tv.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.blank_no_data)));
            } else {
                tv.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.no_data)));
            }
            tv.setTextColor(context.getResources().getColor(R.color.caldroid_darker_gray));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(10, 10, 10, 10);
            tv.setTextSize(14);
            // The placeholder's height is 40 dp converted to pixels with the screen density. For
            // example, density 2.0 gives 80 px and density 3.0 gives 120 px.
            float scale = context.getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) (40 * scale);
            tv.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpAsPixels));
            layout.addView(tv);
        }
    }

    /**
     * Redraws the document strip of a doc field inside the view registered in bitView for id,
     * which drawView must have stored first. There is one tile per item, showing the generic
     * document icon. Tapping a tile hands it to showPDF, and its delete icon removes it and
     * redraws.
     */
    private void buildDocContainer(List<MulImageData> mulImageDataList, boolean update, final String id, final LinkedHashMap<String, Object> formFieldsData) {
        View view = bitView.get(id);
        TextView clearTextView = (FontTextView) view.findViewById(R.id.tv_clear);
        RelativeLayout middleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
        LinearLayout parentImages = (LinearLayout) view.findViewById(R.id.ll_parent_images);
        LinearLayout refIamgeLayout = (LinearLayout) view.findViewById(R.id.ll_reff_image);
        LinearLayout addDocs = (LinearLayout) view.findViewById(R.id.ll_add_image);
        // Every call starts from an empty strip, so repeated redraws after a delete or an addition
        // never duplicate tiles.
        parentImages.removeAllViews();
        if (mulImageDataList != null && !mulImageDataList.isEmpty()) {

            for (final MulImageData image : mulImageDataList) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 20, 0);

                View layout = LayoutInflater.from(context).inflate(R.layout.item_upload, null);
                ImageView cancelImageView = (ImageView) layout.findViewById(R.id.iv_delete);
                ProgressBar progressBarLoader = (ProgressBar) layout.findViewById(R.id.progressbar);
                ImageView uploadedImageView = (ImageView) layout.findViewById(R.id.iv_uploaded_file);
                RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.rl_upload_image);
                relativeLayout.setBackground(Utils.getSelectorDrawable(getColor(update)));
                uploadedImageView.setImageResource(R.drawable.icon_doc_add);

                cancelImageView.setColorFilter(Color.parseColor("#FF0000"));

                final ImageView deleteRef = cancelImageView;
                deleteRef.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Delete rebuilds the list without the tapped item. Items that have a URL
                        // are compared by URL, and the others by local Uri. For example, with [A
                        // url u1, B url u2, C uri x], tapping B leaves [A, C]. Any other item with
                        // the same URL goes too, and items with neither URL nor Uri are not
                        // carried over.
                        if (formFieldsData.get(image.getId()) != null) {
                            List<MulImageData> imageDataList = (List<MulImageData>) formFieldsData.get(image.getId());
                            if (imageDataList != null && !imageDataList.isEmpty()) {
                                List<MulImageData> newList = new ArrayList<>();
                                for (MulImageData dataObject : imageDataList) {
                                    if (dataObject.getUrl() != null) {
                                        if (!dataObject.getUrl().equals(image.getUrl())) {
                                            newList.add(dataObject);
                                        }
                                    } else {
                                        if (dataObject.getUri() != null && !dataObject.getUri().equals(image.getUri())) {
                                            newList.add(dataObject);
                                        }
                                    }
                                }
                                // The new list replaces the stored one, and the recursive redraw
                                // reattaches fresh listeners that capture the new items.
                                formFieldsData.put(image.getId(), newList);
                                buildDocContainer(newList, update, id, formFieldsData);
                            }
                        }
                    }
                });
                uploadedImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPDF(image);
                    }
                });
                // The clear link and the strip become visible while there is at least one item in
                // edit mode. The read-only branch below hides the delete icon, clear link,
                // progress bar and add tile again.
                clearTextView.setVisibility(View.VISIBLE);
                refIamgeLayout.setVisibility(View.VISIBLE);
                if (!update) {
                    deleteRef.setVisibility(View.GONE);
                    clearTextView.setVisibility(View.GONE);
                    progressBarLoader.setVisibility(View.GONE);
                    addDocs.setVisibility(View.GONE);
                }

                // The empty-state prompt is hidden as soon as one item exists. The else branch
                // brings it back when the list is null or empty.
                middleContainer.setVisibility(View.GONE);
                parentImages.addView(layout, params);
            }
        } else {
            middleContainer.setVisibility(View.VISIBLE);
            refIamgeLayout.setVisibility(View.GONE);
            clearTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Image counterpart of buildDocContainer. It uses the same strip, deletion and visibility
     * rules, but each tile loads a thumbnail with Picasso, and a tap opens the full-screen
     * ImageViewer through showImageDialog.
     */
    private void buildImageContainer(List<MulImageData> mulImageDataList, boolean update, final String id, final LinkedHashMap<String, Object> formFieldsData) {
        View view = bitView.get(id);
        TextView clearTextView = (FontTextView) view.findViewById(R.id.tv_clear);
        RelativeLayout middleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
        LinearLayout parentImages = (LinearLayout) view.findViewById(R.id.ll_parent_images);
        LinearLayout refIamgeLayout = (LinearLayout) view.findViewById(R.id.ll_reff_image);
        LinearLayout addDocs = (LinearLayout) view.findViewById(R.id.ll_add_image);

        parentImages.removeAllViews();
        if (mulImageDataList != null && !mulImageDataList.isEmpty()) {

            for (final MulImageData image : mulImageDataList) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 20, 0);
                View layout = LayoutInflater.from(context).inflate(R.layout.item_upload, null);

                ImageView cancelImageView = (ImageView) layout.findViewById(R.id.iv_delete);
                ProgressBar progressBarLoader = (ProgressBar) layout.findViewById(R.id.progressbar);
                ImageView uploadedImageView = (ImageView) layout.findViewById(R.id.iv_uploaded_file);
                RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.rl_upload_image);
                relativeLayout.setBackground(Utils.getSelectorDrawable(getColor(update)));
                cancelImageView.setColorFilter(Color.parseColor("#FF0000"));
                // A local Uri wins over a remote URL. A freshly captured photo shows from the
                // device even after a URL is known, and an item with neither keeps the layout's
                // default image.
                if (image.getUri() != null) {
                    Picasso.with(context).load(image.getUri()).into(uploadedImageView);
                } else if (image.getUrl() != null) {
                    Picasso.with(context).load(image.getUrl()).into(uploadedImageView);
                }

                final ImageView deleteRef = cancelImageView;
                deleteRef.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion follows the same rules as in buildDocContainer: compare by URL
                        // when the item has one, else by Uri, then store the new list and redraw
                        // through this method.
                        if (formFieldsData.get(image.getId()) != null) {
                            List<MulImageData> imageDataList = (List<MulImageData>) formFieldsData.get(image.getId());
                            if (imageDataList != null && !imageDataList.isEmpty()) {
                                List<MulImageData> newList = new ArrayList<>();
                                for (MulImageData dataObject : imageDataList) {
                                    if (dataObject.getUrl() != null) {
                                        if (!dataObject.getUrl().equals(image.getUrl())) {
                                            newList.add(dataObject);
                                        }
                                    } else {
                                        if (dataObject.getUri() != null && !dataObject.getUri().equals(image.getUri())) {
                                            newList.add(dataObject);
                                        }
                                    }
                                }
                                formFieldsData.put(image.getId(), newList);
                                buildImageContainer(newList, update, id, formFieldsData);
                            }
                        }
                    }
                });
                uploadedImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageDialog(image);
                    }
                });
                clearTextView.setVisibility(View.VISIBLE);
                refIamgeLayout.setVisibility(View.VISIBLE);
                if (!update) {
                    deleteRef.setVisibility(View.GONE);
                    clearTextView.setVisibility(View.GONE);
                    progressBarLoader.setVisibility(View.GONE);
                    addDocs.setVisibility(View.GONE);
                }

                middleContainer.setVisibility(View.GONE);
                parentImages.addView(layout, params);
            }
        } else {
            middleContainer.setVisibility(View.VISIBLE);
            refIamgeLayout.setVisibility(View.GONE);
            clearTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a table body with one horizontal row per entry in tableData, each cell drawn by
     * setTableRowText. Tapping a row opens the row editor with that row's field list and row key,
     * so saving there replaces that row.
     */
    private void buildReportBody(LinearLayout body, final LinkedHashMap<String, List<AddFormField>> tableData,
                                 final AddFormField field, ImageView addIV) {
        body.removeAllViews();
        // A single white drawable with a 1 px black stroke and square corners is shared by every
        // cell, which gives the grid lines between cells.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(0);
        drawable.setStroke(1, Color.BLACK);

        // The add icon shows only for form_table fields. Plain form fields list their rows but
        // offer no add button here. drawView hides the icon afterwards in read-only mode.
        if (field != null && field.getType().equals("form_table")) {
            addIV.setVisibility(View.VISIBLE);
        } else {
            addIV.setVisibility(View.GONE);
        }

        if (tableData != null && !tableData.isEmpty()) {
            for (Map.Entry<String, List<AddFormField>> entry : tableData.entrySet()) {
                final String id = entry.getKey();
                final List<AddFormField> rowFields = entry.getValue();
                if (rowFields != null && !rowFields.isEmpty()) {
                    LinearLayout rowLayout = new LinearLayout(context);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    for (AddFormField obj : rowFields) {
                        setTableRowText(obj, rowLayout, drawable);
                        rowLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The class field update is passed here, not a parameter, so rows
                                // open in the edit mode of the most recent formFieldsView call.
                                showFormTableDialog(rowFields, field, update, id);
                            }
                        });
                    }
                    body.addView(rowLayout);
                }
            }
        }
    }

    /**
     * Draws the column titles of a table as one header row. Each title is bold, single-line,
     * ellipsized and exactly 300 px wide, matching the 300 px cells that getTextView creates, so
     * headers and body columns line up.
     */
    private void buildTableHeader(LinearLayout header, List<AddFormField> columns) {
        header.removeAllViews();
        // The header row is disabled so it takes no clicks, unlike body rows, which open the row
        // editor.
        header.setEnabled(false);
        if (columns != null && !columns.isEmpty()) {
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.WHITE, Color.WHITE});
            gradient.setCornerRadius(0);
            gradient.setStroke(1, Color.BLACK);
            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (AddFormField obj : columns) {
                TextView textView = (TextView) inflater.inflate(R.layout.report_item, null);
                textView.setTextColor(Color.BLACK);
                textView.setBackground(gradient);
                textView.setText(obj.getTitle());
                textView.setPadding(12, 20, 12, 20);
                textView.setMinWidth(300);
                textView.setMaxWidth(300);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setGravity(Gravity.CENTER);
                header.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Asks for confirmation before clearing a single picture. On yes, the MulImageData stored for
     * id is reset in place (no Uri, path or URL, success false) and the empty "add photo" state is
     * restored. Validation then treats a required field as missing.
     */
    private void clearImage(final FontTextView clearTextView, final ImageView picture, final ImageView fakePicture,
                            final RelativeLayout middleContainer, final String id, final ProgressBar progressBar, final LinkedHashMap<String, Object> formFieldsData) {
        ConfirmDialogCallBack confirmDialogCallBack = new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                // The object is cast without a check. drawView always stores a MulImageData for
                // picture ids, so the cast holds for the views that call this.
                MulImageData data = (MulImageData) formFieldsData.get(id);
                data.setUri(null);
                data.setPath(null);
                data.setUrl(null);
                data.setSuccess(false);
                formFieldsData.put(id, data);
                clearTextView.setVisibility(View.GONE);
                picture.setVisibility(View.GONE);
                fakePicture.setVisibility(View.GONE);
                middleContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onNo() {

            }
        };
        String message = Utils.getLocaleValue(context, context.getResources().getString(R.string.are_sure));
        String subMessage = Utils.getLocaleValue(context, context.getResources().getString(R.string.confirm_delete));
        DialogFragment fragment = ConfirmDialog.newInstance(confirmDialogCallBack, message, subMessage, null);
        fragment.show(context.getSupportFragmentManager(), Utils.getLocaleValue(context, context.getResources().getString(R.string.confirm)));
    }

    /**
     * Confirm-then-clear for a multi-picture field. The stored list is emptied in place, so
     * anything else holding the same list also sees it empty. The strip is then redrawn into its
     * empty state.
     */
    private void clearImageMultiple(final String id, final boolean update, final LinkedHashMap<String, Object> formFieldsData) {
        ConfirmDialogCallBack confirmDialogCallBack = new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                List<MulImageData> imageDataList = (List<MulImageData>) formFieldsData.get(id);
                imageDataList.clear();
                formFieldsData.put(id, imageDataList);
                buildImageContainer(imageDataList, update, id, formFieldsData);
            }

            @Override
            public void onNo() {
            }
        };
        String message = Utils.getLocaleValue(context, context.getResources().getString(R.string.are_sure));
        String subMessage = Utils.getLocaleValue(context, context.getResources().getString(R.string.confirm_delete));
        DialogFragment fragment = ConfirmDialog.newInstance(confirmDialogCallBack, message, subMessage, null);
        fragment.show(context.getSupportFragmentManager(), Utils.getLocaleValue(context, context.getResources().getString(R.string.confirm)));
    }

    /**
     * Same flow as clearImageMultiple for document lists. It redraws through buildDocContainer and
     * uses the delete_confirm wording instead of confirm_delete.
     */
    private void clearPDFMultiple(final String id, final boolean update, final LinkedHashMap<String, Object> formFieldsData) {
        ConfirmDialogCallBack confirmDialogCallBack = new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                List<MulImageData> imageDataList = (List<MulImageData>) formFieldsData.get(id);
                imageDataList.clear();
                formFieldsData.put(id, imageDataList);
                buildDocContainer(imageDataList, update, id, formFieldsData);
            }

            @Override
            public void onNo() {
            }
        };
        String message = Utils.getLocaleValue(context, context.getResources().getString(R.string.are_sure));
        String subMessage = Utils.getLocaleValue(context, context.getResources().getString(R.string.delete_confirm));
        DialogFragment fragment = ConfirmDialog.newInstance(confirmDialogCallBack, message, subMessage, null);
        fragment.show(context.getSupportFragmentManager(), Utils.getLocaleValue(context, context.getResources().getString(R.string.confirm)));
    }

    /**
     * Confirm-then-clear for a signature. It resets the stored MulImageData in place like
     * clearImage, and hides the two signature image views instead of the picture ones.
     */
    private void clearSignatureDialog(final ImageView signImage, final ImageView fakeSign, final RelativeLayout middleContainer,
                                      final FontTextView clearText, final String id, final ProgressBar progressBar, final LinkedHashMap<String, Object> formFieldsData) {
        ConfirmDialogCallBack confirmDialogCallBack = new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                MulImageData data = (MulImageData) formFieldsData.get(id);
                data.setUri(null);
                data.setPath(null);
                data.setUrl(null);
                data.setSuccess(false);
                formFieldsData.put(id, data);
                signImage.setVisibility(View.GONE);
                clearText.setVisibility(View.GONE);
                fakeSign.setVisibility(View.GONE);
                middleContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onNo() {

            }
        };
        String message = Utils.getLocaleValue(context, context.getResources().getString(R.string.are_sure));
        String subMessage = Utils.getLocaleValue(context, context.getResources().getString(R.string.confirm_delete));
        DialogFragment fragment = ConfirmDialog.newInstance(confirmDialogCallBack, message, subMessage, null);
        fragment.show(context.getSupportFragmentManager(), Utils.getLocaleValue(context, context.getResources().getString(R.string.confirm)));
    }

    /**
     * Shows a date picker that opens on the given calendar, or on today when it is null. The
     * chosen date is written into both the text view and formFieldsData under id. The value kind
     * depends on type: text for "day", epoch millis for the other date types.
     */
    private void datePickerForm(final FontTextView textView, final String id, final Calendar calendar, final String type,
                                boolean setMinDateToToday, final LinkedHashMap<String, Object> formFieldsData) {
        Calendar c = Calendar.getInstance();
        if (calendar != null) {
            c = calendar;
        }

        final DatePickerDialog datePicker = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The new calendar keeps the current clock time, because set(year, month,
                        // day) leaves the hour, minute and second fields alone. Stored millis for
                        // "date" and "date_time" therefore carry the time at which the pick was
                        // made.
                        Calendar selectedCalendar = Calendar.getInstance();
                        selectedCalendar.set(year, monthOfYear, dayOfMonth);
                        textView.setTextColor(context.getResources().getColor(R.color.black));
                        if (type.equals("day")) {
                            // "day" values are kept as dd/MM/yyyy text
                            String day = new SimpleDateFormat("dd/MM/yyyy").format(selectedCalendar.getTime());
                            textView.setText(day);
                            formFieldsData.put(id, day);
                        } else {
                            // Types other than "day" are shown through getFormat(type), which
                            // returns a format only for date_time, date and time. The calls in
                            // drawView pass only date_time or date on this branch.
                            textView.setText(getFormat(type).format(selectedCalendar.getTime()));
                            // Stored as a Long. isValidateFields later turns it into a decimal
                            // string, and drawView and setTableRowText parse such strings back
                            // with Long.parseLong.
                            formFieldsData.put(id, selectedCalendar.getTimeInMillis());
                        }
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        datePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // When the flag is set, the minimum date is the current moment, so past days cannot be
        // chosen. Every call in drawView passes false.
        if (setMinDateToToday) {
            datePicker.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
        }

        datePicker.setTitle("");
        datePicker.show();
    }

    /**
     * Closes the shared progress loader only when the hosting activity is a BaseActivity or an
     * AssetDetailActivity. In any other activity this does nothing.
     */
    private void dismissLoader() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).genericLoaderClose();
        } else if (context instanceof AssetDetailActivity) {
            ((AssetDetailActivity) context).genericLoaderClose();
        }
    }

    /**
     * Builds one view block per field in list order and appends it to linearLayout. Each block
     * records the field's starting value in formFieldsData and, where later callbacks need it, the
     * root view in bitView. Types not matched by any branch draw nothing and get no map entry. A
     * list field calls back into this method through showHideValues to draw its conditional
     * subfields into the same map.
     */
    private void drawView(final LinearLayout linearLayout, final List<AddFormField> formFields, final boolean update,
                          final LinkedHashMap<String, Object> formFieldsData, final String tableFieldId) {

        if (formFields != null && formFields.size() > 0) {
            for (final AddFormField field : formFields) {

                // The four one-line input types share one layout. The edit text itself is stored,
                // and its text is read only at validation time, so typing needs no listener.
                if (field.getType().equals("text") || field.getType().equals("mobile") || field.getType().equals("number") || field.getType().equals("email")) {

                    // Fields marked isBottom use an alternative layout with the same view ids, so
                    // the rest of the branch works unchanged for both.
                    int resId = R.layout.form_detail_text_view;
                    if (field.isBottom()) {
                        resId = R.layout.form_detail_text_view_bottom;
                    }
                    View view = LayoutInflater.from(context).inflate(resId, null);
                    RelativeLayout rightLayout = (RelativeLayout) view.findViewById(R.id.rl_right_view);
                    TextView leftText = (FontTextView) view.findViewById(R.id.tv_left_text);
                    AutoValidationEditText rightText = (AutoValidationEditText) view.findViewById(R.id.et_right_text);
                    formFieldsData.put(field.getId(), rightText);
                    leftText.setText(getTitle(field.getTitle(), field.isO()));
                    rightText.setHint(getHint(field.getType(), update));
                    rightText.setInputType(getTextStyle(field.getType(), update));
                    // The maximum length comes from the descriptor. getTextLimit() must be
                    // non-null for these types, or the intValue() call fails.
                    rightText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(field.getTextLimit().intValue())});
                    rightLayout.setBackground(Utils.getSelectorDrawable(getColor(update)));

                    // These validators back hasValidInput(), which isValidateFields consults for
                    // email and mobile before it accepts a value.
                    if (field.getType().equals("email")) {
                        rightText.setCustomValidator(new EmailAddressValidator());
                    } else if (field.getType().equals("mobile")) {
                        rightText.setCustomValidator(new MobileValidator());
                    }

                    if (field.getValue() != null) {
                        rightText.setText(field.getValue());
                        // After prefilling, the cursor moves to the end of the text so further
                        // typing appends.
                        rightText.setSelection(rightText.getText().length());
                    }
                    if (!update) {
                        rightText.setEnabled(false);
                    }

                    linearLayout.addView(view);
                } else if (field.getType().equals("list")) {

                    // A drop-down field stores its current option as a String. Choosing an option
                    // writes the new value under the id given by the drop-down callback and
                    // redraws the conditional subfields under this field.
                    int resId = R.layout.form_details_list;
                    if (field.isBottom()) {
                        resId = R.layout.form_details_list_bottom;
                    }

                    View view = LayoutInflater.from(context).inflate(resId, null);
                    TextView leftText = (FontTextView) view.findViewById(R.id.tv_left_text);
                    final LinearLayout subFields = (LinearLayout) view.findViewById(R.id.ll_sub_tags);
                    LinearLayout dropDownLL = (LinearLayout) view.findViewById(R.id.ll_drop_down);
                    leftText.setText(getTitle(field.getTitle(), field.isO()));
                    formFieldsData.put(field.getId(), field.getValue());
                    DropDownView dropDownView = new DropDownView(context);
                    // The options are copied into a new ArrayList<Object> because createView takes
                    // objects, and the copy leaves the descriptor's list untouched.
                    ArrayList<Object> spinnerList = new ArrayList<>(field.getOptions());
                    dropDownLL.addView(dropDownView.createView(spinnerList, "DROP_DOWN_FORM_LIST", update,
                            Utils.getLocaleValue(context, context.getResources().getString(R.string.please_select)),
                            field.getId(), field.getValue(), new OnDropDownID() {
                                @Override
                                public void getDropDownId(String id, String id2, String tag) {
                                    // Only callbacks tagged DROP_DOWN_FORM_LIST are handled, which
                                    // is the tag passed into createView just above.
                                    if (tag != null && tag.equals("DROP_DOWN_FORM_LIST")) {
                                        formFieldsData.put(id, id2);
                                        showHideValues(id2, field, subFields, update, formFieldsData, tableFieldId);
                                    }
                                }
                            }, !update, resId));

                    linearLayout.addView(view);
                } else if (field.getType().equals("date_time") || field.getType().equals("date") || field.getType().equals("day") ||
                        field.getType().equals("time") || field.getType().equals("rating")) {

                    // Date, date-time, day, time and rating share a tappable text row. Tapping
                    // opens the matching picker or the rating dialog, and each writes the result
                    // straight into formFieldsData.
                    int resId = R.layout.form_detail_date_view;
                    if (field.isBottom()) {
                        resId = R.layout.form_detail_date_view_bottom;
                    }

                    View view = LayoutInflater.from(context).inflate(resId, null);
                    RelativeLayout rightLayout = (RelativeLayout) view.findViewById(R.id.rl_right_view);
                    TextView leftText = (FontTextView) view.findViewById(R.id.tv_left_text);
                    final FontTextView rightText = (FontTextView) view.findViewById(R.id.tv_right_text);
                    ImageView arrowImageView = (ImageView) view.findViewById(R.id.iv_arrow);
                    arrowImageView.setVisibility(View.VISIBLE);
                    leftText.setText(getTitle(field.getTitle(), field.isO()));
                    rightLayout.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    arrowImageView.setColorFilter(Color.parseColor(getColor(update)));

                    if (field.getValue() != null) {
                        rightText.setTextColor(context.getResources().getColor(R.color.black));
                        // For date_time, date and time, a saved value must be epoch millis as a
                        // decimal string. It is parsed once for display and stored as a Long. For
                        // example, "0" shows the epoch instant and stores 0L. A non-numeric value
                        // throws NumberFormatException here.
                        if (field.getType().equals("date_time") || field.getType().equals("date") || field.getType().equals("time")) {
                            rightText.setText(getFormat(field.getType()).format(new Date(Long.parseLong(field.getValue()))));
                            formFieldsData.put(field.getId(), Long.parseLong(field.getValue()));
                        } else {
                            // Day and rating values are kept as plain text, both for display and
                            // in the map.
                            rightText.setText(field.getValue());
                            formFieldsData.put(field.getId(), field.getValue());
                        }
                    } else {
                        // An explicit null means not chosen yet. isValidateFields reports a
                        // required field with a null value as missing.
                        formFieldsData.put(field.getId(), null);
                        rightText.setTextColor(context.getResources().getColor(R.color.textHint));
                        rightText.setText(getHint(field.getType(), update));
                    }

                    rightText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The starting point of the picker is worked out only when the field
                            // arrived with a saved value. Then a value picked this session wins
                            // over the saved one. Without a saved value the calendar stays null,
                            // so the picker opens on the current date or time each time.
                            Calendar calendar = null;
                            if (field.getValue() != null) {
                                if (field.getType().equals("day")) {
                                    calendar = AndroidUtils.convertStringToCalendar(field.getValue(), "dd/MM/yyyy");
                                    if (formFieldsData.get(field.getId()) != null) {
                                        calendar = AndroidUtils.convertStringToCalendar(((String) formFieldsData.get(field.getId())), "dd/MM/yyyy");
                                    }
                                } else if (field.getType().equals("rating")) {

                                } else {
                                    calendar = Calendar.getInstance();
                                    calendar.setTime(new Date(Long.parseLong(field.getValue())));
                                    if (formFieldsData.get(field.getId()) != null) {
                                        calendar = Calendar.getInstance();
                                        // The map holds a boxed Long for these types, set by
                                        // datePickerForm or timePickerForm, and the cast unboxes
                                        // it.
                                        calendar.setTime(new Date(((long) formFieldsData.get(field.getId()))));
                                    }
                                }
                            }

                            // date_time opens only the date picker. The time part of the stored
                            // millis is the clock time at the moment of the pick, as set in
                            // datePickerForm.
                            if (field.getType().equals("date_time")) {
                                datePickerForm(rightText, field.getId(), calendar, field.getType(), false, formFieldsData);
                            } else if (field.getType().equals("date") || field.getType().equals("day")) {
                                datePickerForm(rightText, field.getId(), calendar, field.getType(), false, formFieldsData);
                            } else if (field.getType().equals("time")) {
                                timePickerForm(rightText, field.getId(), calendar, formFieldsData);
                            } else if (field.getType().equals("rating")) {
                                ratingDialog(field, rightText, formFieldsData);
                            }
                        }
                    });

                    if (!update) {
                        rightText.setEnabled(false);
                        arrowImageView.setVisibility(View.GONE);
                    }

                    linearLayout.addView(view);

                } else if (field.getType().equals("date_range")) {

                    View view = LayoutInflater.from(context).inflate(R.layout.form_date_range_view, null);
                    TextView titleTextView = (FontTextView) view.findViewById(R.id.tv_title);
                    RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_date_range);
                    TextView dateRangeTextView = (FontTextView) view.findViewById(R.id.tv_date_range);
                    ImageView calendarIcon = (ImageView) view.findViewById(R.id.iv_date);
                    bitView.put(field.getId(), view);

                    titleTextView.setText(getTitle(field.getTitle(), field.isO()));
                    relativeLayout.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    calendarIcon.setColorFilter(Color.parseColor(getColor(update)));

                    if (field.getRange() != null) {
                        dateRangeTextView.setText(String.valueOf(field.getRange().getStart() + " - " + field.getRange().getEnd()));
                        dateRangeTextView.setTextColor(Color.BLACK);
                        formFieldsData.put(field.getId(), new FormDateRange(field.getRange().getStart(), field.getRange().getEnd()));
                    } else {
                        dateRangeTextView.setTextColor(Color.LTGRAY);
                        dateRangeTextView.setText(getHint(field.getType(), update));
                        formFieldsData.put(field.getId(), null);
                    }

                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The date helper receives this helper as its OnDateFilter listener,
                            // together with the map and the field. The four-argument
                            // applyDateFilter below is the implementation that writes a chosen
                            // range into this view and map.
                            new DatePickerHelper(context, instance, true, formFieldsData, field);
                        }
                    });

                    if (!update) {
                        calendarIcon.setVisibility(View.GONE);
                        relativeLayout.setEnabled(false);
                    }

                    linearLayout.addView(view);
                } else if (field.getType().equals("textarea")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.text_area_view, null);
                    RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_text_area_box);
                    FontEditTextView editText = (FontEditTextView) view.findViewById(R.id.et_text_area);
                    FontTextView headerTV = (FontTextView) view.findViewById(R.id.tv_text_area_heading);
                    headerTV.setText(getTitle(field.getTitle(), field.isO()));
                    relativeLayout.setBackground(Utils.getSelectorDrawable(getColor(update)));

                    if (field.getValue() != null) {
                        editText.setText(field.getValue());
                        editText.setSelection(editText.getText().length());
                    } else {
                        editText.setHint(getHint(field.getType(), update));
                    }
                    formFieldsData.put(field.getId(), editText);

                    if (!update) {
                        editText.setEnabled(false);
                    }

                    linearLayout.addView(view);
                } else if (field.getType().equals("boolean_type")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.boolean_view, null);
                    TextView leftTextView = (FontTextView) view.findViewById(R.id.tv_left_text);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_right);
                    leftTextView.setText(getTitle(field.getTitle(), field.isO()));
                    if (field.getValue() != null) {
                        if (field.getValue().equals("true")) {
                            checkBox.setChecked(true);
                        } else {
                            checkBox.setChecked(false);
                        }
                    }
                    formFieldsData.put(field.getId(), checkBox);
                    if (!update) {
                        checkBox.setEnabled(false);
                    }
                    linearLayout.addView(view);
                } else if (field.getType().equals("multiple_selection")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.form_multiple_selection_view, null);
                    FontTextView titleTV = (FontTextView) view.findViewById(R.id.tv_title);
                    FlowLayout dataLayout = (FlowLayout) view.findViewById(R.id.ll_add_data);
                    RelativeLayout btnLayout = (RelativeLayout) view.findViewById(R.id.rl_add_btn);
                    ImageView addBtnIcon = (ImageView) view.findViewById(R.id.iv_add_employee);
                    bitView.put(field.getId(), view);

                    titleTV.setText(getTitle(field.getTitle(), field.isO()));
                    btnLayout.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    dataLayout.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    addBtnIcon.setColorFilter(Color.parseColor(getColor(update)));

                    formFieldsData.put(field.getId(), null);

                    if (field.getValues() != null) {
                        buildData(field.getValues(), dataLayout, update, field.getId(), formFieldsData);
                    }

                    btnLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The choice dialog comes from BaseActivity. In any other host
                            // activity the add button does nothing.
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).showFormMultipleDataDialog(field.getOptions(), formFieldsData, instance, field.getId());
                            }
                        }
                    });

                    if (!update) {
                        btnLayout.setVisibility(View.GONE);
                    }

                    linearLayout.addView(view);
                } else if (field.getType().equals("geo")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.service_location_view, null);
                    LinearLayout geoLayout = (LinearLayout) view.findViewById(R.id.ll_location);
                    ImageView geoIcon = (ImageView) view.findViewById(R.id.iv_location);
                    TextView addressTV = (FontTextView) view.findViewById(R.id.tv_address);
                    TextView addressHintTV = (FontTextView) view.findViewById(R.id.tv_location);

                    bitView.put(field.getId(), view);

                    addressHintTV.setText(getTitle(field.getTitle(), field.isO()));
                    geoLayout.setBackground(Utils.getSelectorDrawable(getColor(update)));

                    if (field.getGeoData() != null) {
                        addressTV.setText(field.getGeoData().getAddress());
                        addressTV.setTextColor(Color.BLACK);

                        formFieldsData.put(field.getId(), new GeoData(field.getGeoData().getLat(),
                                field.getGeoData().getLng(),
                                field.getGeoData().getAddress()));
                    } else {
                        formFieldsData.put(field.getId(), null);
                        if (update) {
                            addressTV.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.select_location)));
                        }
                    }

                    geoIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A throwaway MulImageData carries only the field id and type, so the
                            // location helper can name the field when it reports back.
                            MulImageData data = new MulImageData(field.getId(), field.getType());
                            FormFieldFileHelper.newInstance(context, instance, data).showLocationMap(formFieldsData);
                        }
                    });

                    if (!update) {
                        geoIcon.setVisibility(View.GONE);
                        geoLayout.setEnabled(false);
                    }

                    linearLayout.addView(view);
                } else if (field.getType().equals("sound")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.form_sound_view, null);
                    TextView titleTV = (FontTextView) view.findViewById(R.id.tv_title);
                    final ImageView recordIcon = (ImageView) view.findViewById(R.id.iv_record);
                    bitView.put(field.getId(), view);

                    titleTV.setText(getTitle(field.getTitle(), field.isO()));
                    recordIcon.setColorFilter(Color.parseColor(getColor(update)));

                    if (field.getValue() != null || field.getMulImageData() != null) {
                        recordIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
                        if (field.getMulImageData() != null) {
                            formFieldsData.put(field.getId(), field.getMulImageData());
                        } else {
                            formFieldsData.put(field.getId(), new MulImageData(field.getId(), field.getType(), null,
                                    null, field.getValue(), true, "AUDIO", 1));
                        }
                        recordIcon.setEnabled(true);
                    } else {
                        if (!update) {
                            recordIcon.setEnabled(false);
                        } else {
                            recordIcon.setEnabled(true);
                        }
                        formFieldsData.put(field.getId(), new MulImageData(field.getId(), field.getType(), null, null, null, false, "AUDIO", 0));
                    }

                    recordIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // For sound, imageSoundSignature only marks the stored data as AUDIO.
                            // It opens no recorder or player itself, so getSound is the only path
                            // shown here that records a clip.
                            imageSoundSignature(field.getId(), field.getType(), update, formFieldsData);
                        }
                    });

                    if (!update) {
                        recordIcon.setColorFilter(Color.LTGRAY);
                    }
                    linearLayout.addView(view);
                } else if (field.getType().equals("picture")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.form_detail_picture_view_sr, null);
                    RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.rl_picture_view);
                    final ImageView pictureImageView = (ImageView) view.findViewById(R.id.iv_picture);
                    final RelativeLayout middleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
                    TextView clickAddTV = (FontTextView) view.findViewById(R.id.tv_center_text);
                    ImageView middleImageView = (ImageView) view.findViewById(R.id.iv_camera);
                    TextView leftTitleTV = (FontTextView) view.findViewById(R.id.tv_left_title);
                    final ImageView fakePictureIV = (ImageView) view.findViewById(R.id.iv_picture_fake);
                    final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
                    final FontTextView clearTextView = (FontTextView) view.findViewById(R.id.tv_clear);

                    bitView.put(field.getId(), view);
                    formFieldsData.put(field.getId(), new MulImageData(field.getId(), field.getType(), null, null, null, false, "IMAGE", 0));

                    leftTitleTV.setText(getTitle(field.getTitle(), field.isO()));
                    clickAddTV.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.add_photo)));

                    rootLayout.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    clearTextView.setTextColor(Color.parseColor(getColor(update)));
                    middleImageView.setColorFilter(Color.parseColor(getColor(update)));
                    clickAddTV.setTextColor(Color.parseColor(getColor(update)));

                    if (field.getValue() != null || field.getMulImageData() != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        middleContainer.setVisibility(View.GONE);
                        pictureImageView.setVisibility(View.VISIBLE);
                        fakePictureIV.setVisibility(View.VISIBLE);
                        // A MulImageData from the descriptor, for example a row being reopened,
                        // beats the raw saved value. Within it, a local Uri beats a remote URL.
                        if (field.getMulImageData() != null) {
                            if (field.getMulImageData().getUri() != null) {
                                Picasso.with(context).load(field.getMulImageData().getUri()).into(pictureImageView);
                                Picasso.with(context).load(field.getMulImageData().getUri()).into(fakePictureIV);
                            } else if (field.getMulImageData().getUrl() != null) {
                                Picasso.with(context).load(field.getMulImageData().getUrl()).into(pictureImageView);
                                Picasso.with(context).load(field.getMulImageData().getUrl()).into(fakePictureIV);
                            }
                            formFieldsData.put(field.getId(), field.getMulImageData());
                        } else {
                            Picasso.with(context).load(field.getValue()).into(pictureImageView);
                            Picasso.with(context).load(field.getValue()).into(fakePictureIV);
                            formFieldsData.put(field.getId(), new MulImageData(field.getId(), field.getType(), null, null, field.getValue(), true, "IMAGE", 1));
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        middleContainer.setVisibility(View.VISIBLE);
                        pictureImageView.setVisibility(View.GONE);
                        fakePictureIV.setVisibility(View.GONE);
                        clearTextView.setVisibility(View.GONE);
                    }


                    // Read-only mode hides both the clear link and the add prompt, whatever the
                    // branch above chose.
                    if (!update) {
                        clearTextView.setVisibility(View.GONE);
                        middleContainer.setVisibility(View.GONE);
                    }
                    middleContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            imageSoundSignature(field.getId(), field.getType(), update, formFieldsData);
                        }
                    });
                    middleImageView.setVisibility(View.VISIBLE);

                    fakePictureIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showImageDialog((MulImageData) formFieldsData.get(field.getId()));
                        }
                    });

                    view.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clearImage(clearTextView, pictureImageView, fakePictureIV, middleContainer, field.getId(), progressBar, formFieldsData);
                        }
                    });

                    linearLayout.addView(view);
                } else if (field.getType().equals("picture_with_geo")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.form_detail_picture_view_sr, null);
                    RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.rl_picture_view);
                    final ImageView pictureImageView = (ImageView) view.findViewById(R.id.iv_picture);
                    final RelativeLayout middleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
                    TextView clickAddTV = (FontTextView) view.findViewById(R.id.tv_center_text);
                    ImageView middleImageView = (ImageView) view.findViewById(R.id.iv_camera);
                    TextView leftTitleTV = (FontTextView) view.findViewById(R.id.tv_left_title);
                    final ImageView fakePictureIV = (ImageView) view.findViewById(R.id.iv_picture_fake);
                    final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
                    final TextView clearTextView = (FontTextView) view.findViewById(R.id.tv_clear);

                    bitView.put(field.getId(), view);
                    formFieldsData.put(field.getId(), new MulImageData(field.getId(), field.getType(), null, null, null,
                            false, "IMAGE", 0, field.getPicturesGeo()));
                    leftTitleTV.setText(getTitle(field.getTitle(), field.isO()));
                    clickAddTV.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.add_photo)));

                    rootLayout.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    clearTextView.setTextColor(Color.parseColor(getColor(update)));
                    middleImageView.setColorFilter(Color.parseColor(getColor(update)));
                    clickAddTV.setTextColor(Color.parseColor(getColor(update)));

                    if ((field.getPicturesGeo() != null && !field.getPicturesGeo().isEmpty()) || field.getMulImageData() != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        middleContainer.setVisibility(View.GONE);
                        pictureImageView.setVisibility(View.VISIBLE);
                        fakePictureIV.setVisibility(View.VISIBLE);

                        if (field.getMulImageData() != null) {
                            if (field.getMulImageData().getUri() != null) {
                                Picasso.with(context).load(field.getMulImageData().getUri()).into(pictureImageView);
                                Picasso.with(context).load(field.getMulImageData().getUri()).into(fakePictureIV);
                            } else if (field.getMulImageData().getUrl() != null) {
                                Picasso.with(context).load(field.getMulImageData().getUrl()).into(pictureImageView);
                                Picasso.with(context).load(field.getMulImageData().getUrl()).into(fakePictureIV);
                            }
                            formFieldsData.put(field.getId(), field.getMulImageData());
                        } else {
                            // The first element is used without a size check. The enclosing
                            // condition ensures the list is non-empty when there is no
                            // MulImageData.
                            Picasso.with(context).load(field.getPicturesGeo().get(0).getUrl()).into(pictureImageView);
                            Picasso.with(context).load(field.getPicturesGeo().get(0).getUrl()).into(fakePictureIV);
                            formFieldsData.put(field.getId(), new MulImageData(field.getId(), field.getType(), null, null, field.getPicturesGeo().get(0).getUrl(), true, "IMAGE", 1));
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        middleContainer.setVisibility(View.VISIBLE);
                        pictureImageView.setVisibility(View.GONE);
                        fakePictureIV.setVisibility(View.GONE);
                        clearTextView.setVisibility(View.GONE);
                    }

                    clearTextView.setVisibility(View.GONE);
                    middleContainer.setVisibility(View.GONE);
                    fakePictureIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showImageDialog((MulImageData) formFieldsData.get(field.getId()));
                        }
                    });

                    linearLayout.addView(view);
                } else if (field.getType().equals("signature")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.form_detail_picture_view_sr, null);
                    RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.rl_picture_view);
                    final ImageView pictureImageView = (ImageView) view.findViewById(R.id.iv_sign);
                    final RelativeLayout middleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
                    final FontTextView clearText = (FontTextView) view.findViewById(R.id.tv_clear);
                    TextView clickAddText = (FontTextView) view.findViewById(R.id.tv_center_text);
                    ImageView middleImageView = (ImageView) view.findViewById(R.id.iv_camera);
                    TextView leftTitleTV = (FontTextView) view.findViewById(R.id.tv_left_title);
                    final ImageView fakePictureIV = (ImageView) view.findViewById(R.id.iv_sign_fake);
                    final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

                    pictureImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    fakePictureIV.setScaleType(ImageView.ScaleType.FIT_XY);

                    formFieldsData.put(field.getId(), new MulImageData(field.getId(), field.getType(), null, null, null, false, "IMAGE", 0));
                    leftTitleTV.setText(getTitle(field.getTitle(), field.isO()));

                    Utils.generateViewId();
                    bitView.put(field.getId(), view);
                    clickAddText.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.click_here)));

                    rootLayout.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    clearText.setTextColor(Color.parseColor(getColor(update)));
                    middleImageView.setColorFilter(Color.parseColor(getColor(update)));
                    clickAddText.setTextColor(Color.parseColor(getColor(update)));
                    if (field.getValue() != null || field.getMulImageData() != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        middleContainer.setVisibility(View.GONE);
                        pictureImageView.setVisibility(View.VISIBLE);
                        fakePictureIV.setVisibility(View.VISIBLE);
                        if (field.getMulImageData() != null) {
                            if (field.getMulImageData().getUri() != null) {
                                Picasso.with(context).load(field.getMulImageData().getUri()).into(pictureImageView);
                                Picasso.with(context).load(field.getMulImageData().getUri()).into(fakePictureIV);
                            } else if (field.getMulImageData().getUrl() != null) {
                                Picasso.with(context).load(field.getMulImageData().getUrl()).into(pictureImageView);
                                Picasso.with(context).load(field.getMulImageData().getUrl()).into(fakePictureIV);
                            }
                            formFieldsData.put(field.getId(), field.getMulImageData());
                        } else {
                            Picasso.with(context).load(field.getValue()).into(pictureImageView);
                            Picasso.with(context).load(field.getValue()).into(fakePictureIV);
                            formFieldsData.put(field.getId(), new MulImageData(field.getId(), field.getType(), null, null, field.getValue(), true, "IMAGE", 1));
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        middleContainer.setVisibility(View.VISIBLE);
                        pictureImageView.setVisibility(View.GONE);
                        fakePictureIV.setVisibility(View.GONE);
                        clearText.setVisibility(View.GONE);
                    }
                    if (!update) {
                        clearText.setVisibility(View.GONE);
                        middleContainer.setVisibility(View.GONE);
                    }
                    // The camera icon is hidden because a signature is drawn, not photographed.
                    // The text prompt alone opens capture, and the result arrives through
                    // getSignature.
                    middleImageView.setVisibility(View.GONE);
                    middleContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            imageSoundSignature(field.getId(), field.getType(), update, formFieldsData);
                        }
                    });

                    fakePictureIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showImageDialog((MulImageData) formFieldsData.get(field.getId()));
                        }
                    });

                    clearText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clearSignatureDialog(pictureImageView, fakePictureIV, middleContainer, clearText, field.getId(), progressBar, formFieldsData);
                        }
                    });
                    linearLayout.addView(view);
                } else if (field.getType().equals("pictures")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.form_detail_multi_picture_support_sr, null);
                    RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.rl_picture_view);
                    ImageView addImage = (ImageView) view.findViewById(R.id.iv_camera);
                    TextView bottomText = (FontTextView) view.findViewById(R.id.tv_center_text);
                    TextView clearAll = (FontTextView) view.findViewById(R.id.tv_clear);
                    ImageView addDocuments = (ImageView) view.findViewById(R.id.iv_add_document);
                    TextView mainTitleTV = (FontTextView) view.findViewById(R.id.tv_left_title);
                    RelativeLayout middleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
                    LinearLayout parentImages = (LinearLayout) view.findViewById(R.id.ll_parent_images);
                    LinearLayout refIamgeLayout = (LinearLayout) view.findViewById(R.id.ll_reff_image);
                    clearAll.setVisibility(View.GONE);

                    bitView.put(field.getId(), view);
                    mainTitleTV.setText(getTitle(field.getTitle(), field.isO()));

                    rootLayout.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    clearAll.setTextColor(Color.parseColor(getColor(update)));
                    addImage.setColorFilter(Color.parseColor(getColor(update)));
                    addDocuments.setColorFilter(Color.parseColor(getColor(update)));
                    bottomText.setTextColor(Color.parseColor(getColor(update)));

                    if (field.getValue() == null && (field.getMulImageDataList() == null || field.getMulImageDataList().isEmpty())) {
                        List<MulImageData> dataList = new ArrayList<>();
                        formFieldsData.put(field.getId(), dataList);
                    } else {
                        List<MulImageData> dataList = new ArrayList<>();
                        if (field.getMulImageDataList() != null && !field.getMulImageDataList().isEmpty()) {
                            if (field.getMulImageDataList() != null && !field.getMulImageDataList().isEmpty()) {
                                dataList.addAll(field.getMulImageDataList());
                            }
                        } else {
                            // Without ready-made MulImageData, the saved value is read as a JSON
                            // array of strings with Gson, one item per entry. For example,
                            // ["a","b"] gives two remote items, each marked as already uploaded.
                            if (field.getValue() != null) {
                                Gson gson = new Gson();
                                Type arrayType = new TypeToken<List<String>>() {
                                }.getType();
                                List<String> images = gson.fromJson(field.getValue(), arrayType);
                                if (images != null) {
                                    for (String image : images) {
                                        dataList.add(new MulImageData(field.getId(), field.getType(), null, null, image, true, "IMAGE", 1));
                                    }
                                }
                            }
                        }
                        formFieldsData.put(field.getId(), dataList);
                        // The strip is drawn only when there is saved content. For an empty field
                        // the layout's own empty state stays until the first capture.
                        buildImageContainer(dataList, update, field.getId(), formFieldsData);
                    }

                    addDocuments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            imageSoundSignature(field.getId(), field.getType(), update, formFieldsData);
                        }
                    });

                    middleContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            imageSoundSignature(field.getId(), field.getType(), update, formFieldsData);
                        }
                    });
                    clearAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clearImageMultiple(field.getId(), update, formFieldsData);
                        }
                    });

                    if (!update) {
                        middleContainer.setVisibility(View.GONE);
                    }
                    linearLayout.addView(view);
                } else if (field.getType().equals("form") || field.getType().equals("form_table")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.form_form_field, null);
                    TextView title = (FontTextView) view.findViewById(R.id.tv_title);
                    ImageView addIV = (ImageView) view.findViewById(R.id.iv_add);
                    LinearLayout header = (LinearLayout) view.findViewById(R.id.ll_sub_header);
                    LinearLayout body = (LinearLayout) view.findViewById(R.id.ll_sub_body);
                    title.setText(getTitle(field.getTitle(), field.isO()));
                    addIV.setColorFilter(Color.parseColor(getColor(update)));
                    header.removeAllViews();

                    formFieldsData.put(field.getId(), null);
                    bitView.put(field.getId(), view);

                    if (field.getSubFormField() != null) {
                        if (field.getSubFormField().getColumns() != null && !field.getSubFormField().getColumns().isEmpty()) {
                            buildTableHeader(header, field.getSubFormField().getColumns());
                        }
                        LinkedHashMap<String, List<AddFormField>> rowData = new LinkedHashMap<>();
                        if (field.getSubFormField().getRows() != null && !field.getSubFormField().getRows().isEmpty()) {
                            for (List<AddFormField> dataList : field.getSubFormField().getRows()) {
                                // Each loaded row gets a random UUID key, so rows stay distinct
                                // even when their contents are identical, and a later save from
                                // the editor can replace the right one.
                                String id = UUID.randomUUID().toString();
                                rowData.put(id, dataList);
                            }
                            tableMapStore.put(field.getId(), rowData);
                            buildReportBody(body, tableMapStore.get(field.getId()), field, addIV);
                        }
                    }
                    if (!update) {
                        addIV.setVisibility(View.GONE);
                    }
                    addIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A new row starts from copies of the column descriptors. Values
                            // entered in the editor are written onto these copies and never onto
                            // the shared column templates. The null row key tells the editor this
                            // is a new row.
                            List<AddFormField> columns = new ArrayList<>();
                            for (AddFormField column : field.getSubFormField().getColumns()) {
                                columns.add(AddFormField.makeCopyOf(column));
                            }
                            showFormTableDialog(columns, field, update, null);
                        }
                    });
                    linearLayout.addView(view);
                } else if (field.getType().equalsIgnoreCase("doc")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.form_detail_multi_picture_support_sr, null);
                    RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.rl_picture_view);
                    ImageView addImage = (ImageView) view.findViewById(R.id.iv_camera);
                    TextView bottomText = (FontTextView) view.findViewById(R.id.tv_center_text);
                    TextView resetAll = (FontTextView) view.findViewById(R.id.tv_add_image_reff);
                    TextView clearAll = (FontTextView) view.findViewById(R.id.tv_clear);
                    ImageView addDocuments = (ImageView) view.findViewById(R.id.iv_add_document);
                    TextView mainTitleTV = (FontTextView) view.findViewById(R.id.tv_left_title);
                    RelativeLayout middleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
                    clearAll.setVisibility(View.GONE);
                    bitView.put(field.getId(), view);
                    mainTitleTV.setText(getTitle(field.getTitle(), field.isO()));
                    rootLayout.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    clearAll.setTextColor(Color.parseColor(getColor(update)));
                    addImage.setImageResource(R.drawable.icon_flies);
                    addImage.setColorFilter(Color.parseColor(getColor(update)));
                    addDocuments.setColorFilter(Color.parseColor(getColor(update)));
                    bottomText.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.add_doc)));
                    resetAll.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.add_doc)));
                    bottomText.setTextColor(Color.parseColor(getColor(update)));

                    if (field.getValue() == null && (field.getMulImageDataList() == null || field.getMulImageDataList().isEmpty())) {
                        List<MulImageData> dataList = new ArrayList<>();
                        formFieldsData.put(field.getId(), dataList);
                    } else {
                        List<MulImageData> dataList = new ArrayList<>();
                        if (field.getMulImageDataList() != null && !field.getMulImageDataList().isEmpty()) {
                            if (field.getMulImageDataList() != null && !field.getMulImageDataList().isEmpty()) {
                                dataList.addAll(field.getMulImageDataList());
                            }
                        } else {
                            if (field.getValue() != null) {
                                Gson gson = new Gson();
                                Type arrayType = new TypeToken<List<String>>() {
                                }.getType();
                                List<String> images = gson.fromJson(field.getValue(), arrayType);
                                if (images != null) {
                                    for (String image : images) {
                                        dataList.add(new MulImageData(field.getId(), field.getType(), null, null, image, true, "PDF", 1));
                                    }
                                }
                            }
                        }
                        formFieldsData.put(field.getId(), dataList);
                        buildDocContainer(dataList, update, field.getId(), formFieldsData);
                    }

                    addDocuments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            imageSoundSignature(field.getId(), field.getType(), update, formFieldsData);
                        }
                    });
                    middleContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            imageSoundSignature(field.getId(), field.getType(), update, formFieldsData);
                        }
                    });
                    clearAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clearPDFMultiple(field.getId(), update, formFieldsData);
                        }
                    });
                    if (!update) {
                        middleContainer.setVisibility(View.GONE);
                    }
                    linearLayout.addView(view);
                } else if (field.getType().equals("pictures_with_geo")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.form_detail_multi_picture_support_sr, null);
                    RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.rl_picture_view);
                    ImageView addImage = (ImageView) view.findViewById(R.id.iv_camera);
                    TextView bottomText = (FontTextView) view.findViewById(R.id.tv_center_text);
                    TextView clearAll = (FontTextView) view.findViewById(R.id.tv_clear);
                    ImageView addDocuments = (ImageView) view.findViewById(R.id.iv_add_document);
                    TextView mainTitleTV = (FontTextView) view.findViewById(R.id.tv_left_title);
                    RelativeLayout middleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
                    clearAll.setVisibility(View.GONE);
                    bitView.put(field.getId(), view);
                    mainTitleTV.setText(getTitle(field.getTitle(), field.isO()));
                    rootLayout.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    clearAll.setTextColor(Color.parseColor(getColor(update)));
                    addImage.setColorFilter(Color.parseColor(getColor(update)));
                    addDocuments.setColorFilter(Color.parseColor(getColor(update)));
                    bottomText.setTextColor(Color.parseColor(getColor(update)));

                    if (field.getPicturesGeo() == null && (field.getMulImageDataList() == null || field.getMulImageDataList().isEmpty())) {
                        List<MulImageData> dataList = new ArrayList<>();
                        formFieldsData.put(field.getId(), dataList);
                    } else {
                        List<MulImageData> dataList = new ArrayList<>();
                        if (field.getMulImageDataList() != null && !field.getMulImageDataList().isEmpty()) {
                            if (field.getMulImageDataList() != null && !field.getMulImageDataList().isEmpty()) {
                                dataList.addAll(field.getMulImageDataList());
                            }
                        } else {
                            if (field.getPicturesGeo() != null) {
                                for (MultiplePicture image : field.getPicturesGeo()) {
                                    dataList.add(new MulImageData(field.getId(), field.getType(), null, null, image.getUrl(), true, "IMAGE", 1));
                                }
                            }
                        }
                        formFieldsData.put(field.getId(), dataList);
                        buildImageContainer(dataList, false, field.getId(), formFieldsData);
                    }
                    middleContainer.setVisibility(View.GONE);
                    linearLayout.addView(view);
                } else if (field.getType().equals("employee") || field.getType().equals("emp_customer") || field.getType().equals("entity")) {
                    int resId = R.layout.form_detail_date_view;
                    if (field.isBottom()) {
                        resId = R.layout.form_detail_date_view_bottom;
                    }

                    View view = LayoutInflater.from(context).inflate(resId, null);
                    RelativeLayout rightLayout = (RelativeLayout) view.findViewById(R.id.rl_right_view);
                    TextView leftText = (FontTextView) view.findViewById(R.id.tv_left_text);
                    final TextView rightText = (FontTextView) view.findViewById(R.id.tv_right_text);
                    ImageView arrowImageView = (ImageView) view.findViewById(R.id.iv_arrow);
                    arrowImageView.setVisibility(View.VISIBLE);
                    leftText.setText(getTitle(field.getTitle(), field.isO()));
                    rightLayout.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    arrowImageView.setColorFilter(Color.parseColor(getColor(update)));
                    bitView.put(field.getId(), view);

                    // The hint is set before the saved value is parsed. If Gson returns null, the
                    // hint stays and nothing is stored.
                    rightText.setTextColor(context.getResources().getColor(R.color.textHint));
                    rightText.setText(getHint(field.getType(), update));
                    if (field.getValue() != null) {
                        Gson gson = new Gson();
                        KeyValue object = gson.fromJson(field.getValue(), KeyValue.class);
                        if (object != null) {
                            formFieldsData.put(field.getId(), object);
                            rightText.setTextColor(context.getResources().getColor(R.color.black));
                            rightText.setText(object.getValue());
                        }
                    } else {
                        formFieldsData.put(field.getId(), null);
                    }

                    rightLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showFieldSelectDialog(field, formFieldsData);
                        }
                    });

                    if (!update) {
                        arrowImageView.setVisibility(View.GONE);
                        rightLayout.setEnabled(false);
                    }
                    linearLayout.addView(view);
                }
            }
        }
    }

    /**
     * Returns the accent color string for borders and icon tints. In edit mode it comes from the
     * app config: the header background color when the UI background flag is set, else the header
     * slider color. Read-only mode gets a fixed constant. The result goes through
     * Color.parseColor, so the config must hold a parseable color string.
     */
    private String getColor(boolean update) {
        String color = "#aaaaaa";
        if (update) {
            if (application.getConfig().getUi().isBg()) {
                color = application.getConfig().getUi().getColors().getHeader().getBg();
            } else {
                color = application.getConfig().getUi().getColors().getHeader().getSlider();
            }
        }
        return color;
    }

    /**
     * Maps the three millis-based date types to shared formats. Any other type returns null, and
     * every call in this class passes only date_time, date or time.
     */
    private SimpleDateFormat getFormat(String type) {
        SimpleDateFormat format = null;
        if (type.equals("date_time")) {
            format = Constants.date_time;
        } else if (type.equals("date")) {
            format = Constants.dateFormat;
        } else if (type.equals("time")) {
            format = Constants.timeFormat;
        }
        return format;
    }

    /**
     * Returns the localized placeholder for a field type in edit mode. Read-only mode, and types
     * with no entry here such as list or geo, get an empty string, so disabled fields show no
     * prompt.
     */
    private String getHint(String type, boolean update) {
        String hint = "";
        if (update) {
            if (type.equals("text")) {
                hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.enter_text));
            } else if (type.equals("email")) {
                hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.enter_email));
            } else if (type.equals("mobile")) {
                hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.enter_mobile));
            } else if (type.equals("number")) {
                hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.enter_number));
            } else if (type.equals("date_time")) {
                hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.sl_date_time));
            } else if (type.equals("date")) {
                hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.rp_sl_date));
            } else if (type.equals("time")) {
                hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.sl_time));
            } else if (type.equals("rating")) {
                hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.sl_rating));
            } else if (type.equals("day")) {
                hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.rp_sl_date));
            } else if (type.equals("date_range")) {
                hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.sl_date_range));
            } else if (type.equals("textarea")) {
                hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.text_here));
            } else if (type.equals("employee")) {
                hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.select_employee));
            } else if (type.equals("emp_customer")) {
                hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.select_emp_customer));
            } else if (type.equals("entity")) {
                hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.select));
            }
        }
        return hint;
    }

    /**
     * Takes the extension from the URI's text, stores it on data as a side effect, and looks up
     * the MIME type for the lower-cased extension. A content URI with no extension gives an empty
     * extension and a null type, and showPDF then falls back to application/pdf.
     */
    private String getMimeType(Uri uri, MulImageData data) {
        String mimeType = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        data.setExt(extension);
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return mimeType;
    }

    /**
     * Picks the keyboard input type for a one-line field. Mobile uses digits only, and number also
     * allows a decimal point. Read-only fields and other types use multi-line text, so long saved
     * values wrap instead of scrolling.
     */
    private int getTextStyle(String type, boolean update) {
        int typeface;
        if (update) {
            if (type.equals("text") || type.equals("email")) {
                typeface = InputType.TYPE_CLASS_TEXT;
            } else if (type.equals("mobile")) {
                typeface = InputType.TYPE_CLASS_NUMBER;
            } else if (type.equals("number")) {
                typeface = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
            } else {
                typeface = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT;
            }
        } else {
            typeface = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT;
        }
        return typeface;
    }

    /**
     * Creates one table body cell, appends it to the row and returns it for the caller to fill. It
     * is 300 px wide like the header cells, but allows two lines before ellipsizing.
     */
    private TextView getTextView(LinearLayout linearLayout, GradientDrawable gradient) {
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView textView = (TextView) inflater.inflate(R.layout.report_item, null);

        textView.setTextColor(Color.BLACK);
        textView.setBackgroundDrawable(gradient);
        textView.setPadding(12, 20, 12, 20);
        textView.setGravity(Gravity.CENTER);
        textView.setMinWidth(300);
        textView.setMaxWidth(300);
        textView.setMaxLines(2);

        textView.setEllipsize(TextUtils.TruncateAt.END);
        // setElegantTextHeight exists only from API 21, so it is skipped on older devices.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView.setElegantTextHeight(true);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        linearLayout.addView(textView, params);
        return textView;
    }

    /**
     * Fields whose isO() is false are the ones validation treats as required, and their title is
     * passed through AndroidUtils.getMandatoryString for display. Other titles are returned
     * unchanged.
     */
    private String getTitle(String title, boolean o) {
        String returnTitle = title;
        if (!o) {
            returnTitle = AndroidUtils.getMandatoryString(title);
        }
        return returnTitle;
    }

    /**
     * Linear search of the top-level field list by id. It returns null when no top-level field
     * matches, including ids that exist only in nested or conditional fields.
     */
    private AddFormField getType(String id) {
        AddFormField field = null;
        for (AddFormField obj : formFields) {
            if (obj.getId().equals(id)) {
                field = obj;
                break;
            }
        }
        return field;
    }

    /**
     * Starts the add action for a media field. Multi-item types get a new MulImageData each time,
     * which the callback appends to the list. Single-value types reuse the object already stored
     * under id, which is then overwritten. The value map goes with the data, so results land in
     * the main form or a row editor, whichever started them.
     */
    private void imageSoundSignature(String id, String type, boolean update, LinkedHashMap<String, Object> formFieldsData) {
        if (type.equals("pictures")) {
            MulImageData data = new MulImageData(id, type, null, null, null, false, "IMAGE", 0);
            data.setFileType("IMAGE");
            data.setFormFieldData(formFieldsData);
            new FormFieldFileHelper(context, instance, data).openCamera();
        } else if (type.equalsIgnoreCase("doc")) {
            MulImageData data = new MulImageData(id, type, null, null, null, false, "PDF", 0);
            data.setFileType("PDF");
            data.setFormFieldData(formFieldsData);
            FormFieldFileHelper.newInstance(context, instance, data).openFilePicker();
        } else {
            // For picture, sound and signature, drawView stored a MulImageData under id, so this
            // cast and the setters rely on that entry being present.
            MulImageData data = (MulImageData) formFieldsData.get(id);
            data.setUpdate(update);
            data.setFormFieldData(formFieldsData);
            if (type.equals("picture")) {
                data.setFileType("IMAGE");
                FormFieldFileHelper.newInstance(context, instance, data).openCamera();
            } else if (type.equals("sound")) {
                data.setFileType("AUDIO");
            } else if (type.equals("signature")) {
                data.setFileType("IMAGE");
                FormFieldFileHelper.newInstance(context, instance, data).openSignatureCapture();
            }
        }
    }

    /**
     * Walks the fields in order and stops at the first problem, showing a toast that names the
     * field. A present value goes onto the field object in table mode (so the row keeps it) or
     * into valuesMap as a string otherwise. A missing value is skipped when the field's isO() is
     * true and fails otherwise. For example, with a required empty "Name" text field first, the
     * method toasts and returns false without looking at later fields.
     */
    private boolean isValidateFields(List<AddFormField> formFields, LinkedHashMap<String, Object> formFieldsData, boolean isTable) {
        boolean isValid = true;
        // With no fields or an empty value map, nothing is checked and the result is true.
        if (formFields != null && !formFields.isEmpty() && formFieldsData != null && !formFieldsData.isEmpty()) {
            for (AddFormField as : formFields) {
                if (as.getType().equals("text") || as.getType().equals("mobile") || as.getType().equals("number") || as.getType().equals("email")) {
                    AutoValidationEditText rightText = (AutoValidationEditText) formFieldsData.get(as.getId());
                    if (rightText != null) {
                        // The keyboard is hidden first, so the toast and the screen are not
                        // covered by it.
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(rightText.getWindowToken(), 0);
                    }

                    if (rightText.getText() != null && !rightText.getText().toString().isEmpty()) {
                        if (as.getType().equals("email")) {
                            // Email and mobile values must also pass the validator attached in
                            // drawView. Other text types are accepted as typed.
                            if (rightText.hasValidInput()) {
                                if (isTable) {
                                    as.setValue(rightText.getText().toString());
                                } else {
                                    valuesMap.put(as.getId(), rightText.getText().toString());
                                }
                            } else {
                                isValid = false;
                                showToast(R.string.valid_email, "");
                                break;
                            }
                        } else if (as.getType().equals("mobile")) {
                            if (rightText.hasValidInput()) {
                                if (isTable) {
                                    as.setValue(rightText.getText().toString());
                                } else {
                                    valuesMap.put(as.getId(), rightText.getText().toString());
                                }
                            } else {
                                isValid = false;
                                showToast(R.string.mobile_not_valid, "");
                                break;
                            }
                        } else {
                            if (isTable) {
                                as.setValue(rightText.getText().toString());
                            } else {
                                valuesMap.put(as.getId(), rightText.getText().toString());
                            }
                        }
                    } else {
                        if (as.isO()) {
                            continue;
                        } else {
                            isValid = false;
                            showToast(R.string.please_enter, as.getTitle());
                            break;
                        }
                    }
                } else if (as.getType().equals("list")) {
                    String value = (String) formFieldsData.get(as.getId());
                    if (value != null) {
                        if (isTable) {
                            as.setValue(value);
                        } else {
                            valuesMap.put(as.getId(), value);
                        }

                        // When the chosen option has conditional fields, those fields are checked
                        // recursively against the same map, where drawView stored their values.
                        // For example, value "yes" with conditions {"yes": [a, b]} also checks a
                        // and b, while fields of other options are ignored.
                        if (as.getConditions() != null && as.getConditions().get(value) != null) {
                            isValid = isValidateFields(as.getConditions().get(value), formFieldsData, isTable);
                            if (!isValid) {
                                break;
                            }
                        }
                    } else {
                        if (as.isO()) {
                            continue;
                        } else {
                            isValid = false;
                            showToast(R.string.please_select, as.getTitle());
                            break;
                        }
                    }
                } else if (as.getType().equals("date") || as.getType().equals("date_time") || as.getType().equals("time")) {
                    if (formFieldsData.get(as.getId()) != null) {
                        if (isTable) {
                            // The stored Long millis becomes its decimal string, the same form
                            // drawView and setTableRowText parse back.
                            as.setValue(String.valueOf(formFieldsData.get(as.getId())));
                        } else {
                            valuesMap.put(as.getId(), String.valueOf(formFieldsData.get(as.getId())));
                        }
                    } else {
                        if (as.isO()) {
                            continue;
                        } else {
                            isValid = false;
                            showToast(R.string.please_select, as.getTitle());
                            break;
                        }
                    }
                } else if (as.getType().equals("day")) {
                    if (formFieldsData.get(as.getId()) != null) {
                        if (isTable) {
                            as.setValue((String) formFieldsData.get(as.getId()));
                        } else {
                            valuesMap.put(as.getId(), (String) formFieldsData.get(as.getId()));
                        }
                    } else {
                        if (as.isO()) {
                            continue;
                        } else {
                            isValid = false;
                            showToast(R.string.please_select, as.getTitle());
                            break;
                        }
                    }
                } else if (as.getType().equals("multiple_selection")) {
                    List<String> dataList = (List<String>) formFieldsData.get(as.getId());
                    if (dataList != null && !dataList.isEmpty()) {
                        if (isTable) {
                            as.setValues(dataList);
                        } else {
                            // Multiple selections are sent as a JSON array, for example ["A","B"].
                            valuesMap.put(as.getId(), String.valueOf(new Gson().toJson(dataList)));
                        }
                    } else {
                        if (as.isO()) {
                            continue;
                        } else {
                            isValid = false;
                            showToast(R.string.please_select, as.getTitle());
                            break;
                        }
                    }
                } else if (as.getType().equals("boolean_type")) {
                    // The stored checkbox is never null for drawn fields, so a boolean always
                    // produces "true" or "false".
                    CheckBox checkBox = (CheckBox) formFieldsData.get(as.getId());
                    if (checkBox != null) {
                        if (isTable) {
                            as.setValue(String.valueOf(checkBox.isChecked()));
                        } else {
                            valuesMap.put(as.getId(), String.valueOf(checkBox.isChecked()));
                        }
                    } else {
                        if (as.isO()) {
                            continue;
                        } else {
                            isValid = false;
                            showToast(R.string.please_select, as.getTitle());
                            break;
                        }
                    }
                } else if (as.getType().equals("date_range")) {
                    FormDateRange dateRange = (FormDateRange) formFieldsData.get(as.getId());
                    if (dateRange != null) {
                        if (isTable) {
                            as.setRange(dateRange);
                        } else {
                            valuesMap.put(as.getId(), String.valueOf(new Gson().toJson(dateRange)));
                        }
                    } else {
                        if (as.isO()) {
                            continue;
                        } else {
                            isValid = false;
                            showToast(R.string.please_select, as.getTitle());
                            break;
                        }
                    }
                } else if (as.getType().equals("textarea")) {
                    FontEditTextView editText = (FontEditTextView) formFieldsData.get(as.getId());
                    if (editText != null) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                    if (editText != null && !editText.getText().toString().isEmpty()) {
                        if (isTable) {
                            as.setValue(editText.getText().toString());
                        } else {
                            valuesMap.put(as.getId(), editText.getText().toString());
                        }
                    } else {
                        if (as.isO()) {
                            continue;
                        } else {
                            isValid = false;
                            showToast(R.string.please_enter, as.getTitle());
                            break;
                        }
                    }
                } else if (as.getType().equals("rating")) {
                    if (formFieldsData.get(as.getId()) != null) {
                        if (isTable) {
                            as.setValue((String) formFieldsData.get(as.getId()));
                        } else {
                            valuesMap.put(as.getId(), (String) formFieldsData.get(as.getId()));
                        }
                    } else {
                        if (as.isO()) {
                            continue;
                        } else {
                            isValid = false;
                            showToast(R.string.please_select, as.getTitle());
                            break;
                        }
                    }
                } else if (as.getType().equals("employee") || as.getType().equals("emp_customer") || as.getType().equals("entity")) {
                    KeyValue object = (KeyValue) formFieldsData.get(as.getId());
                    if (object != null) {
                        // Table rows keep the whole KeyValue as JSON so setTableRowText can show
                        // its display text again. The main form sends only the key.
                        if (isTable) {
                            as.setValue(new Gson().toJson(object));
                        } else {
                            valuesMap.put(as.getId(), object.getKey());
                        }
                    } else {
                        if (as.isO()) {
                            continue;
                        } else {
                            isValid = false;
                            showToast(R.string.please_select, as.getTitle());
                            break;
                        }
                    }
                } else if (as.getType().equals("picture") || as.getType().equals("signature") || as.getType().equals("sound")) {
                    MulImageData imageData = (MulImageData) formFieldsData.get(as.getId());

                    if (imageData != null) {
                        // A media item that has only a local Uri is accepted. In table mode the
                        // data stays on the field, and in the main form nothing is added here.
                        // uploadS3Validate later decides whether it is ready.
                        if (imageData.getUri() != null) {
                            if (isTable) {
                                as.setMulImageData(imageData);
                            }
                        } else {
                            if (imageData.getUrl() != null) {
                                if (isTable) {
                                    as.setMulImageData(imageData);
                                } else {
                                    if (as.getType().equals("sound")) {
                                        // Recorded clips are sent as JSON of a Sound with the
                                        // fixed format "aac" and the remote URL. Pictures and
                                        // signatures are sent as JSON of their action type, URL
                                        // and geo data.
                                        Sound sound = new Sound("aac", imageData.getUrl());
                                        valuesMap.put(as.getId(), new Gson().toJson(sound));
                                    } else {
                                        MultiplePicture picture = new MultiplePicture(imageData.getActionType(), imageData.getUrl(), imageData.getGeo());
                                        valuesMap.put(as.getId(), new Gson().toJson(picture));
                                    }
                                }
                            } else if (!as.isO()) {
                                isValid = false;
                                showToast(R.string.please_select, as.getTitle());
                                break;
                            }
                        }
                    } else {
                        if (as.isO()) {
                            continue;
                        } else {
                            isValid = false;
                            showToast(R.string.please_select, as.getTitle());
                            break;
                        }
                    }
                } else if (as.getType().equals("geo")) {
                    GeoData geoData = (GeoData) formFieldsData.get(as.getId());
                    if (geoData != null) {
                        if (isTable) {
                            as.setGeoData(geoData);
                        } else {
                            valuesMap.put(as.getId(), new Gson().toJson(new GeoLatLng(geoData.getLat(), geoData.getLng())));
                        }
                    } else {
                        if (as.isO()) {
                            continue;
                        } else {
                            isValid = false;
                            showToast(R.string.please_select, as.getTitle());
                            break;
                        }
                    }
                } else if (as.getType().equals("pictures") || as.getType().equalsIgnoreCase("doc")) {
                    // Lists of photos or documents must be non-empty when required. Only table
                    // mode copies them here, and for the main form uploadS3Validate writes their
                    // JSON.
                    List<MulImageData> dataList = (List<MulImageData>) formFieldsData.get(as.getId());

                    if (dataList != null && !dataList.isEmpty()) {
                        if (isTable) {
                            as.setMulImageDataList(dataList);
                        }
                    } else {
                        if (as.isO()) {
                            continue;
                        } else {
                            isValid = false;
                            showToast(R.string.please_select, as.getTitle());
                            break;
                        }
                    }
                } else if (as.getType().equals("form") || (as.getType().equals("form_table") && !isTable)) {
                    LinkedHashMap<String, List<AddFormField>> tableValues = tableMapStore.get(as.getId());
                    if ((tableValues == null || tableValues.isEmpty()) && !as.isO()) {
                        isValid = false;
                        showToast(R.string.please_select, as.getTitle());
                        break;
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * Opens the rating chooser for a field. Setting the content view again on each open rebuilds
     * the stars and buttons, so listeners from an earlier field are not reused. Select commits the
     * highlighted option to the text and the map, or shows a toast when nothing is highlighted.
     */
    private void ratingDialog(final AddFormField field, final FontTextView rightText, final LinkedHashMap<String, Object> formFieldsData) {
        if (dialogRating != null && dialogRating.isShowing()) {
            return;
        }
        if (dialogRating == null) {
            dialogRating = new Dialog(context);
            dialogRating.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialogRating.setContentView(R.layout.dialog_rating);
        dialogRating.show();
        dialogRating.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        FontBoldTextView titleTV = (FontBoldTextView) dialogRating.findViewById(R.id.tv_header_title);
        FlowLayout layout = (FlowLayout) dialogRating.findViewById(R.id.ll_rating_view);
        FontTextView valTV = (FontTextView) dialogRating.findViewById(R.id.tv_title);

        titleTV.setText(field.getTitle());
        dialogRating.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRating.dismiss();
            }
        });

        // The stars start from the value already stored for the field, so reopening shows the
        // previous choice.
        ratingSelectView(field.getOptions(), layout, (String) formFieldsData.get(field.getId()), valTV);

        dialogRating.findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rating != null) {
                    rightText.setText(rating);
                    rightText.setTextColor(Color.BLACK);
                    formFieldsData.put(field.getId(), rating);
                    dialogRating.dismiss();
                } else {
                    String message = Utils.getLocaleValue(context, context.getResources().getString(R.string.pl_sl_rating));
                    GenericToast.getInstance(context).show(message, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Draws one star per option, in order. Every option up to and including the current rating is
     * filled and the rest are empty. For example, options 1 to 5 with rating "3" fill the first
     * three. A rating not found among the options fills all of them, and null fills none. A tap
     * redraws with that option as the rating and updates this.rating.
     */
    private void ratingSelectView(final List<String> list, final FlowLayout layout, String rating, final FontTextView textView) {
        layout.removeAllViews();
        this.rating = rating;
        boolean group = true;
        for (final String val : list) {
            View view = LayoutInflater.from(context).inflate(R.layout.rating_view, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_star);
            if (rating != null) {
                if (group) {
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.star_select));
                    if (rating.equals(val)) {
                        group = false;
                        textView.setText(val);
                    }
                } else {
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.star_unselect));
                }
            } else {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.star_unselect));
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ratingSelectView(list, layout, val, textView);
                }
            });
            layout.addView(view);
        }
    }

    /**
     * Appends the cell or cells for one field to a table row. Text-like types show their value, or
     * the title as a placeholder. Millis-based dates are formatted through getFormat. Media and
     * geo get a thumbnail tile with a tap action. Some branches attach a MulImageData to the field
     * so that later taps and uploads have one to work with.
     */
    private void setTableRowText(final AddFormField obj, LinearLayout ll, GradientDrawable gradient) {

        if (obj.getType().equals("text") || obj.getType().equals("mobile") || obj.getType().equals("number") ||
                obj.getType().equals("email") || obj.getType().equals("list") || obj.getType().equals("rating") ||
                obj.getType().equals("textarea") || obj.getType().equals("boolean_type") || obj.getType().equals("day")) {
            if (obj.getValue() != null) {
                getTextView(ll, gradient).setText(obj.getValue());
            } else {
                getTextView(ll, gradient).setText(obj.getTitle());
            }
        } else if (obj.getType().equals("date_time") || obj.getType().equals("date") || obj.getType().equals("time")) {
            if (obj.getValue() != null) {
                getTextView(ll, gradient).setText(getFormat(obj.getType()).format(new Date(Long.parseLong(obj.getValue()))));
            } else {
                getTextView(ll, gradient).setText(obj.getTitle());
            }
        } else if (obj.getType().equals("date_range")) {
            if (obj.getRange() != null) {
                getTextView(ll, gradient).setText(String.valueOf(obj.getRange().getStart() + " - " + obj.getRange().getEnd()));
            } else {
                getTextView(ll, gradient).setText(obj.getTitle());
            }
        } else if (obj.getType().equals("multiple_selection")) {
            if (obj.getValues() != null && !obj.getValues().isEmpty()) {
                getTextView(ll, gradient).setText(TextUtils.join(", ", obj.getValues()));
            } else {
                getTextView(ll, gradient).setText(obj.getTitle());
            }
        } else if (obj.getType().equals("employee") || obj.getType().equals("emp_customer") || obj.getType().equals("entity")) {
            if (obj.getValue() != null) {
                Gson gson = new Gson();
                KeyValue object = gson.fromJson(obj.getValue(), KeyValue.class);
                if (object != null) {
                    getTextView(ll, gradient).setText(object.getValue());
                } else {
                    getTextView(ll, gradient).setText(obj.getTitle());
                }
            } else {
                getTextView(ll, gradient).setText(obj.getTitle());
            }
        } else if (obj.getType().equals("picture") || obj.getType().equals("signature") || obj.getType().equals("sound") || obj.getType().equals("geo")) {

            // A thumbnail tile is drawn only when the field has a saved value or a MulImageData
            // with a local Uri. Otherwise the cell shows the title.
            if (obj.getValue() == null && (obj.getMulImageData() == null || obj.getMulImageData().getUri() == null)) {
                getTextView(ll, gradient).setText(obj.getTitle());
            } else {
                View layout = LayoutInflater.from(context).inflate(R.layout.form_table_image_item, null);
                LinearLayout container = (LinearLayout) layout.findViewById(R.id.ll_container);
                RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.rl_image);
                container.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT);
                container.setLayoutParams(params);
                container.setBackground(gradient);
                ImageView imageView = (ImageView) layout.findViewById(R.id.image_view);
                // A location cell loads the saved value as an image with a marker placeholder. It
                // is tinted dark when a map link (dUri) exists, and the tap below opens that link,
                // or light grey when there is none.
                if (obj.getType().equals("geo")) {
                    Picasso.with(context).load(obj.getValue()).fit().centerCrop().placeholder(context.getResources()
                            .getDrawable(R.drawable.location_marker)).into(imageView);
                    if (obj.getdUri() != null) {
                        imageView.setColorFilter(Color.BLACK);
                    } else {
                        imageView.setColorFilter(Color.LTGRAY);
                    }
                } else if (obj.getType().equals("sound")) {
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
                    // A saved clip is wrapped in a MulImageData once, so the tap handler below has
                    // an object to mark as AUDIO.
                    if (obj.getValue() != null && obj.getMulImageData() == null) {
                        obj.setMulImageData(new MulImageData(obj.getId(), obj.getType(), null, null, obj.getValue(), true, "AUDIO", 1));
                    }
                } else {
                    relativeLayout.setBackground(context.getResources().getDrawable(R.drawable.create_task_outer_box));
                    if (obj.getMulImageData() != null) {
                        if (obj.getMulImageData().getUri() != null) {
                            Picasso.with(context).load(obj.getMulImageData().getUri()).fit().centerCrop().placeholder(context.getResources()
                                    .getDrawable(R.drawable.ic_image_file)).into(imageView);
                        } else {
                            if (obj.getMulImageData().getUrl() != null) {
                                Picasso.with(context).load(obj.getMulImageData().getUrl()).fit().centerCrop().placeholder(context.getResources()
                                        .getDrawable(R.drawable.ic_image_file)).into(imageView);
                            }
                        }
                    } else if (obj.getValue() != null) {
                        obj.setMulImageData(new MulImageData(obj.getId(), obj.getType(), null, null, obj.getValue(), false, "IMAGE", 1));
                        Picasso.with(context).load(obj.getValue()).fit().centerCrop().placeholder(context.getResources()
                                .getDrawable(R.drawable.ic_image_file)).into(imageView);
                    }
                }

                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps open the map link for a location that has one, only mark the data
                        // as AUDIO for sound, and open the image viewer for everything else.
                        if (obj.getType().equals("geo") && obj.getdUri() != null) {
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getdUri()));
                            context.startActivity(mapIntent);
                        } else if (obj.getType().equals("sound")) {
                            obj.getMulImageData().setFileType("AUDIO");
                        } else {
                            showImageDialog(obj.getMulImageData());
                        }
                    }
                });

                ll.addView(layout, params);
            }
        } else if (obj.getType().equals("pictures")) {
            if (obj.getValue() == null && (obj.getMulImageDataList() == null || obj.getMulImageDataList().isEmpty())) {
                getTextView(ll, gradient).setText(obj.getTitle());
            } else {
                List<MulImageData> dataList = new ArrayList<>();
                if (obj.getMulImageDataList() != null && !obj.getMulImageDataList().isEmpty()) {
                    dataList.addAll(obj.getMulImageDataList());
                } else {
                    if (obj.getValue() != null) {
                        Gson gson = new Gson();
                        Type arrayType = new TypeToken<List<String>>() {
                        }.getType();
                        List<String> images = gson.fromJson(obj.getValue(), arrayType);
                        if (images != null) {
                            for (String image : images) {
                                dataList.add(new MulImageData(obj.getId(), obj.getType(), null, null, image, true, "IMAGE", 1));
                            }
                        }
                    }
                }
                obj.setMulImageDataList(dataList);
                LinearLayout imageLayout = new LinearLayout(context);
                imageLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT);
                imageLayout.setLayoutParams(params);
                imageLayout.setGravity(Gravity.CENTER);
                imageLayout.setBackground(gradient);
                if (!dataList.isEmpty()) {
                    for (final MulImageData data : dataList) {
                        View layout = LayoutInflater.from(context).inflate(R.layout.form_table_image_item, null);
                        ImageView imageView = (ImageView) layout.findViewById(R.id.image_view);
                        LinearLayout container = (LinearLayout) layout.findViewById(R.id.ll_container);
                        RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.rl_image);
                        relativeLayout.setBackground(context.getResources().getDrawable(R.drawable.create_task_outer_box));
                        container.setOrientation(LinearLayout.HORIZONTAL);
                        container.setGravity(Gravity.CENTER);
                        if (data.getUri() != null) {
                            Picasso.with(context).load(data.getUri()).fit().centerCrop().placeholder(context.getResources()
                                    .getDrawable(R.drawable.ic_image_file)).into(imageView);
                        } else {
                            if (data.getUrl() != null) {
                                Picasso.with(context).load(data.getUrl()).fit().centerCrop().placeholder(context.getResources()
                                        .getDrawable(R.drawable.ic_image_file)).into(imageView);
                            }
                        }
                        relativeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showImageDialog(data);
                            }
                        });
                        imageLayout.addView(layout);
                    }
                }
                ll.addView(imageLayout, params);
            }
        } else if (obj.getType().equalsIgnoreCase("doc")) {
            if (obj.getValue() == null && (obj.getMulImageDataList() == null || obj.getMulImageDataList().isEmpty())) {
                getTextView(ll, gradient).setText(obj.getTitle());
            } else {
                List<MulImageData> dataList = new ArrayList<>();
                if (obj.getMulImageDataList() != null && !obj.getMulImageDataList().isEmpty()) {
                    for (MulImageData data : obj.getMulImageDataList()) {
                        if (data.getPath() != null && new File(data.getPath()).exists()) {
                            data.setUri(FileProvider.getUriForFile(context, "com.eduwick.provider",
                                    new File(data.getPath())));
                            dataList.add(data);
                        }
                    }
                } else {
                    if (obj.getValue() != null) {
                        Gson gson = new Gson();
                        Type arrayType = new TypeToken<List<String>>() {
                        }.getType();
                        List<String> images = gson.fromJson(obj.getValue(), arrayType);
                        if (images != null) {
                            for (String image : images) {
                                dataList.add(new MulImageData(obj.getId(), obj.getType(), null, null, image, true, "PDF", 1));
                            }
                        }
                    }
                }
                obj.setMulImageDataList(dataList);
                LinearLayout imageLayout = new LinearLayout(context);
                imageLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT);
                imageLayout.setLayoutParams(params);
                imageLayout.setGravity(Gravity.CENTER);
                imageLayout.setBackground(gradient);

                if (!dataList.isEmpty()) {
                    for (final MulImageData data : dataList) {
                        View layout = LayoutInflater.from(context).inflate(R.layout.form_table_image_item, null);
                        ImageView imageView = (ImageView) layout.findViewById(R.id.image_view);
                        LinearLayout container = (LinearLayout) layout.findViewById(R.id.ll_container);
                        RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.rl_image);
                        relativeLayout.setBackground(context.getResources().getDrawable(R.drawable.create_task_outer_box));
                        container.setOrientation(LinearLayout.HORIZONTAL);
                        container.setGravity(Gravity.CENTER);
                        imageView.setImageResource(R.drawable.icon_doc_add);
                        imageLayout.addView(layout);
                    }
                }
                ll.addView(imageLayout, params);

            }
        }
    }

    /**
     * Keeps at most one selection dialog open by dismissing and discarding the previous one before
     * showing a new one for this field and map.
     */
    private void showFieldSelectDialog(AddFormField field, LinkedHashMap<String, Object> formFieldsData) {
        if (fieldSelectListDialog != null) {
            fieldSelectListDialog.dismiss();
            fieldSelectListDialog = null;
        }
        fieldSelectListDialog = new FieldSelectListDialog(context, instance, field, formFieldsData);
        fieldSelectListDialog.show();
    }

    /**
     * Same single-instance rule for the row editor. tableFieldId is the row key when editing an
     * existing row and null for a new one.
     */
    private void showFormTableDialog(List<AddFormField> formFields, AddFormField field, boolean update, String tableFieldId) {
        if (formTableDialog != null) {
            formTableDialog.dismiss();
            formTableDialog = null;
        }
        formTableDialog = new FormTableDialog(context, formFields, field, update, instance, tableFieldId);
        formTableDialog.show();
    }

    /**
     * Redraws the conditional area under a list field. When the field has conditions, only the
     * fields for the chosen option are drawn, and an option without an entry draws nothing.
     * Without conditions, the static subfields are drawn. Values from a branch shown earlier stay
     * in the map, but validation follows only the current option's branch.
     */
    private void showHideValues(String id, AddFormField field, LinearLayout linearLayout, boolean update,
                                LinkedHashMap<String, Object> formFieldsData, String tableFieldId) {
        linearLayout.removeAllViews();
        if (field.getConditions() != null && !field.getConditions().isEmpty()) {
            drawView(linearLayout, field.getConditions().get(id), update, formFieldsData, tableFieldId);
        } else if (field.getSubFields() != null && !field.getSubFields().isEmpty()) {
            drawView(linearLayout, field.getSubFields(), update, formFieldsData, tableFieldId);
        }
    }

    /**
     * Opens the full-screen viewer. A local Uri is passed as "path" whenever one exists, otherwise
     * a remote URL as "data". Null data does nothing. Data with neither still starts the viewer,
     * with no extras.
     */
    private void showImageDialog(MulImageData data) {
        if (data != null) {
            Intent intent = new Intent(context, ImageViewer.class);
            if (data.getUrl() != null && data.getUri() != null) {
                intent.putExtra("path", data.getUri().toString());
            } else {
                if (data.getUrl() != null && data.getUri() == null) {
                    intent.putExtra("data", data.getUrl());
                } else {
                    if (data.getUrl() == null && data.getUri() != null) {
                        intent.putExtra("path", data.getUri().toString());
                    }
                }
            }
            context.startActivity(intent);
        }
    }

    /**
     * Counterpart of dismissLoader. It starts the loader only for the two known activity types.
     */
    private void showLoader() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).genericLoaderStart();
        } else if (context instanceof AssetDetailActivity) {
            ((AssetDetailActivity) context).genericLoaderStart();
        }
    }

    /**
     * Hands a document to an external viewer through ACTION_VIEW. A local Uri is sent with its
     * MIME type (or application/pdf) and a read grant. A remote-only document is sent as a plain
     * URL. With no matching app, startActivity throws ActivityNotFoundException.
     */
    private void showPDF(MulImageData data) {
        if (data != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (data.getUrl() != null && data.getUri() != null) {
                intent.setDataAndType(Uri.parse(data.getUri().toString()), data.getMediaType() != null ? data.getMediaType() : "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                if (data.getUrl() != null && data.getUri() == null) {
                    intent.setData(Uri.parse(data.getUrl()));
                } else {
                    if (data.getUrl() == null && data.getUri() != null) {
                        intent.setDataAndType(Uri.parse(data.getUri().toString()), data.getMediaType() != null ? data.getMediaType() : "application/pdf");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
            }
            context.startActivity(intent);
        }
    }

    /**
     * Toast text is the localized message, a space, then the title. Calls without a title leave a
     * trailing space.
     */
    private void showToast(int res, String title) {
        GenericToast.getInstance(context).show(Utils.getLocaleValue(context, context.getResources().getString(res))
                + " " + title, Toast.LENGTH_SHORT);
    }

    /**
     * Shows a 12-hour time picker that starts at the given calendar, or the current time. The
     * result is stored as epoch millis in which only hour and minute come from the user.
     */
    private void timePickerForm(final FontTextView timeTextView, final String id, final Calendar calendar, final LinkedHashMap<String, Object> formFieldsData) {
        Calendar currentTime = Calendar.getInstance();
        Calendar tempCalendar = currentTime;
        if (calendar != null) {
            tempCalendar = calendar;
        }
        int hour = tempCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = tempCalendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                Calendar calendar = Calendar.getInstance();
                // The year, month and day are pinned to the same fixed values on every pick, so
                // stored times differ only in hour and minute. Seconds and milliseconds stay as
                // they were when getInstance() ran. For example, choosing 14:30 stores hour 14 and
                // minute 30 on that fixed day.
                calendar.set(1, 2, 5, i, i1);
                timeTextView.setText(Constants.timeFormat.format(calendar.getTime()));
                timeTextView.setTextColor(context.getResources().getColor(R.color.black));
                formFieldsData.put(id, calendar.getTimeInMillis());
            }
        }, hour, minute, false);
        timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timePickerDialog.setTitle("");
        timePickerDialog.show();
    }

    /**
     * Checks that every media field has finished uploading and writes its JSON into internalMap.
     * An item still holding a local Uri stops the check with false, with no toast and no loader
     * dismissal. uploadSuccess or uploadError are the callbacks that lead to a later pass. Missing
     * media fails only for fields whose isO() is false. In table mode items come from the field
     * objects, otherwise from the main map.
     */
    private boolean uploadS3Validate(List<AddFormField> formFields, boolean table,
                                     Map<String, String> internalMap) {
        boolean isValid = true;
        if (formFieldsData != null && !formFieldsData.isEmpty()) {
            for (AddFormField as : formFields) {
                if (as.getType().equals("picture") || as.getType().equals("picture_with_geo") ||
                        as.getType().equals("signature") || as.getType().equals("sound")) {

                    MulImageData imageData;
                    if (table) {
                        imageData = as.getMulImageData();
                    } else {
                        imageData = (MulImageData) formFieldsData.get(as.getId());
                    }

                    if (imageData != null) {
                        // Marking each item as table or main tells uploadSuccess which checks to
                        // repeat when that item's upload completes.
                        imageData.setTable(table);
                        if (imageData.getUri() != null) {
                            isValid = false;
                            return isValid;
                        } else {
                            if (imageData.getUrl() != null) {
                                if (as.getType().equals("sound")) {
                                    Sound sound = new Sound("aac", imageData.getUrl());
                                    internalMap.put(as.getId(), new Gson().toJson(sound));
                                } else {
                                    MultiplePicture picture = new MultiplePicture(
                                            imageData.getActionType(),
                                            imageData.getUrl(),
                                            imageData.getGeo());
                                    internalMap.put(as.getId(), new Gson().toJson(picture));
                                }
                                isValid = true;
                            } else {
                                if (as.isO()) {
                                    continue;
                                }
                                isValid = false;
                                dismissLoader();
                                showToast(R.string.please_select, as.getTitle());
                                break;
                            }
                        }
                    } else {
                        if (as.isO()) {
                            continue;
                        }
                        isValid = false;
                        dismissLoader();
                        showToast(R.string.please_select, as.getTitle());
                        break;
                    }
                } else if (as.getType().equals("pictures") || as.getType().equals("pictures_with_geo") || as.getType().equalsIgnoreCase("doc")) {
                    List<MulImageData> dataList;
                    if (table) {
                        dataList = as.getMulImageDataList();
                    } else {
                        dataList = (List<MulImageData>) formFieldsData.get(as.getId());
                    }

                    if (dataList != null && !dataList.isEmpty()) {
                        // Every item must have a URL before the list is written. For example,
                        // three items all with URLs give three MultiplePicture entries, the sizes
                        // match, and the JSON array is stored with a true result.
                        List<MultiplePicture> pictures = new ArrayList<>();
                        for (MulImageData obj : dataList) {
                            if (obj != null) {
                                obj.setTable(table);
                                if (obj.getUri() != null) {
                                    isValid = false;
                                    return isValid;
                                } else {
                                    if (obj.getUrl() != null) {
                                        if (obj.getUrl() != null) {
                                            pictures.add(new MultiplePicture(obj.getActionType(), obj.getUrl(), obj.getGeo()));
                                        }
                                        // set back to true below only once every item has a URL
                                        isValid = false;
                                    } else {
                                        if (as.isO()) {
                                            continue;
                                        }
                                        isValid = false;
                                        dismissLoader();
                                        showToast(R.string.please_select, as.getTitle());
                                        return isValid;
                                    }
                                }
                            } else {
                                if (as.isO()) {
                                    continue;
                                }
                                isValid = false;
                                dismissLoader();
                                showToast(R.string.please_select, as.getTitle());
                                break;
                            }
                        }
                        if (dataList.size() == pictures.size()) {
                            internalMap.put(as.getId(), new Gson().toJson(pictures));
                            isValid = true;
                        }
                    } else {
                        if (as.isO()) {
                            continue;
                        }
                        isValid = false;
                        dismissLoader();
                        showToast(R.string.please_select, as.getTitle());
                        break;
                    }
                } else if (as.getType().equals("list")) {
                    // A list field contributes nothing itself. When its chosen option has
                    // conditional fields, they are checked recursively with the same settings. A
                    // list with no value is passed over.
                    String value = (String) formFieldsData.get(as.getId());
                    if (value != null) {
                        isValid = true;
                        if (as.getConditions() != null && as.getConditions().get(value) != null) {
                            isValid = uploadS3Validate(as.getConditions().get(value), table, internalMap);
                            if (!isValid) {
                                break;
                            }
                        }
                    } else {
                        continue;
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * Checks and serializes every table at the top level of the form. Each row goes through
     * validateTableField2 into its own map, and the row maps of one table become a JSON array in
     * valuesMap. For example, two rows give [{"c":"x"},{"c":"y"}]. The first failing row ends the
     * method with false. No stored tables means true.
     */
    private boolean validateTableField() {
        boolean isValid = true;
        if (tableMapStore == null || tableMapStore.isEmpty() || formFields == null || formFields.isEmpty()) {
            return isValid;
        }

        for (AddFormField as : formFields) {
            if (isValid) {
                if (as.getType().equals("form") || as.getType().equals("form_table")) {
                    LinkedHashMap<String, List<AddFormField>> tableData = tableMapStore.get(as.getId());
                    List<Map<String, String>> dataList = new ArrayList<>();

                    if (tableData != null && !tableData.isEmpty()) {
                        for (Map.Entry<String, List<AddFormField>> entry : tableData.entrySet()) {
                            List<AddFormField> data = entry.getValue();
                            Map<String, String> internalMap = new HashMap<>();

                            isValid = validateTableField2(data, internalMap, as);

                            if (isValid) {
                                dataList.add(internalMap);
                            } else {
                                break;
                            }
                        }
                    }

                    if (!isValid) {
                        return isValid;
                    }

                    // A table with no rows adds nothing to valuesMap. Whether an empty table is
                    // acceptable was decided earlier in isValidateFields.
                    if (!dataList.isEmpty()) {
                        valuesMap.put(as.getId(), new Gson().toJson(dataList));
                    }
                }
            }
        }

        return isValid;
    }

    /**
     * Copies one row's cell values into internalMap. Empty cells are skipped here, since required
     * cells were checked when the row was saved through validateTable. Entity cells send their
     * display text. Chosen list options pull in their conditional cells recursively. Any media
     * cell runs the upload check over the whole row.
     */
    private boolean validateTableField2(List<AddFormField> formFields, Map<String, String> internalMap, AddFormField tableField) {
        boolean isValid = true;
        if (formFields != null && !formFields.isEmpty()) {
            for (AddFormField as : formFields) {
                if (as.getType().equals("list") || as.getType().equals("date") || as.getType().equals("date_time") ||
                        as.getType().equals("time") || as.getType().equals("day") || as.getType().equals("text") ||
                        as.getType().equals("mobile") || as.getType().equals("number") || as.getType().equals("email") ||
                        as.getType().equals("boolean_type") || as.getType().equals("textarea") || as.getType().equals("rating")) {

                    if (as.getValue() != null) {
                        internalMap.put(as.getId(), as.getValue());
                        if (as.getType().equals("list")) {
                            if (as.getConditions() != null && as.getConditions().get(as.getValue()) != null) {
                                isValid = validateTableField2(as.getConditions().get(as.getValue()), internalMap, tableField);
                                if (!isValid) {
                                    break;
                                }
                            }
                        }
                    }
                } else if (as.getType().equals("multiple_selection")) {
                    if (as.getValues() != null) {
                        internalMap.put(as.getId(), String.valueOf(new Gson().toJson(as.getValues())));
                    }
                } else if (as.getType().equals("date_range")) {
                    if (as.getRange() != null) {
                        internalMap.put(as.getId(), String.valueOf(new Gson().toJson(as.getRange())));
                    }
                } else if (as.getType().equals("employee") || as.getType().equals("emp_customer") || as.getType().equals("entity")) {
                    if (as.getValue() != null) {
                        Gson gson = new Gson();
                        KeyValue object = gson.fromJson(as.getValue(), KeyValue.class);
                        if (object != null) {
                            internalMap.put(as.getId(), object.getValue());
                        }
                    }
                } else if (as.getType().equals("geo")) {
                    if (as.getGeoData() != null) {
                        internalMap.put(as.getId(), new Gson().toJson(new GeoLatLng(as.getGeoData().getLat(), as.getGeoData().getLng())));
                    }
                } else if (as.getType().equals("picture") || as.getType().equals("signature") || as.getType().equals("sound") ||
                        as.getType().equals("pictures") || as.getType().equals("doc")) {
                    isValid = uploadS3Validate(formFields, true, internalMap);
                    if (!isValid) {
                        break;
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * This and the next two OnDateFilter methods are left empty. Only the four-argument
     * applyDateFilter does work in this helper.
     */
    @Override
    public void applyDateFilter(Calendar from, Calendar to, String from1, String to1, int type, KeyValue productTag) {

    }

    @Override
    public void applyDateFilter(Calendar from, Calendar to, String from1, String to1, String fromTime, String toTime,
                                boolean min, boolean max, int type, KeyValue productTag) {

    }

    @Override
    public void applyDateFilter(int filter) {

    }

    /**
     * Receives a chosen range for the date-range field id. Both ends are formatted with the shared
     * date format, shown as "start - end" in the registered view, and stored as a FormDateRange of
     * those two strings. The id must have been registered in bitView by drawView.
     */
    @Override
    public void applyDateFilter(Calendar from, Calendar to, final String id, final LinkedHashMap<String, Object> formFieldsData) {
        final TextView dateRangeTextView = ((FontTextView) bitView.get(id).findViewById(R.id.tv_date_range));
        String start = Constants.dateFormat.format(from.getTimeInMillis());
        String end = Constants.dateFormat.format(to.getTimeInMillis());
        dateRangeTextView.setText(String.valueOf(start + " - " + end));
        dateRangeTextView.setTextColor(Color.BLACK);
        formFieldsData.put(id, new FormDateRange(start, end));
    }

    /**
     * Receives a captured photo. The data gets its Uri, path and action type 2. A single picture
     * field replaces its stored value and shows the image in both views. Any other type appends to
     * a copy of the stored list and redraws the strip. Results go into the map carried on the
     * data, so row editors keep their own values.
     */
    @Override
    public void clickImage(MulImageData data, Uri uri) {
        uri = ImagePickHelper.comparesImage(uri, context);
        data.setUri(uri);
        // The path is read from ImagePickHelper right after comparesImage runs, so it belongs to
        // this capture.
        data.setPath(ImagePickHelper.getPaths());
        data.setActionType(2);

        View view = bitView.get(data.getId());
        if (data.getType().equals("picture")) {
            ImageView pictureImageView = (ImageView) view.findViewById(R.id.iv_picture);
            ImageView fakePictureIV = (ImageView) view.findViewById(R.id.iv_picture_fake);
            RelativeLayout middleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
            pictureImageView.setVisibility(View.VISIBLE);
            ((FontTextView) view.findViewById(R.id.tv_clear)).setVisibility(View.VISIBLE);
            fakePictureIV.setVisibility(View.VISIBLE);
            middleContainer.setVisibility(View.GONE);
            data.getFormFieldData().put(data.getId(), data);
            Picasso.with(context).load(uri).into(pictureImageView);
            Picasso.with(context).load(uri).into(fakePictureIV);
        } else {
            List<MulImageData> imageDataList = new ArrayList<>();
            if (data.getFormFieldData() != null && data.getFormFieldData().get(data.getId()) != null) {
                List<MulImageData> existingList = ((List<MulImageData>) data.getFormFieldData().get(data.getId()));
                if (existingList != null && !existingList.isEmpty()) {
                    imageDataList.addAll(existingList);
                }
            }
            imageDataList.add(data);
            data.getFormFieldData().put(data.getId(), imageDataList);

            RelativeLayout middleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
            LinearLayout refIamgeLayout = (LinearLayout) view.findViewById(R.id.ll_reff_image);
            ((FontTextView) view.findViewById(R.id.tv_clear)).setVisibility(View.VISIBLE);
            middleContainer.setVisibility(View.GONE);
            refIamgeLayout.setVisibility(View.VISIBLE);
            // The redraw uses the class-wide update flag, the mode of the most recent
            // formFieldsView call.
            buildImageContainer(imageDataList, update, data.getId(), data.getFormFieldData());
        }
    }

    @Override
    public void clickRemove() {

    }

    /**
     * No date limits are supplied, so both getters return null.
     */
    @Override
    public Calendar getFromDate() {
        return null;
    }

    @Override
    public Calendar getToDate() {
        return null;
    }

    /**
     * Entry point for the main form. It records the fields, mode, directory and result listener,
     * and starts with empty value and table maps, so anything from an earlier form is dropped. It
     * must run before validate() or uploadS3(), which read the state set here. Returns a vertical
     * container holding every drawn field.
     */
    public View formFieldsView(List<AddFormField> formFields, boolean update, String directory, OnFormFields onFormFields) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.removeAllViews();
        this.formFields = new ArrayList<>();
        this.formFields = formFields;
        this.update = update;
        this.directory = directory;
        this.onFormFields = onFormFields;
        this.formFieldsData = new LinkedHashMap<>();
        this.tableMapStore = new HashMap<>();
        drawView(linearLayout, this.formFields, update, formFieldsData, null);
        return linearLayout;
    }

    /**
     * Receives a picked document. Its Uri, file path, MIME type and action type 2 are set, it is
     * appended to a copy of the field's stored list, and the strip is redrawn. Any exception in
     * this block shows a toast. Changes made before the failing step stay as they are.
     */
    @Override
    public void getDocument(MulImageData data, Intent intent) {
        Uri uri = intent.getData();
        try {
            String path = FileManager.getFilePathFromURI(context, uri);

            data.setUri(uri);
            data.setPath(path);
            // getMimeType also stores the file extension on the data as a side effect.
            data.setMediaType(uri != null ? getMimeType(uri, data) : null);
            data.setActionType(2);

            View view = bitView.get(data.getId());

            List<MulImageData> imageDataList = new ArrayList<>();

            if (data.getFormFieldData() != null && data.getFormFieldData().get(data.getId()) != null) {
                List<MulImageData> existingList = ((List<MulImageData>) data.getFormFieldData().get(data.getId()));
                if (existingList != null && !existingList.isEmpty()) {
                    imageDataList.addAll(existingList);
                }
            }
            imageDataList.add(data);
            data.getFormFieldData().put(data.getId(), imageDataList);

            RelativeLayout middleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
            LinearLayout refIamgeLayout = (LinearLayout) view.findViewById(R.id.ll_reff_image);
            ((FontTextView) view.findViewById(R.id.tv_clear)).setVisibility(View.VISIBLE);

            middleContainer.setVisibility(View.GONE);
            refIamgeLayout.setVisibility(View.VISIBLE);

            buildDocContainer(imageDataList, update, data.getId(), data.getFormFieldData());
        } catch (Exception e) {
            GenericToast.getInstance(context).show("Some issue while reading file.. Please try again", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Receives the chosen person or entity. It updates the map and the view only when a view is
     * registered for fieldId. An unknown id is ignored silently.
     */
    @Override
    public void getEmployeeAndCustomer(KeyValue id, String fieldId, LinkedHashMap<String, Object> formFieldsData) {
        View v = bitView.get(fieldId);
        if (v != null) {
            TextView rightText = (FontTextView) v.findViewById(R.id.tv_right_text);
            formFieldsData.put(fieldId, id);
            rightText.setText(id.getValue());
            rightText.setTextColor(Color.BLACK);
        }
    }

    /**
     * Receives a picked location. The address goes into the title label (tv_location) and the
     * other label switches to the localized "change location" text. The GeoData is stored as the
     * field's value, and it later becomes a latitude/longitude JSON in validation.
     */
    @Override
    public void getLocation(String fieldId, GeoData geoData, LinkedHashMap<String, Object> formFieldsData) {
        View view = bitView.get(fieldId);
        TextView addressHintTV = (FontTextView) view.findViewById(R.id.tv_location);
        TextView addressTV = (FontTextView) view.findViewById(R.id.tv_address);
        addressHintTV.setText(geoData.getAddress());
        addressTV.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.change_location)));
        addressHintTV.setTextColor(Color.BLACK);
        formFieldsData.put(fieldId, geoData);
    }

    /**
     * Receives the chosen options of a multi-choice field. A copy is passed to buildData, so the
     * stored list is separate from the dialog's list. Remove icons are always shown, since this is
     * reached only from the edit-mode add button.
     */
    @Override
    public void getMulSelectedData(List<String> dataList, String id, LinkedHashMap<String, Object> formFieldsData) {
        View view = bitView.get(id);
        FlowLayout dataLayout = (FlowLayout) view.findViewById(R.id.ll_add_data);
        List<String> suggestionList = new ArrayList<>();
        suggestionList.addAll(dataList);
        buildData(suggestionList, dataLayout, true, id, formFieldsData);
    }

    /**
     * Receives a captured signature. The same MulImageData that imageSoundSignature took from the
     * map gets the Uri and is stored again, and the signature views replace the prompt.
     */
    @Override
    public void getSignature(MulImageData data, Uri uri) {
        data.setUri(uri);
        View view = bitView.get(data.getId());
        ImageView pictureImageView = (ImageView) view.findViewById(R.id.iv_sign);
        ImageView fakePictureIV = (ImageView) view.findViewById(R.id.iv_sign_fake);
        pictureImageView.setVisibility(View.VISIBLE);
        fakePictureIV.setVisibility(View.VISIBLE);
        view.findViewById(R.id.tv_clear).setVisibility(View.VISIBLE);
        view.findViewById(R.id.rl_middle_container).setVisibility(View.GONE);
        data.getFormFieldData().put(data.getId(), data);
        Picasso.with(context).load(uri).fit().centerCrop().into(pictureImageView);
        Picasso.with(context).load(uri).into(fakePictureIV);
    }

    /**
     * Receives a recorded clip through the "filePath" extra. With a path, the data gets a file
     * Uri, is marked not yet successful, is stored in the map, and the path is added to
     * LocalePreferences. The icon switches to play in every case.
     */
    @Override
    public void getSound(MulImageData data, Intent intent) {
        String path = intent.getStringExtra("filePath");
        if (path != null) {
            data.setUri(Uri.fromFile(new File(path)));
            data.setSuccess(false);
            data.getFormFieldData().put(data.getId(), data);
            LocalePreferences preferences = new LocalePreferences(context);
            preferences.addLocalURI(path);
        }
        ImageView imageView = (ImageView) bitView.get(data.getId()).findViewById(R.id.iv_record);
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
    }

    /**
     * Returns the live map, not a copy. Later validation passes change what callers already hold.
     */
    public HashMap<String, String> getValuesMap() {
        return valuesMap;
    }

    /**
     * Called when a media upload fails. It closes the loader, replaces any earlier retry dialog
     * and asks again. Retry only shows the loader again, and only for data still holding a local
     * Uri. It starts no upload itself.
     */
    @Override
    public void uploadError(final MulImageData data) {
        dismissLoader();

        if (newFragment != null) {
            newFragment.dismiss();
            newFragment = null;
        }

        ConfirmDialogCallBack confirmDialogCallBack = new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                if (data != null && data.getUri() != null) {
                    showLoader();
                }
            }

            @Override
            public void onNo() {
            }
        };
        String message = Utils.getLocaleValue(context, context.getResources().getString(R.string.uploading_failed));
        String subMessage = Utils.getLocaleValue(context, context.getResources().getString(R.string.uploading_again));
        String positive = Utils.getLocaleValue(context, context.getResources().getString(R.string.retry));
        newFragment = ConfirmDialog.newInstance(confirmDialogCallBack, message, subMessage, positive);
        newFragment.show(context.getSupportFragmentManager(), Utils.getLocaleValue(context, context.getResources().getString(R.string.confirm)));
    }

    /**
     * Submission step after validation. It shows the loader, checks and serializes media, then
     * tables, and only then notifies the listener. valuesMap is cleared only by validate(), so
     * calling validate() first gives a fresh map for this method to extend. A false result from a
     * pending upload leaves the loader showing.
     */
    public void uploadS3() {
        showLoader();
        if (uploadS3Validate(formFields, false, valuesMap)) {
            if (validateTableField()) {
                onFormFields.getFormFields();
            }
        }
    }

    /**
     * Called when one media upload finishes. An item from a table row repeats only the table
     * check. A main-form item repeats the full media check and then the table check. The listener
     * is notified once everything passes. Null data is ignored.
     */
    @Override
    public void uploadSuccess(MulImageData data) {
        if (data != null) {
            if (data.isTable()) {
                if (validateTableField()) {
                    onFormFields.getFormFields();
                }
            } else {
                if (uploadS3Validate(formFields, false, valuesMap)) {
                    if (validateTableField()) {
                        onFormFields.getFormFields();
                    }
                }
            }
        }
    }

    // ============================================ Validate ===============================================

    public boolean validate() {
        // The map is cleared on every call, so values from an earlier failed attempt never leak
        // into this one. With no drawn fields, the result is true without any checks.
        valuesMap.clear();
        boolean isValid = true;
        if (formFieldsData != null && !formFieldsData.isEmpty()) {
            isValid = isValidateFields(formFields, formFieldsData, false);
        }
        return isValid;
    }

    /**
     * Saves the open row editor into a table. In read-only mode it returns true without writing.
     * Otherwise the editor's values are validated in table mode, which writes them onto the field
     * objects. The list is then stored under key level: an existing key replaces that row in
     * place, and a new key appends a row. For example, rows {u1, u2} saved with u1 keep two rows,
     * and with a new key become three.
     */
    public boolean validateTable(List<AddFormField> fields, String level, String tableFieldsId, boolean isUpdate) {
        boolean isValid = true;
        if (!isUpdate) {
            return isValid;
        }
        if (tableFieldsData != null && !tableFieldsData.isEmpty()) {
            List<AddFormField> formFields = new ArrayList<>();
            formFields.addAll(fields);
            isValid = isValidateFields(formFields, tableFieldsData, true);

            // A null table id only validates. Nothing is stored or redrawn.
            if (isValid && tableFieldsId != null) {
                LinkedHashMap<String, List<AddFormField>> map = null;
                if (tableMapStore != null && !tableMapStore.isEmpty()) {
                    map = tableMapStore.get(tableFieldsId);
                    if (map == null || map.isEmpty()) {
                        map = new LinkedHashMap<>();
                    }
                    map.put(level, fields);
                } else {
                    map = new LinkedHashMap<>();
                    map.put(level, fields);
                }

                tableMapStore.put(tableFieldsId, map);

                View view = bitView.get(tableFieldsId);
                LinearLayout body = (LinearLayout) view.findViewById(R.id.ll_sub_body);
                ImageView addIV = (ImageView) view.findViewById(R.id.iv_add);

                // The table descriptor is looked up among top-level fields only. When it is not
                // found, buildReportBody receives null and hides the add icon.
                AddFormField field = getType(tableFieldsId);
                buildReportBody(body, tableMapStore.get(tableFieldsId), field, addIV);
            }
        }

        return isValid;
    }

    /**
     * Draws a table-row editor into a new tableFieldsData, with the given id passed down as the
     * table field id. It also overwrites the class-wide update flag, which later image and
     * document callbacks use for their redraws.
     */
    public View formFieldsView(List<AddFormField> formFields, boolean update, String id) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.removeAllViews();
        this.update = update;
        this.tableFieldsData = new LinkedHashMap<>();
        drawView(linearLayout, formFields, update, tableFieldsData, id);
        return linearLayout;
    }

    /* ****************** Classes  ****************** */

    private class GeoTagRemoveListener implements View.OnClickListener {
        /**
         * The state one chip's remove button needs: the shared value list, the chip's text, the
         * flow layout, the mode, the field id and the map. With these, the click can remove the
         * text and redraw without looking anything up.
         */
        private List<String> dataList;
        private String item;
        private FlowLayout layout;
        private boolean update;
        private String id;
        private LinkedHashMap<String, Object> formFieldsData;
        private FormFieldsHelper helper;

        public GeoTagRemoveListener(FormFieldsHelper helper, List<String> dataList, String item, FlowLayout layout, boolean update, String id, LinkedHashMap<String, Object> formFieldsData) {
            super();
            this.dataList = dataList;
            this.item = item;
            this.layout = layout;
            this.update = update;
            this.id = id;
            this.formFieldsData = formFieldsData;
            this.helper = helper;
        }

        @Override
        public void onClick(View v) {
            // List.remove(Object) drops only the first equal entry. For example, ["A","A","B"]
            // becomes ["A","B"], so duplicate selections disappear one tap at a time. The
            // shortened list is then redrawn and stored again.
            dataList.remove(item);
            helper.buildData(dataList, layout, update, id, formFieldsData);
        }
    }
}
