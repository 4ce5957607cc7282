package com.cyrobex.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.dialog.LocationSearchMapDialog;
import com.cyrobex.track.helper.ImagePickHelper;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCropActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrobex.track.helper.FormFieldsHelper;
import com.cyrobex.track.api.listeners.OnSetFormField;
import com.cyrobex.track.dialog.AddFormFieldDialog;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.FormFieldType;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.FormFieldTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Dynamic forms: FormFieldsHelper driven from the main screen as a host screen would. */
public class FormsTest extends MapScreenTest {

    protected BaseActivity base;
    protected FormFieldsHelper helper;
    protected LinearLayout form;
    protected int submitted;

    /** Spinners report a selection when laid out, as on a device, not at once inside setSelection. */
    @Before
    public void realSpinners() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // FileProvider keeps its roots in a static cache, which would hold an earlier test's data folder.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void plainSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** A field of a form definition; text-like fields get a limit of 40. */
    protected static AddFormField field(String id, String type, String title, String... options) {
        AddFormField field = new AddFormField();
        field.setId(id);
        field.setType(type);
        field.setTitle(title);
        field.setTextLimit(40L);
        if (options.length > 0) field.setOptions(new ArrayList<>(Arrays.asList(options)));
        return field;
    }

    protected static AddFormField optional(AddFormField field) {
        field.setO(true);
        return field;
    }

    /** Signs in and shows the form of the given definition on the main screen, as a host screen would. */
    protected void showForm(AddFormField... fields) {
        if (base == null) base = signIn();
        helper = new FormFieldsHelper(base);
        form = (LinearLayout) helper.formFieldsView(new ArrayList<>(Arrays.asList(fields)), true, "forms", () -> submitted++);
        ScrollView scroll = new ScrollView(base);
        scroll.addView(form);
        ((ViewGroup) base.findViewById(android.R.id.content)).addView(scroll);
    }

    protected View row(int i) {
        return form.getChildAt(i);
    }

    protected void type(View row, String text) {
        ((EditText) row.findViewById(R.id.et_right_text)).setText(text);
    }

    /** The started activity for result of the main screen, checked by action or class. */
    protected ShadowActivity.IntentForResult started(String what) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(base).getNextStartedActivityForResult();
            if (next != null && (what.equals(next.intent.getAction()) || next.intent.getComponent() != null
                    && next.intent.getComponent().getClassName().equals(what))) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the started activity (uCrop, signature) and hands its result back to the main screen. */
    protected <T extends Activity> T answer(ShadowActivity.IntentForResult request, Class<T> type, java.util.function.Consumer<T> use) {
        T activity = Robolectric.buildActivity(type, request.intent).setup().get();
        use.accept(activity);
        shadowOf(base).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A field whose value is picked from the list the backend serves. */
    protected static AddFormField picked(String id, String title, String type) {
        AddFormField field = field(id, "employee", title);
        field.setApiUrl("field/select/list");
        field.setParam("&type=" + type);
        return field;
    }

    /** Opens the select list of a picked field, taps the row with the text and confirms; returns the dialog. */
    protected Dialog pick(View row, String text) {
        int before = server.requests("field/select/list").size();
        row.findViewById(R.id.rl_right_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_place);
        waitFor(() -> server.requests("field/select/list").size() > before && list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (((TextView) item.findViewById(R.id.tv_title)).getText().toString().equals(text)) item.performClick();
        }
        dialog.findViewById(R.id.iv_done).performClick();
        return dialog;
    }

    /** Designs one field in the form designer, as the form builder screen opens it; returns what it saves. */
    protected AddFormField design(String title, String type, java.util.function.Consumer<AddFormFieldDialog> fill) {
        AddFormField[] made = new AddFormField[1];
        AddFormFieldDialog designer = new AddFormFieldDialog(base, null, null, false, "FORM", new OnSetFormField() {
            @Override
            public void updateFormField(AddFormField field, Integer position, String screenType) {
                made[0] = field;
            }

            @Override
            public void removeChild(String usedField, String screenType, String uniqueId) {
            }
        }, new HashMap<>(), null);
        designer.show();
        ((EditText) designer.findViewById(R.id.et_form_title)).setText(title);
        Spinner types = designer.findViewById(R.id.spinner_field_type);
        for (int i = 1; i < types.getAdapter().getCount(); i++) {
            if (type.equals(((FormFieldType) types.getAdapter().getItem(i)).getType())) types.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        fill.accept(designer);
        designer.findViewById(R.id.iv_done).performClick();
        if (made[0] != null) made[0].setId(made[0].getUniqueId()); // the builder stores it under its id
        return made[0];
    }

    /** Chooses an option of a list field; the spinner reports it on its next layout. */
    protected void choose(View row, int position) {
        ((Spinner) row.findViewById(R.id.spinner_view)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void check(String expectedToast) {
        assertFalse(helper.validate());
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast().toString().trim());
    }

    protected Map<String, String> submit() {
        assertTrue(helper.validate());
        int before = submitted;
        helper.uploadS3();
        waitFor(() -> submitted > before);
        return helper.getValuesMap();
    }

    @Test
    public void everyPlainFieldTypeFillsValidatesAndGivesItsValue() {
        AddFormField state = field("state", "list", "State", "Good", "Damaged");
        state.setConditions(Collections.singletonMap("Damaged", new ArrayList<>(List.of(field("damage", "text", "Damage")))));
        AddFormField fuel = field("fuel", "list", "Fuel", "Diesel", "Petrol");
        fuel.setSubFields(new ArrayList<>(List.of(field("litres", "number", "Litres"))));
        AddFormField name = field("name", "text", "Name");
        name.setTextLimit(10L);
        showForm(name, field("phone", "mobile", "Phone"), field("count", "number", "Count"), field("mail", "email", "Email"),
                state, fuel, field("on", "date", "On"), field("at", "time", "At"), field("day", "day", "Day"),
                field("stars", "rating", "Stars", "1", "2", "3", "4", "5"), field("span", "date_range", "Span"),
                field("notes", "textarea", "Notes"), field("ok", "boolean_type", "Checked"), optional(field("extra", "text", "Extra")));
        assertEquals(14, form.getChildCount());
        assertEquals("Name", ((TextView) row(0).findViewById(R.id.tv_left_text)).getText().toString().trim().replace(" *", ""));
        check("Please enter Name");

        type(row(0), "Ravi Kumar Sharma");
        assertEquals("Ravi Kumar", ((EditText) row(0).findViewById(R.id.et_right_text)).getText().toString());
        type(row(1), "98450");
        type(row(2), "12");
        type(row(3), "ravi@");
        check("Mobile number is not valid");
        type(row(1), "9845012345");
        check("Please enter a valid email");
        type(row(3), "ravi@northwind.test");
        check("Please select State");

        // A list shows its options in a spinner; the chosen option draws its own sub-fields.
        choose(row(4), 2);
        assertEquals(1, ((LinearLayout) row(4).findViewById(R.id.ll_sub_tags)).getChildCount());
        check("Please enter Damage");
        type(row(4), "Dented door");
        choose(row(5), 2);
        check("Please enter Litres");
        type(row(5), "42");

        row(6).findViewById(R.id.tv_right_text).performClick();
        pickDate(2026, Calendar.MARCH, 14);
        assertEquals("14/03/2026", ((TextView) row(6).findViewById(R.id.tv_right_text)).getText().toString());
        row(7).findViewById(R.id.tv_right_text).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(14, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("02:30 PM", ((TextView) row(7).findViewById(R.id.tv_right_text)).getText().toString());
        row(8).findViewById(R.id.tv_right_text).performClick();
        pickDate(2026, Calendar.APRIL, 2);

        row(9).findViewById(R.id.tv_right_text).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        ViewGroup stars = rating.findViewById(R.id.ll_rating_view);
        assertEquals(5, stars.getChildCount());
        stars.getChildAt(3).findViewById(R.id.iv_star).performClick();
        rating.findViewById(R.id.btn_select).performClick();
        assertEquals("4", ((TextView) row(9).findViewById(R.id.tv_right_text)).getText().toString());

        row(10).findViewById(R.id.rl_date_range).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        range.findViewById(R.id.iv_fromDate).performClick();
        pickDate(2026, Calendar.MAY, 1);
        range.findViewById(R.id.iv_toDate).performClick();
        pickDate(2026, Calendar.MAY, 10);
        range.findViewById(R.id.btn_apply).performClick();
        assertEquals("01/05/2026 - 10/05/2026", ((TextView) row(10).findViewById(R.id.tv_date_range)).getText().toString());

        check("Please enter Notes");
        ((EditText) row(11).findViewById(R.id.et_text_area)).setText("Left at the gate");
        ((CheckBox) row(12).findViewById(R.id.cb_right)).setChecked(true);

        Map<String, String> values = submit();
        assertEquals("Ravi Kumar", values.get("name"));
        assertEquals("9845012345", values.get("phone"));
        assertEquals("12", values.get("count"));
        assertEquals("ravi@northwind.test", values.get("mail"));
        assertEquals("Damaged", values.get("state"));
        assertEquals("Dented door", values.get("damage"));
        assertEquals("Petrol", values.get("fuel"));
        assertEquals("42", values.get("litres"));
        Calendar on = Calendar.getInstance();
        on.setTimeInMillis(Long.parseLong(values.get("on")));
        assertEquals(List.of(2026, Calendar.MARCH, 14), List.of(on.get(Calendar.YEAR), on.get(Calendar.MONTH), on.get(Calendar.DAY_OF_MONTH)));
        Calendar at = Calendar.getInstance(), today = Calendar.getInstance();
        at.setTimeInMillis(Long.parseLong(values.get("at")));
        assertEquals(List.of(today.get(Calendar.YEAR), today.get(Calendar.DAY_OF_YEAR), 14, 30),
                List.of(at.get(Calendar.YEAR), at.get(Calendar.DAY_OF_YEAR), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        assertEquals("02/04/2026", values.get("day"));
        assertEquals("4", values.get("stars"));
        assertEquals("{\"start\":\"01/05/2026\",\"end\":\"10/05/2026\"}", values.get("span"));
        assertEquals("Left at the gate", values.get("notes"));
        assertEquals("true", values.get("ok"));
        assertFalse(values.containsKey("extra"));
    }

    @Test
    public void picturesDocumentsSignatureAndPlaceUploadBeforeTheFormSubmits() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        showForm(field("photo", "picture", "Photo"), field("docs", "doc", "Documents"), field("sign", "signature", "Signature"),
                field("where", "geo", "Place"));
        check("Please select Photo");

        // The camera writes its photo to the file it was given; uCrop hands it back.
        row(0).findViewById(R.id.rl_middle_container).performClick();
        ShadowActivity.IntentForResult camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
        byte[] photo = png(Color.RED);
        try (FileOutputStream out = new FileOutputStream(ImagePickHelper.getPaths())) {
            out.write(photo);
        }
        shadowOf(base).receiveResult(camera.intent, Activity.RESULT_OK, null);
        answer(started(UCropActivity.class.getName()), UCropActivity.class, crop -> { });
        assertTrue(row(0).findViewById(R.id.iv_picture).isShown());
        assertFalse(row(0).findViewById(R.id.rl_middle_container).isShown());

        row(1).findViewById(R.id.rl_middle_container).performClick();
        ShadowActivity.IntentForResult picker = started(Intent.ACTION_GET_CONTENT);
        assertEquals("*/*", picker.intent.getType());
        File pdf = new File(app.getCacheDir(), "manifest.pdf");
        byte[] pdfBytes = "%PDF-1.4 delivery manifest".getBytes();
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(pdfBytes);
        }
        shadowOf(base).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) row(1).findViewById(R.id.ll_parent_images)).getChildCount());

        // The signature is drawn with a finger and saved as a PNG.
        row(2).findViewById(R.id.rl_middle_container).performClick();
        answer(started(CaptureSignatureActivity.class.getName()), CaptureSignatureActivity.class, pad -> {
            View canvas = ((ViewGroup) pad.findViewById(R.id.ll_sign_container)).getChildAt(0);
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 20, 0));
            pad.findViewById(R.id.btn_save).performClick();
        });
        assertTrue(row(2).findViewById(R.id.iv_sign).isShown());

        row(3).findViewById(R.id.iv_location).performClick();
        waitFor(() -> base.getSupportFragmentManager().findFragmentByTag("genMap") instanceof LocationSearchMapDialog
                && base.getSupportFragmentManager().findFragmentByTag("genMap").getView() != null);
        LocationSearchMapDialog map = (LocationSearchMapDialog) base.getSupportFragmentManager().findFragmentByTag("genMap");
        waitFor(() -> map.getView().findViewById(R.id.iv_done).isShown());
        map.getView().findViewById(R.id.rl_done).performClick();
        assertEquals("1.2 km from MG Road, Bengaluru, Karnataka, India", ((TextView) row(3).findViewById(R.id.tv_location)).getText().toString());

        // Each new file is uploaded before the form gives its values.
        Map<String, String> values = submit();
        assertEquals(3, server.requests("upload").size());
        Map<String, Object> picture = new Gson().fromJson(values.get("photo"), Map.class);
        assertEquals(2.0, picture.get("actionType"));
        byte[] uploaded = server.file((String) picture.get("url"));
        assertEquals(40, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
        List<Map<String, Object>> docs = new Gson().fromJson(values.get("docs"), List.class);
        assertArrayEquals(pdfBytes, server.file((String) docs.get(0).get("url")));
        String signUrl = (String) new Gson().fromJson(values.get("sign"), Map.class).get("url");
        Bitmap sign = BitmapFactory.decodeByteArray(server.file(signUrl), 0, server.file(signUrl).length);
        assertNotNull(sign);
        assertEquals("{\"lat\":12.9716,\"lng\":77.5946}", values.get("where"));

        // The uploaded picture opens in the zoomable viewer.
        row(0).findViewById(R.id.iv_picture_fake).performClick();
        Intent viewer = nextIntent(base, ImageViewer.class);
        assertEquals(picture.get("url"), viewer.getStringExtra("data"));
        Robolectric.buildActivity(ImageViewer.class, viewer).setup();
    }

    @Test
    public void aSoundIsRecordedUploadedAndSubmittedAsAac() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        showForm(field("voice", "sound", "Voice note"));
        check("Please select Voice note");

        // Recording starts as the recorder opens; Stop hands back the file it wrote.
        row(0).findViewById(R.id.iv_record).performClick();
        byte[] audio = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x02, 0x1F, (byte) 0xFC};
        CaptureSoundActivity recorder = answer(started(CaptureSoundActivity.class.getName()), CaptureSoundActivity.class, rec -> {
            assertEquals("Stop recording", ((TextView) rec.findViewById(R.id.btn_stop)).getText().toString());
            rec.findViewById(R.id.btn_stop).performClick();
        });
        String path = shadowOf(recorder).getResultIntent().getStringExtra("filePath");
        assertTrue(path.startsWith(app.getCacheDir().getPath()) && path.endsWith(".aac"));
        try (FileOutputStream out = new FileOutputStream(path)) { // Robolectric's recorder writes no bytes
            out.write(audio);
        }
        assertEquals(R.drawable.play, shadowOf(((android.widget.ImageView) row(0).findViewById(R.id.iv_record)).getDrawable()).getCreatedFromResId());

        Map<String, String> values = submit();
        assertEquals(1, server.requests("upload").size());
        Map<String, Object> sound = new Gson().fromJson(values.get("voice"), Map.class);
        assertEquals("aac", sound.get("type"));
        assertArrayEquals(audio, server.file((String) sound.get("url")));
    }

    @Test
    public void severalValuesAndTableRowsAreChosenAndSubmitted() {
        AddFormField loads = field("loads", "form_table", "Loads");
        FormFieldTable table = new FormFieldTable();
        table.getColumns().addAll(List.of(field("item", "text", "Item"), picked("by", "Loaded by", "users")));
        loads.setSubFormField(table);
        showForm(field("crew", "multiple_selection", "Crew", "Asha", "Bala", "Chen", "Dev"), picked("driver", "Driver", "users"), loads);
        check("Please select Crew");

        row(0).findViewById(R.id.rl_add_btn).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView options = choose.findViewById(R.id.lv_data);
        assertEquals(4, options.getAdapter().getCount());
        options.getAdapter().getView(1, null, options).findViewById(R.id.rl_container).performClick();
        options.getAdapter().getView(3, null, options).findViewById(R.id.rl_container).performClick();
        choose.findViewById(R.id.iv_done).performClick();
        assertEquals(2, ((ViewGroup) row(0).findViewById(R.id.ll_add_data)).getChildCount());

        check("Please select Driver");
        pick(row(1), "Ravi Kumar");
        assertEquals("users", server.lastRequest("field/select/list").query.get("type"));
        assertEquals("Ravi Kumar", ((TextView) row(1).findViewById(R.id.tv_right_text)).getText().toString());
        check("Please select Loads");

        // A table row is filled in its own dialog and shows as a row of the table.
        row(2).findViewById(R.id.iv_add).performClick();
        Dialog rowDialog = ShadowDialog.getLatestDialog();
        LinearLayout cells = (LinearLayout) ((ViewGroup) rowDialog.findViewById(R.id.ll_details)).getChildAt(0);
        type(cells.getChildAt(0), "Pallets");
        pick(cells.getChildAt(1), "Ravi Kumar");
        rowDialog.findViewById(R.id.iv_submit).performClick();
        LinearLayout body = row(2).findViewById(R.id.ll_sub_body);
        assertEquals(1, body.getChildCount());
        assertEquals("Pallets", ((TextView) ((ViewGroup) body.getChildAt(0)).getChildAt(0)).getText().toString());

        Map<String, String> values = submit();
        assertEquals("[\"Bala\",\"Dev\"]", values.get("crew"));
        assertEquals("u2", values.get("driver"));
        assertEquals("[{\"item\":\"Pallets\",\"by\":\"u2\"}]", values.get("loads"));
    }

    @Test
    public void theDesignerBuildsFieldsThatTheFormThenShows() {
        base = signIn();
        AddFormField colour = design("Colour", "list", designer -> {
            for (String option : List.of("Red", "Blue")) {
                designer.findViewById(R.id.rl_add_list_data).performClick();
                Dialog element = ShadowDialog.getLatestDialog();
                ((EditText) element.findViewById(R.id.et_list_data)).setText(option);
                element.findViewById(R.id.ll_add).performClick();
            }
            assertEquals(2, ((ViewGroup) designer.findViewById(R.id.fl_list_view)).getChildCount());
        });
        assertEquals(List.of("Red", "Blue"), colour.getOptions());
        AddFormField remarks = design("Remarks", "textarea", designer -> {
            assertTrue(designer.findViewById(R.id.ll_text_limit).isShown());
            ((EditText) designer.findViewById(R.id.et_text_limit)).setText("80");
        });
        assertEquals(Long.valueOf(80), remarks.getTextLimit());
        assertEquals(null, design("Span", "date_range", designer -> { }));
        assertEquals("Select start date", ShadowToast.getTextOfLatestToast().toString());

        showForm(colour, remarks);
        assertEquals("Colour *", ((TextView) row(0).findViewById(R.id.tv_left_text)).getText().toString());
        assertEquals(3, ((Spinner) row(0).findViewById(R.id.spinner_view)).getAdapter().getCount());
        check("Please select Colour");
        choose(row(0), 2);
        ((EditText) row(1).findViewById(R.id.et_text_area)).setText("Matt finish");
        Map<String, String> values = submit();
        assertEquals("Blue", values.get(colour.getId()));
        assertEquals("Matt finish", values.get(remarks.getId()));
    }

    @Test
    public void aCancelledPhotoLeavesTheFieldEmptyAndTheFilePickerOpensOnceStorageIsAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        showForm(optional(field("photo", "picture", "Photo")), optional(field("docs", "doc", "Documents")));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(0).findViewById(R.id.rl_middle_container).performClick();
        shadowOf(base).receiveResult(started(MediaStore.ACTION_IMAGE_CAPTURE).intent, Activity.RESULT_CANCELED, null);
        assertTrue(row(0).findViewById(R.id.rl_middle_container).isShown());
        assertTrue(submit().isEmpty());
        assertEquals(0, server.requests("upload").size());

        // The picker asks for storage first (request 114) and opens once it is granted.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(1).findViewById(R.id.rl_middle_container).performClick();
        assertEquals(114, shadowOf(base).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        base.onRequestPermissionsResult(114, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals("*/*", started(Intent.ACTION_GET_CONTENT).intent.getType());
    }

    @Test
    public void aSearchedPickLeavesOneItemChosen() {
        showForm(picked("driver", "Driver", "users"));
        row(0).findViewById(R.id.rl_right_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_place);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.getAdapter().getView(0, null, list).performClick();
        EditText search = dialog.findViewById(R.id.et_search);
        search.setText("Meena");
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        search.setText("");
        waitFor(() -> list.getAdapter().getCount() == 3);
        int chosen = 0;
        for (int i = 0; i < 3; i++) chosen += ((KeyValue) list.getAdapter().getItem(i)).isSelected() ? 1 : 0;
        assertEquals(1, chosen);
        dialog.findViewById(R.id.iv_done).performClick();
        assertEquals("Meena Iyer", ((TextView) row(0).findViewById(R.id.tv_right_text)).getText().toString());
    }

    @Test
    public void aLongListIsTypedAndKeepsTheChoiceWhileTheTextStillMatches() {
        List<String> towns = new ArrayList<>(List.of("Belagavi", "Bengaluru", "Mysuru", "Mangaluru"));
        for (int i = 1; towns.size() <= 50; i++) towns.add("Halli " + i); // more than the customer's drop-down limit
        showForm(field("city", "list", "City", towns.toArray(new String[0])));
        AutoCompleteTextView city = row(0).findViewById(R.id.et_drop_down);
        assertTrue(city.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        city.setText("uru");
        waitFor(() -> city.getAdapter().getCount() == 3);
        ListView shown = new ListView(base);
        shown.setAdapter((ListAdapter) city.getAdapter());
        city.getOnItemClickListener().onItemClick(shown, null, 0, 0);
        city.setText("Bengaluru");
        waitFor(() -> city.getAdapter().getCount() == 1);
        assertEquals("Bengaluru", submit().get("city"));
        city.setText("Chennai");
        waitFor(() -> !helper.validate()); // text that matches nothing clears the choice
        assertEquals("Please select City", ShadowToast.getTextOfLatestToast().toString().trim());
    }

    @Test
    public void anUploadedDocumentOfATableRowStaysWhenTheTableRedraws() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddFormField checks = field("checks", "form_table", "Checks");
        FormFieldTable table = new FormFieldTable();
        table.getColumns().addAll(List.of(field("part", "text", "Part"), optional(field("proof", "doc", "Proof"))));
        checks.setSubFormField(table);
        showForm(checks);
        File pdf = new File(app.getCacheDir(), "brakes.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4 brake check".getBytes());
        }
        for (String part : List.of("Brakes", "Tyres")) {
            row(0).findViewById(R.id.iv_add).performClick();
            Dialog rowDialog = ShadowDialog.getLatestDialog();
            LinearLayout cells = (LinearLayout) ((ViewGroup) rowDialog.findViewById(R.id.ll_details)).getChildAt(0);
            type(cells.getChildAt(0), part);
            if (part.equals("Brakes")) {
                cells.getChildAt(1).findViewById(R.id.rl_middle_container).performClick();
                shadowOf(base).receiveResult(started(Intent.ACTION_GET_CONTENT).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
                shadowOf(Looper.getMainLooper()).idle();
            }
            rowDialog.findViewById(R.id.iv_submit).performClick();
            Map<String, String> values = submit();
            List<Map<String, Object>> rows = new Gson().fromJson(values.get("checks"), List.class);
            List<Map<String, Object>> proof = new Gson().fromJson((String) rows.get(0).get("proof"), List.class);
            assertEquals("%PDF-1.4 brake check", new String(server.file((String) proof.get(0).get("url"))));
        }
        assertEquals(1, server.requests("upload").size());
    }
}
