/*
 * Lets the user add, view or update a document attached to an entity, where actionType picks the
 * kind of entity and docId, when non-empty, names an existing document. onCreate asks for the
 * document types; onResponse fills the type spinner and, for an existing document, asks for that
 * document so autoFillData can fill the form. Pictures come back from the host activity's photo
 * picker through clickImage, take an optional caption, are kept in docImages and drawn by
 * buildDocImageContainer. The done button runs validate and then saveData, which uploads pictures
 * that still hold only a local uri; uploadSuccess repeats the check and sends the upload or update
 * request once every picture has a remote url, and a successful reply sets REFRESH_DATA and closes
 * the dialog.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnDate;
import com.cyrobex.track.api.listeners.OnImageUpload;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.model.DocFile;
import com.cyrobex.track.model.DocTypeSearch;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.request.DocRequest;
import com.cyrobex.track.response.DocGetResponse;
import com.cyrobex.track.response.DocTypeSearchResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as its own date, photo, image-upload, API and spinner listener, so every asynchronous
 * result for this form comes back to methods of this object.
 */
public class AddDocumentDialog extends GenericDialog implements View.OnClickListener,
        OnDate, APICallBack, OnAddPhoto, OnImageUpload, AdapterView.OnItemSelectedListener {
    /**
     * Cast from the constructor's context, so the dialog must be built with a FragmentActivity; it
     * also hosts the image viewer and the retry ConfirmDialog.
     */
    private FragmentActivity baseActivity;
    private TrackApplication application;
    private TextView header_title;
    private ProgressBar pb_loader;
    private ImageView iv_done;
    /**
     * A non-empty docId switches the dialog to an existing document: update title, fetch through
     * process(2), and save through process(3). actionType chooses the endpoint family in getUrl
     * and is sent with the type search.
     */
    private String docId, actionType, entity_id;
    private FontEditTextView et_title, et_comment;
    private Spinner spn_type;
    private FontTextView tv_expiry_date;
    /**
     * Null until a date is picked or loaded; validate demands it only when the selected type
     * expires.
     */
    private Calendar expCalendar;
    /**
     * Created once and reused, with its content view set again on each showing.
     */
    private Dialog imageTitleDialog;
    private LinearLayout ll_add_doc, ll_doc_images, ll_exp_date;
    private RelativeLayout rl_expiry_date;
    /**
     * Keyed by random UUIDs, so iteration order, and with it thumbnail order, is that of the
     * HashMap. An entry with a non-null uri is a local picture not yet uploaded; one with only a
     * url is already on the server.
     */
    private Map<String, MulImageData> docImages = new HashMap<>();
    /**
     * Built by saveData and read again by uploadSuccess once the last upload finishes; it stays
     * null until the first save attempt.
     */
    private DocRequest docRequest;
    private ImageView iv_arrow;
    /**
     * The current upload-retry dialog, which uploadError closes before it opens a new one.
     */
    private ConfirmDialog newFragment;
    private ScrollView sv_root;
    /**
     * Passed as the callback to every API and picker call; onResponse sets it to null after a
     * successful save.
     */
    private AddDocumentDialog instance = this;
    /**
     * Index 0 holds a placeholder entry, so a spinner position is also an index into this list.
     * The list stays null until the type search succeeds.
     */
    private List<DocTypeSearch> typeList;

    /**
     * Only Boolean.TRUE allows editing of an existing document and shows the delete buttons on
     * thumbnails; null counts as false.
     */
    private Boolean update;

    /**
     * Window features are requested here because Android requires requestFeature before
     * setContentView, which runs later in onCreate.
     */
    public AddDocumentDialog(@NonNull Context context, String docId, String actionType, String entity_id, Boolean update) {
        super(context);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        this.baseActivity = (FragmentActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.docId = docId;
        this.actionType = actionType;
        this.entity_id = entity_id;
        this.update = update;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is chosen from docId before any network reply; autoFillData may replace it for
        // a read-only view.
        this.setContentView(R.layout.dialog_vendor_document);

        View header_layout = findViewById(R.id.header_layout);
        ImageView iv_home = findViewById(R.id.btnHome);
        iv_home.setColorFilter(android.graphics.Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);

        header_title = findViewById(R.id.title);
        if (Utils.isNotEmpty(docId)) {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_document)));
        } else {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_document)));
        }
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);

        findViewById(R.id.header_home_logo).setOnClickListener(this);

        iv_done = findViewById(R.id.iv_done);
        iv_done.setColorFilter(android.graphics.Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setOnClickListener(this);

        et_title = findViewById(R.id.et_title);
        spn_type = findViewById(R.id.spn_type);
        rl_expiry_date = findViewById(R.id.rl_expiry_date);
        rl_expiry_date.setOnClickListener(this);
        tv_expiry_date = findViewById(R.id.tv_expiry_date);
        iv_arrow = findViewById(R.id.iv_arrow);
        RelativeLayout rl_comment_box = findViewById(R.id.rl_comment_box);
        et_comment = findViewById(R.id.et_comment);
        RelativeLayout rl_document_box = findViewById(R.id.rl_document_box);
        ll_add_doc = findViewById(R.id.ll_add_doc);
        ll_add_doc.setOnClickListener(this);
        ImageView iv_add_icon = findViewById(R.id.iv_add_icon);
        FontTextView tv_add_photo = findViewById(R.id.tv_add_photo);
        ll_doc_images = findViewById(R.id.ll_doc_images);
        sv_root = findViewById(R.id.sv_root);
        pb_loader = findViewById(R.id.pb_loader);
        ll_exp_date = findViewById(R.id.ll_exp_date);

        // Themes accents with the header background colour when the configuration enables it,
        // otherwise with the slider colour; the two branches style the same views.
        if (application.getConfig().getUi().isBg()) {
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_expiry_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_comment_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_document_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_arrow.setColorFilter(android.graphics.Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_add_photo.setTextColor(android.graphics.Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_add_icon.setColorFilter(android.graphics.Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_expiry_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_comment_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_document_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_arrow.setColorFilter(android.graphics.Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_add_photo.setTextColor(android.graphics.Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_add_icon.setColorFilter(android.graphics.Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // 0: document type search, 1: upload, 2: get, 3: update
        process(0);
        // The spinner has no adapter until the type search returns. autoFillData removes this
        // listener before it selects the loaded type, so for an existing document the expiry row
        // is set from the response.
        spn_type.setOnItemSelectedListener(this);
    }


    /**
     * Signature, sound, document and location results are ignored; of the picker callbacks only
     * clickImage acts.
     */
    @Override
    public void getSignature(MulImageData data, Uri uri) {
    }

    @Override
    public void getSound(MulImageData data, Intent uri) {
    }

    @Override
    public void getDocument(MulImageData data, Intent uri) {

    }

    /**
     * Gives the picture a fresh random id even when an object is passed in, so it is stored under
     * a new key in docImages and not over an earlier entry.
     */
    @Override
    public void clickImage(MulImageData data, Uri uri) {
        if (data == null) {
            data = new MulImageData(UUID.randomUUID().toString());
        } else {
            data.setId(UUID.randomUUID().toString());
        }
        imageTitleDialog(data, uri);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void getLocation(String locality, GeoData data, LinkedHashMap<String, Object> address) {
    }

    @Override
    public void clickRemove() {

    }


    /**
     * Opens the viewer on a local picture using the "path" extra; showURIImageDialog uses the
     * "data" extra for remote urls.
     */
    private void showImageDialog(String mPath) {
        Intent intent = new Intent(baseActivity, ImageViewer.class);
        intent.putExtra("path", mPath);
        baseActivity.startActivity(intent);
    }

    /**
     * Asks for a caption before the picture joins the form. A second pick that arrives while this
     * dialog is already showing is dropped.
     */
    private void imageTitleDialog(MulImageData data, Uri uri) {
        if (imageTitleDialog != null && imageTitleDialog.isShowing())
            return;
        if (imageTitleDialog == null) {
            imageTitleDialog = new Dialog(baseActivity);
            imageTitleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // The content is inflated again on each showing, so the listeners below capture the
        // current data and uri and not those of an earlier pick.
        imageTitleDialog.setContentView(R.layout.dialog_form_list_data);

        imageTitleDialog.show();
        imageTitleDialog.setCanceledOnTouchOutside(false);

        FontBoldTextView tv_add_list_heading = imageTitleDialog.findViewById(R.id.tv_add_list_heading);
        tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.label_op)));

        LinearLayout ll_cancel = imageTitleDialog.findViewById(R.id.ll_cancel);
        LinearLayout ll_add = imageTitleDialog.findViewById(R.id.ll_add);

        FontTextView tv_cancel = imageTitleDialog.findViewById(R.id.tv_cancel);
        FontTextView tv_add = imageTitleDialog.findViewById(R.id.tv_add);

        final FontEditTextView et_list_data = imageTitleDialog.findViewById(R.id.et_list_data);
        View view_divider = imageTitleDialog.findViewById(R.id.view_divider);

        String bgColor;
        if (application.getConfig().getUi().isBg()) {
            bgColor = application.getConfig().getUi().getColors().getHeader().getBg();
            et_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            bgColor = application.getConfig().getUi().getColors().getHeader().getSlider();
            ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // Button text turns white on a dark accent and black otherwise, to keep contrast.
        if (bgColor != null && Utils.isColorDark(Color.parseColor(bgColor))) {
            tv_cancel.setTextColor(Color.WHITE);
            tv_add.setTextColor(Color.WHITE);
        } else {
            tv_cancel.setTextColor(Color.BLACK);
            tv_add.setTextColor(Color.BLACK);
        }

        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageTitleDialog.dismiss();
            }
        });

        ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caption is optional and is stored as the picture's status. The empty check
                // runs on untrimmed text, so a caption of only spaces is stored trimmed to an
                // empty string.
                if (!et_list_data.getText().toString().isEmpty()) {
                    data.setStatus(et_list_data.getText().toString().trim());
                }
                // The stored uri and path come from ImagePickHelper and not from the raw picked
                // uri. A non-null uri marks the picture as pending upload for isUploadImage.
                Uri mUri = ImagePickHelper.comparesImage(uri, baseActivity);
                data.setUri(mUri);
                data.setPath(ImagePickHelper.getPaths());
                data.setFileType("IMAGE");
                docImages.put(data.getId(), data);
                buildDocImageContainer();
                imageTitleDialog.dismiss();
            }
        });
    }

    /**
     * Redraws every thumbnail from docImages after any add, delete or load, so the row always
     * matches the map.
     */
    private void buildDocImageContainer() {
        ll_doc_images.removeAllViews();

        if (!docImages.isEmpty()) {
            // Loops over a copy so that a change to docImages cannot disturb this pass.
            Map<String, MulImageData> hmCopy = new HashMap<>();
            hmCopy.putAll(docImages);
            for (Map.Entry<String, MulImageData> entry : hmCopy.entrySet()) {
                final MulImageData image = entry.getValue();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 20-pixel right margin spaces the thumbnails in the row.
                layoutParams.setMargins(0, 0, 20, 0);
                View root = LayoutInflater.from(baseActivity).inflate(R.layout.item_upload, null);
                ImageView iv_delete = root.findViewById(R.id.iv_delete);
                ProgressBar progressbar = root.findViewById(R.id.progressbar);
                ImageView iv_uploaded_file = root.findViewById(R.id.iv_uploaded_file);
                RelativeLayout rl_upload_image = root.findViewById(R.id.rl_upload_image);
                RelativeLayout rl_image_title = root.findViewById(R.id.rl_image_title);
                FontTextView tv_image_title = root.findViewById(R.id.tv_image_title);

                if (application.getConfig().getUi().isBg()) {
                    rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    rl_image_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    rl_image_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }
                if (Utils.isNotEmpty(image.getStatus())) {
                    rl_image_title.setVisibility(View.VISIBLE);
                    tv_image_title.setText(image.getStatus());
                } else {
                    rl_image_title.setVisibility(View.GONE);
                }

                iv_delete.setColorFilter(android.graphics.Color.parseColor("#FF0000"));

                // The local uri wins for the thumbnail and the remote url is the fallback; with
                // neither set, the image view stays empty.
                if (image.getUri() != null)
                    Picasso.with(baseActivity).load(image.getUri()).into(iv_uploaded_file);
                else if (image.getUrl() != null)
                    Picasso.with(baseActivity).load(image.getUrl()).into(iv_uploaded_file);

                iv_uploaded_file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer checks the remote url first, the reverse of the thumbnail
                        // order, and each source goes through its own extra.
                        if (image.getUrl() != null) {
                            showURIImageDialog(image.getUrl());
                        } else if (image.getUri() != null) {
                            showImageDialog(String.valueOf(image.getUri()));
                        }
                    }
                });

                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the picture by its id and redraws the row; an upload already
                        // started for it is not cancelled here.
                        docImages.remove(image.getId());
                        buildDocImageContainer();
                    }
                });

                // Delete is hidden unless update is TRUE, whether the document is new or existing.
                if (update == null || !update) {
                    iv_delete.setVisibility(View.GONE);
                }

                ll_doc_images.addView(root, layoutParams);
            }
        }
    }

    private void showURIImageDialog(String path) {
        Intent intent = new Intent(baseActivity, ImageViewer.class);
        intent.putExtra("data", path);
        baseActivity.startActivity(intent);
    }

    /**
     * Called by the date picker opened from rl_expiry_date. A null calendar clears expCalendar,
     * but the label text is only changed for a real date.
     */
    @Override
    public void getDate(Calendar cal, String from) {
        this.expCalendar = cal;
        if (cal != null) {
            tv_expiry_date.setText(Constants.dateFormat.format(cal.getTimeInMillis()));
            tv_expiry_date.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_home_logo:
                dismiss();
                break;
            case R.id.iv_done:
                validate();
                break;
            case R.id.rl_expiry_date:
                // The current expCalendar, if set, is passed to the picker along with this dialog,
                // which receives the result in getDate.
                Utils.getDatePicker(expCalendar, baseActivity, instance, false, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_date)), null);
                break;
            case R.id.ll_add_doc:
                // Both hosts open the photo picker; under any other activity this click does nothing.
                if (baseActivity instanceof BaseActivity) {
                    ((BaseActivity) baseActivity).showAddPhotoDialog(false, true, instance);
                } else if (baseActivity instanceof AssetDetailActivity) {
                    ((AssetDetailActivity) baseActivity).showAddPhotoDialog(false, true, instance);
                }
                break;
        }
    }

    /**
     * The done button is disabled first so repeated taps cannot start two saves; each failed check
     * turns it back on. It stays off after a passing check until onResponse, or until the user
     * declines a retry in uploadError.
     */
    private void validate() {
        iv_done.setEnabled(false);
        // Position 0 is the placeholder, and a null typeList means the type search has not
        // succeeded yet, so neither can be saved.
        if (spn_type.getSelectedItemPosition() == 0 || typeList == null) {
            iv_done.setEnabled(true);
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_document_type)), Toast.LENGTH_SHORT);
            return;
        }
        if (et_title.getText().toString().trim().isEmpty()) {
            iv_done.setEnabled(true);
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_title_empty)), Toast.LENGTH_SHORT);
            return;
        }
        // Checks run in this order: type, title, then expiry date (only for expiring types), then
        // at least one picture, which both branches require.
        if (typeList.get(spn_type.getSelectedItemPosition()).isExpire()) {
            if (expCalendar == null) {
                iv_done.setEnabled(true);
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.document_expiry_date)), Toast.LENGTH_SHORT);
                return;
            }
            if (docImages == null || docImages.isEmpty()) {
                iv_done.setEnabled(true);
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_doc_images)), Toast.LENGTH_SHORT);
                return;
            }
        } else {
            if (docImages == null || docImages.isEmpty()) {
                iv_done.setEnabled(true);
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_doc_images)), Toast.LENGTH_SHORT);
                return;
            }
        }
        saveData();
    }

    /**
     * Rebuilds the request each time from the current form, so a retried save picks up any edits.
     */
    private void saveData() {
        showLoader();
        docRequest = new DocRequest();
        docRequest.setEntityId(entity_id);
        docRequest.setDid(typeList.get(spn_type.getSelectedItemPosition()).getKey());
        docRequest.setTitle(et_title.getText().toString().trim());
        // The expiry is sent as epoch milliseconds and only for an expiring type. A date picked
        // under an expiring type is dropped if the user then switches to a type that does not
        // expire.
        if (expCalendar != null && typeList.get(spn_type.getSelectedItemPosition()).isExpire()) {
            docRequest.setExpire(String.valueOf(expCalendar.getTimeInMillis()));
        }
        if (!et_comment.getText().toString().trim().isEmpty()) {
            docRequest.setComment(et_comment.getText().toString().trim());
        }

        List<DocFile> docList = isUploadImage();
        // A shorter list means some image still holds only a local uri. Those are uploaded and the
        // send is left to uploadSuccess, which repeats this check.
        if (docList == null || docList.isEmpty() || (docList.size() != docImages.size())) {
            // Every local picture is uploaded at once, and each finished upload calls
            // uploadSuccess or uploadError on its own.
            for (MulImageData image : docImages.values()) {
                if (image != null && image.getUri() != null) {
                    ImagePickHelper.uploadImageTos3(baseActivity, instance, image, "document");
                }
            }
            return;
        } else if (docList.size() == docImages.size()) {
            docRequest.setDocs(docList);
        }

        // A non-empty docId sends an update (3), otherwise a new upload (1).
        if (Utils.isNotEmpty(docId)) {
            process(3);
        }else{
            process(1);
        }
    }

    /**
     * Collects the DocFile list of remote pictures, but returns as soon as it meets a picture with
     * a local uri, so a list shorter than docImages means uploads are pending. For example, with
     * three pictures of which one is local, the result holds at most two entries, whatever the map
     * order. Null entries are skipped and so also shorten the list.
     */
    private List<DocFile> isUploadImage() {
        List<DocFile> docList = new ArrayList<>();
        for (Map.Entry<String, MulImageData> entry : docImages.entrySet()) {
            final MulImageData image = entry.getValue();
            if (image == null) {
                continue;
            } else if (image.getUri() != null) {
                return docList;
            } else if (image.getUrl() != null && image.getUrl() != null) {
                if(Utils.isNotEmpty(docId)) {
                    // For an existing document each file also carries the picture's action type,
                    // which is 1 for files loaded by autoFillData and 0 after uploadSuccess.
                    docList.add(new DocFile(image.getStatus(), image.getUrl(), String.valueOf(image.getActionType())));
                }else{
                    docList.add(new DocFile(image.getStatus(), image.getUrl()));
                }
            }

            if (docList.size() == docImages.size()) {
                break;
            }
        }
        return docList;
    }

    @Override
    public Object getEntity(int type) {
        return null;
    }

    /**
     * Dispatches the four requests, passing the type as the request code so onResponse can tell
     * the replies apart. Types 0 and 2 show the inline loader; 1 and 3 rely on the host loader
     * started in saveData.
     */
    @Override
    public void process(int type) {
        switch (type) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().documentTypeSearch(instance, application.getCurrentUser(), actionType, type);
                break;
            case 1:
                // Cleared before sending and set again only by a successful reply in onResponse,
                // so the host sees the flag only after a confirmed save.
                com.cyrobex.track.commons.Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().docUpload(instance, docRequest, application.getCurrentUser(), getUrl(type), type);
                break;
            case 2:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getDocument(instance, application.getCurrentUser(), getUrl(type), docId, type);
                break;
            case 3:
                com.cyrobex.track.commons.Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().docUpdate(instance, docRequest, application.getCurrentUser(), getUrl(type), docId, type);
                break;
        }
    }

    /**
     * Closes the host loader and any older retry dialog, then asks whether to retry. Yes
     * re-uploads only this picture; No re-enables the done button. Uploads of other pictures go on
     * independently.
     */
    @Override
    public void uploadError(final MulImageData imageData) {
        dismissLoader();
        if (newFragment != null) {
            newFragment.dismiss();
            newFragment = null;
        }

        ConfirmDialogCallBack confirmDialogCallBack = new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                if (imageData != null && imageData.getUri() != null) {
                    showLoader();
                    ImagePickHelper.uploadImageTos3(baseActivity, instance, imageData, "document");
                }
            }

            @Override
            public void onNo() {
                iv_done.setEnabled(true);
            }
        };
        newFragment = ConfirmDialog.newInstance(confirmDialogCallBack, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_failed)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_again)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.retry)));
        newFragment.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
    }

    /**
     * Runs once for each finished upload, and only the call that finds every picture remote sends
     * the request. For example, with two local pictures, the first success yields a shorter list
     * and does nothing; the second yields a full list and calls process.
     */
    @Override
    public void uploadSuccess(final MulImageData imageData) {
        imageData.setActionType(0);

        List<DocFile> docList = isUploadImage();
        if (docList.size() == docImages.size()) {
            // With no save started there is no request to fill, so the result is kept only in
            // docImages.
            if (docRequest == null) {
                return;
            }
            docRequest.setDocs(docList);
            if(Utils.isNotEmpty(docId)) {
                process(3);
            }else{
                process(1);
            }
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int type) {
        // Every reply, good or bad, clears all loaders and re-enables the done button before it is
        // handled.
        Utils.hideProgress(baseActivity);
        pb_loader.setVisibility(View.GONE);
        dismissLoader();
        iv_done.setEnabled(true);
        switch (type) {
            case 0:
                if (Utils.handleResponse(instance, error, response, null, type)) {
                    DocTypeSearchResponse searchResponse = (DocTypeSearchResponse) response;
                    typeList = new ArrayList<>();
                    // The placeholder does not expire, so selecting it hides the expiry row, and
                    // validate rejects position 0.
                    typeList.add(new DocTypeSearch(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_type)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_type)), false));
                    typeList.addAll(searchResponse.getData());
                    // For an existing document the form stays hidden until process(2) returns and
                    // autoFillData shows it; a new document shows the form at once.
                    if(Utils.isNotEmpty(docId)) {
                        process(2);
                    }else{
                        sv_root.setVisibility(View.VISIBLE);
                        iv_done.setVisibility(View.VISIBLE);
                        BaseAdapter adapter = new ObjectSpinnerAdapter(new ArrayList<>(typeList), baseActivity, 9);
                        spn_type.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1:
            case 3:
                // On a successful save the refresh flag is raised and the dialog closes; on
                // failure it stays open with its data for another try.
                if (Utils.handleResponse(instance, error, response, null, true, type) && response != null) {
                    com.cyrobex.track.commons.Constants.REFRESH_DATA = true;
                    if (instance != null && instance.isShowing()) {
                        instance.dismiss();
                        instance = null;
                    }
                }
                break;
            case 2:
                if (Utils.handleResponse(instance, error, response, null, type)) {
                    DocGetResponse getResponse = (DocGetResponse) response;
                    autoFillData(getResponse);
                }
                break;

        }
    }

    /**
     * Fills the form from a fetched document. The type spinner is locked so an existing document
     * cannot change type.
     */
    private void autoFillData(DocGetResponse getResponse) {
        if (getResponse != null) {
            sv_root.setVisibility(View.VISIBLE);
            BaseAdapter adapter = new ObjectSpinnerAdapter(new ArrayList<>(typeList), baseActivity, 9, true);
            spn_type.setAdapter(adapter);
            spn_type.setEnabled(false);
            adapter.notifyDataSetChanged();

            et_title.setText(getResponse.getTitle());
            et_title.setSelection(et_title.getText().length());

            // Finds the loaded type by key, and turns off the selection listener before selecting
            // it so onItemSelected does not run. If no key matches, the spinner stays on the
            // placeholder.
            if (!typeList.isEmpty() && getResponse.getType() != null) {
                int i = 0;
                for (DocTypeSearch searchType : typeList) {
                    if (getResponse.getType().getKey().equals(searchType.getKey())) {
                        spn_type.setOnItemSelectedListener(null);
                        spn_type.setSelection(i);
                        break;
                    }
                    i++;
                }
            }

            // The expiry row shows only when the document has a date and its type expires; the
            // date arrives as epoch milliseconds.
            if (getResponse.getExpireDate() != null && getResponse.getType().isExpire()) {
                ll_exp_date.setVisibility(View.VISIBLE);
                expCalendar = Calendar.getInstance();
                expCalendar.setTimeInMillis(getResponse.getExpireDate());
                tv_expiry_date.setTextColor(Color.BLACK);
                tv_expiry_date.setText(Constants.dateFormat.format(expCalendar.getTimeInMillis()));
            } else {
                ll_exp_date.setVisibility(View.GONE);
            }

            if(Utils.isNotEmpty(getResponse.getComment())){
                et_comment.setText(getResponse.getComment());
                et_comment.setSelection(et_comment.getText().length());
            }

            // Server files replace any earlier pictures. Each gets a new UUID, a null uri and its
            // thumbnail as url, so isUploadImage counts them as already uploaded.
            docImages.clear();
            if (getResponse.getDocs() != null && !getResponse.getDocs().isEmpty()) {
                for (DocFile docFile : getResponse.getDocs()) {
                    MulImageData data = new MulImageData(UUID.randomUUID().toString(), null, null, docFile.getThumb(),
                            false, "IMAGE", 1, docFile.getTitle());
                    docImages.put(data.getId(), data);
                }

                if (getResponse.getDocs().size() == docImages.size()) {
                    buildDocImageContainer();
                }
            }

            // With update TRUE the document stays editable, apart from its greyed, locked type.
            // Otherwise the fields are disabled, adding pictures and saving are hidden, and the
            // title becomes a plain documents heading.
            if (update != null && update) {
                iv_done.setVisibility(View.VISIBLE);
                spn_type.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
            } else {
                et_title.setEnabled(false);
                et_comment.setEnabled(false);
                rl_expiry_date.setEnabled(false);
                iv_arrow.setVisibility(View.GONE);
                iv_done.setVisibility(View.GONE);
                ll_add_doc.setVisibility(View.GONE);
                header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.documents)));
            }
        }
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onLogOut(int type) {

    }

    /**
     * Maps the entity kind and request type to an endpoint path. actionType must be non-null here;
     * type 0, or a kind other than the four listed, returns null.
     */
    private String getUrl(int type) {
        if (actionType.equals("CUSTOMER")) {
            switch (type) {
                case 1:
                    return "emp/customer/document/upload";
                case 2:
                    return "emp/customer/document/get";
                case 3:
                    return "emp/customer/document/update";
            }
        } else if (actionType.equals("VEHICLE")) {
            switch (type) {
                case 1:
                    return "vehicle/document/upload";
                case 2:
                    return "vehicle/document/get";
                case 3:
                    return "vehicle/document/update";
            }
        } else if (actionType.equals("EMPLOYEE")) {
            switch (type) {
                case 1:
                    return "employee/document/upload";
                case 2:
                    return "employee/document/get";
                case 3:
                    return "employee/document/update";
            }
        } else if (actionType.equals("ASSET")) {
            switch (type) {
                case 1:
                    return "asset/document/upload";
                case 2:
                    return "asset/document/get";
                case 3:
                    return "asset/document/update";
            }
        }
        return null;
    }

    /**
     * Only the two listed host activities own the shared loader; under any other host, showing and
     * closing it do nothing.
     */
    private void dismissLoader() {
        if (baseActivity instanceof BaseActivity) {
            ((BaseActivity) baseActivity).genericLoaderClose();
        } else if (baseActivity instanceof AssetDetailActivity) {
            ((AssetDetailActivity) baseActivity).genericLoaderClose();
        }
    }

    private void showLoader() {
        if (baseActivity instanceof BaseActivity) {
            ((BaseActivity) baseActivity).genericLoaderStart();
        } else if (baseActivity instanceof AssetDetailActivity) {
            ((AssetDetailActivity) baseActivity).genericLoaderStart();
        }
    }

    /**
     * Shows the expiry row only for a type that expires; the placeholder entry hides it.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        DocTypeSearch type = ((DocTypeSearch) parent.getItemAtPosition(position));
        if (type.isExpire()) {
            ll_exp_date.setVisibility(View.VISIBLE);
        } else {
            ll_exp_date.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
