/*
 * Builds a four-field form through FormFieldsHelper and hosts it in a ScrollView under the
 * activity's content view. The fields are a text field, a two-option list, a text area and a
 * 51-entry list with a preset value. The test fills each field the way a user would, then
 * validates, submits and reads the values back by field id. The submit callback only counts its
 * calls, so the test waits for that count before it reads getValuesMap.
 */
package com.cyrobex.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.cyrobex.track.helper.FormFieldsHelper;
import com.cyrobex.track.model.AddFormField;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Dynamic forms: FormFieldsHelper driven from the main screen as a host screen would. */
public class FormsTest extends AppTest {

    /**
     * Every field gets a text limit of 40. Options are set only when some are passed, copied into
     * a mutable ArrayList, so the text fields leave options unset.
     */
    private static AddFormField field(String id, String type, String title, String... options) {
        AddFormField field = new AddFormField();
        field.setId(id);
        field.setType(type);
        field.setTitle(title);
        field.setTextLimit(40L);
        if (options.length > 0) field.setOptions(new ArrayList<>(Arrays.asList(options)));
        return field;
    }

    @Test
    public void aFormIsFilledAndGivesItsValues() {
        BaseActivity base = signIn();
        FormFieldsHelper helper = new FormFieldsHelper(base);
        // A one-element array lets the submit lambda increment it; the test later waits until it
        // reaches 1.
        int[] submitted = new int[1];
        // The entries run "Bay 1" to "Bay 51". This list is later read as an AutoCompleteTextView,
        // while the two-option list is read as a Spinner.
        String[] bays = new String[51];
        for (int i = 0; i < bays.length; i++) bays[i] = "Bay " + (i + 1);
        AddFormField bay = field("bay", "list", "Bay", bays);
        bay.setValue("Bay 7");
        // The test reads the layout's children by index 0 to 3, in the same order as this field
        // list.
        LinearLayout form = (LinearLayout) helper.formFieldsView(new ArrayList<>(List.of(field("name", "text", "Name"),
                field("state", "list", "State", "Good", "Damaged"), field("notes", "textarea", "Notes"), bay)), true, "forms", () -> submitted[0]++);
        ScrollView scroll = new ScrollView(base);
        scroll.addView(form);
        ((ViewGroup) base.findViewById(android.R.id.content)).addView(scroll);

        ((EditText) form.getChildAt(0).findViewById(R.id.et_right_text)).setText("Ravi Kumar");
        ((Spinner) form.getChildAt(1).findViewById(R.id.spinner_view)).setSelection(2);
        // Position 2 is read back as "Damaged", the second option, so the spinner holds one entry
        // before the options.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) form.getChildAt(2).findViewById(R.id.et_text_area)).setText("Left at the gate");
        // a long list is typed into; text that still matches keeps the saved choice
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        AutoCompleteTextView bayText = form.getChildAt(3).findViewById(R.id.et_drop_down);
        bayText.setText("Bay 7");
        // Among "Bay 1" to "Bay 51", only "Bay 7" begins with or contains "Bay 7", so a single
        // match shows that filtering has finished.
        waitFor(() -> bayText.getAdapter().getCount() == 1);

        // Validation has to pass with every field filled before uploadS3 is called.
        assertTrue(helper.validate());
        helper.uploadS3();
        waitFor(() -> submitted[0] == 1);
        // Values are read only after the callback has fired once; they are keyed by field id, not
        // title.
        Map<String, String> values = helper.getValuesMap();
        assertEquals("Ravi Kumar", values.get("name"));
        assertEquals("Damaged", values.get("state"));
        assertEquals("Left at the gate", values.get("notes"));
        assertEquals("Bay 7", values.get("bay"));
    }
}
