/*
 * Builds a single-choice field from a list of values and reports the chosen value to an
 * OnDropDownID listener as identifier, value and type, but only for the DROP_DOWN_FORM_LIST and
 * DROP_DOWN_TAGS types. When the list is longer than the customer's configured drop-down limit,
 * the field is an AutoCompleteTextView that filters as the user types; otherwise it is a Spinner
 * with a leading placeholder entry. resetDropView only touches the widgets after createView has
 * set them. The selectValue flag, turned on one second after createView, decides whether text
 * changes are reported as values or treated as filtering.
 */
package com.cyrobex.track.helper;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectTypeAdapter;
import com.cyrobex.track.adapter.SpinnerAdapter;
import com.cyrobex.track.api.listeners.OnDataFound;
import com.cyrobex.track.api.listeners.OnDropDownID;
import com.cyrobex.track.commons.Font;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DropDownView implements OnDataFound {

    private Context context;
    private String value = null;
    private String identifier = null;
    /**
     * Stays false for the first 1000 ms after createView. While it is false, every text change in
     * the autocomplete box is reported as the value; once it is true, typed text is not reported
     * and noData may clear the value.
     */
    private boolean selectValue = false;
    private OnDropDownID onDropDownID;
    private AutoCompleteTextView et_drop_down;
    private Spinner spinner_view;
    private TrackApplication application;
    /**
     * Same object as this, handed to SpinnerAdapter so that its OnDataFound callbacks reach
     * noData.
     */
    private DropDownView instance;

    DropDownView(Context context) {
        this.selectValue = false;
        this.value = null;
        this.context = context;
        this.instance = this;
        this.application = (TrackApplication) context.getApplicationContext();
    }

    /**
     * Opens the suggestion list only when isEnabled is false, which in createView is the case
     * where the field stays editable. The show is posted 200 ms later on the current thread's
     * Looper.
     */
    private void openDropDown(boolean isEnabled) {
        if (!isEnabled) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    et_drop_down.showDropDown();
                }
            }, 200);
        }
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Inflates drop_down_view, styles it, and shows either the autocomplete box or the spinner,
     * then returns the root view. The passed value becomes the preselected entry, and isEnabled
     * set to true makes the field read-only.
     */
    View createView(final List<Object> list, final String type, boolean isHeader, String hint, final String identifier, String value, final OnDropDownID onDropDownID, final boolean isEnabled, int dropDownLayout) {
        this.value = value;
        this.identifier = identifier;
        this.onDropDownID = onDropDownID;
        this.selectValue = false;

        View view = LayoutInflater.from(context).inflate(R.layout.drop_down_view, null);
        RelativeLayout rl_drop_down = view.findViewById(R.id.rl_et_drop_down);
        et_drop_down = view.findViewById(R.id.et_drop_down);
        ImageView iv_et_arrow = view.findViewById(R.id.iv_et_arrow);
        RelativeLayout rl_spn_drop_down = view.findViewById(R.id.rl_spn_drop_down);
        spinner_view = view.findViewById(R.id.spinner_view);
        ImageView iv_spn_arrow = view.findViewById(R.id.iv_spn_arrow);
        Font.CAMPTON_BOOK.apply(context, et_drop_down);

        // Header fields take the configured header bg colour when the UI uses a background and the
        // slider colour otherwise. Form-list fields use grey, and every other field gets a black
        // rounded outline on white.
        if (isHeader) {
            if (application.getConfig().getUi().isBg()) {
                rl_drop_down.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                spinner_view.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                iv_et_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                iv_spn_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                rl_drop_down.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                spinner_view.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                iv_et_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                iv_spn_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }
        } else if (type != null && type.equals("DROP_DOWN_FORM_LIST")) {
            rl_drop_down.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
            spinner_view.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
            iv_et_arrow.setColorFilter(Color.parseColor("#aaaaaa"));
            iv_spn_arrow.setColorFilter(Color.parseColor("#aaaaaa"));
        } else {
            rl_drop_down.setBackground(Utils.roundedBox(Color.parseColor("#000000"), 10, 3, Color.WHITE));
            spinner_view.setBackground(Utils.roundedBox(Color.parseColor("#000000"), 10, 3, Color.WHITE));
            iv_et_arrow.setColorFilter(Color.parseColor("#000000"));
            iv_spn_arrow.setColorFilter(Color.parseColor("#000000"));
        }

        // The comparison is strict: with a limit of 10, a list of 11 items gives the autocomplete
        // box, while 10 items or a null list give the spinner.
        if (list != null && list.size() > application.getConfig().getCustomer().getDropDownLimit()) {
            rl_spn_drop_down.setVisibility(View.GONE);
            rl_drop_down.setVisibility(View.VISIBLE);
            if (!isEnabled)
                et_drop_down.setHint(hint);
            // Suggestions appear after a single typed character.
            et_drop_down.setThreshold(1);
            SpinnerAdapter spinnerAdapter = new SpinnerAdapter(context, dropDownLayout, list, type, instance);
            et_drop_down.setAdapter(spinnerAdapter);
            et_drop_down.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long idx) {
                    // A picked suggestion is stored and reported only for the two listed types,
                    // but the keyboard is hidden on every pick.
                    if (onDropDownID != null)
                        if (type.equals("DROP_DOWN_FORM_LIST") || type.equals("DROP_DOWN_TAGS")) {
                            DropDownView.this.value = (String) adapterView.getAdapter().getItem(position);
                            onDropDownID.getDropDownId(DropDownView.this.identifier, DropDownView.this.value, type);
                        }
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_drop_down.getWindowToken(), 0);
                }
            });
            // Ends the window in which text changes count as values; the setText for a preselected
            // value further down runs inside this window.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectValue = true;
                }
            }, 1000);
            et_drop_down.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // After the window, clearing the box reopens the full suggestion list for
                    // editable fields instead of reporting an empty value.
                    if (s.length() == 0 && selectValue && !isEnabled) {
                        openDropDown(isEnabled);
                        return;
                    }
                    // During the first second, including the preselection setText, the current
                    // text is reported as the value and the keyboard is hidden.
                    if (!selectValue) {
                        if (onDropDownID != null)
                            if (type.equals("DROP_DOWN_FORM_LIST") || type.equals("DROP_DOWN_TAGS")) {
                                DropDownView.this.value = s.toString();
                                onDropDownID.getDropDownId(DropDownView.this.identifier, DropDownView.this.value, type);
                            }
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_drop_down.getWindowToken(), 0);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            et_drop_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDropDown(isEnabled);
                }
            });

            if (this.value != null && !list.isEmpty()) {
                // Puts the cursor after the restored text and closes any suggestion list that the
                // text change may have opened.
                et_drop_down.setText(this.value);
                et_drop_down.setSelection(et_drop_down.getText().length());
                et_drop_down.dismissDropDown();
            }
            // When isEnabled is true, the box is locked and its arrow hidden, leaving only the
            // preselected text visible.
            if (isEnabled) {
                et_drop_down.setEnabled(false);
                iv_et_arrow.setVisibility(View.GONE);
                rl_drop_down.setEnabled(false);
                et_drop_down.dismissDropDown();
            }
        } else {
            // For the two reporting types, position 0 is a placeholder: the hint for editable
            // fields, or an empty string for locked ones. Real items therefore start at position
            // 1.
            List<Object> newList = new ArrayList<>();
            if (onDropDownID != null) {
                if (type.equals("DROP_DOWN_FORM_LIST") || type.equals("DROP_DOWN_TAGS")) {
                    if (isEnabled) {
                        newList.add("");
                    } else {
                        newList.add(hint);
                    }
                }
            }
            if (list != null)
                newList.addAll(list);
            rl_spn_drop_down.setVisibility(View.VISIBLE);
            rl_drop_down.setVisibility(View.GONE);
            ObjectTypeAdapter objectTypeAdapter = new ObjectTypeAdapter(context, newList, type);
            spinner_view.setAdapter(objectTypeAdapter);
            spinner_view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if (onDropDownID != null)
                        if (type.equals("DROP_DOWN_FORM_LIST") || type.equals("DROP_DOWN_TAGS")) {
                            // Choosing the placeholder at position 0 reports null rather than the
                            // hint text.
                            if (position != 0)
                                DropDownView.this.value = (String) adapterView.getItemAtPosition(position);
                            else
                                DropDownView.this.value = null;
                            onDropDownID.getDropDownId(DropDownView.this.identifier, DropDownView.this.value, type);
                        }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // Selects the entry whose string equals the preselected value. Because of the
            // placeholder, a value at list index 2 sits at position 3, and if several entries
            // match, the last one is selected.
            if (this.value != null && !newList.isEmpty()) {
                int pos = 0;
                for (Object obj : newList) {
                    if (type.equals("DROP_DOWN_FORM_LIST") || type.equals("DROP_DOWN_TAGS")) {
                        String str = (String) obj;
                        if (str != null && str.equals(this.value))
                            spinner_view.setSelection(pos);
                    }
                    pos++;
                }
            }
            if (isEnabled) {
                spinner_view.setEnabled(false);
                iv_spn_arrow.setVisibility(View.GONE);
                rl_drop_down.setEnabled(false);
            }
        }
        return view;
    }

    /**
     * Called by the SpinnerAdapter given in createView. Within the first second it does nothing;
     * afterwards it clears the value and reports null for the given type.
     */
    @Override
    public void noData(String type) {
        if (this.selectValue) {
            this.value = null;
            if (onDropDownID != null) {
                this.onDropDownID.getDropDownId(identifier, null, type);
            }
        }
    }

    /**
     * Clears the stored value and, once createView has set both widgets, moves the spinner to its
     * placeholder and empties the box. Emptying the text can make onTextChanged queue a 200 ms
     * show, and this dismiss is posted after it, so it closes the list again.
     */
    public void resetDropView() {
        this.value = null;
        if (et_drop_down != null && spinner_view != null) {
            spinner_view.setSelection(0);
            et_drop_down.setText(null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    et_drop_down.dismissDropDown();
                }
            }, 200);
        }
    }

    /**
     * Changes only the stored value; the displayed widget is left as it is.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
