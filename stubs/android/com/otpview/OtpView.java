// Stand-in for the OtpView in com.otpview: an EditText for a digit code drawn as one underlined box per digit; see README
package com.otpview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class OtpView extends EditText {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private int itemCount = 4;
    private int lineColor = Color.GRAY;
    private int cursorColor = Color.BLACK;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /** From XML, android:maxLength gives the number of boxes (default 4); android:textColor etc. apply as usual. */
    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) itemCount = attrs.getAttributeIntValue(ANDROID_NS, "maxLength", itemCount);
        setBackground(null);
        setCursorVisible(false);
        setLongClickable(false);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "inputType") == null) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        setItemCount(itemCount);
    }

    /** The number of boxes, which is also the longest code that can be typed. */
    public void setItemCount(int count) {
        itemCount = Math.max(1, count);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
        requestLayout();
        invalidate();
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    public void setCursorColor(int color) {
        cursorColor = color;
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float box = dp(48);
        float gap = dp(8);
        int width = (int) (itemCount * box + (itemCount - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) box + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Typing always goes on at the end of the code.
        CharSequence text = getText();
        if (text != null && (selStart != text.length() || selEnd != text.length())) setSelection(text.length());
    }

    /** Draws the boxes in place of the usual text line: one digit over each underline. */
    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float gap = dp(8);
        float box = (width - (itemCount - 1) * gap) / itemCount;
        CharSequence text = getText() == null ? "" : getText();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getTextSize());
        paint.setTypeface(getTypeface());
        for (int i = 0; i < itemCount; i++) {
            float x = left + i * (box + gap);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(2));
            paint.setColor(i == text.length() && isFocused() ? cursorColor : lineColor);
            canvas.drawLine(x, top + height - dp(1), x + box, top + height - dp(1), paint);
            if (i < text.length()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getCurrentTextColor());
                String digit = String.valueOf(text.charAt(i));
                if (getTransformationMethod() != null) {
                    digit = String.valueOf(getTransformationMethod().getTransformation(text, this).charAt(i));
                }
                canvas.drawText(digit, x + box / 2f, top + height / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
            } else if (i == text.length() && isFocused()) {
                paint.setColor(cursorColor);
                canvas.drawLine(x + box / 2f, top + height * 0.25f, x + box / 2f, top + height * 0.75f, paint);
            }
        }
    }
}
