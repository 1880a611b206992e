package com.jalrelix.store.lite.pin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The app's 4-digit PIN pad: 4 dots (filled for each digit typed) above a 3x4 keypad.
 * Geometry: the top quarter of the view holds the dots; the lower three quarters are split into
 * 3 columns by 4 rows of equal cells: 1 2 3 / 4 5 6 / 7 8 9 / (blank) 0 DEL. The key at row r,
 * column c has its centre at x = (c + 0.5) * width / 3, y = height / 4 + (r + 0.5) * (3 * height / 4) / 4.
 */
public class PassCodeView extends View {
    private static final int DIGITS = 4;
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "DEL"};
    private String passCode = "";
    private boolean error;
    private TextChangeListener textChangeListener;
    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyPaint.setColor(Color.BLACK);
        keyPaint.setTextAlign(Paint.Align.CENTER);
        dotPaint.setStrokeWidth(3);
    }

    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setTypeFace(Typeface typeface) {
        keyPaint.setTypeface(typeface);
        invalidate();
    }

    public void setKeyTextColor(int color) {
        keyPaint.setColor(color);
        invalidate();
    }

    /**
     * Sets the digits shown without calling the listener.
     */
    public void setPassCode(String code) {
        passCode = code;
        invalidate();
    }

    /**
     * Shows the dots in red until the next key; with reset the digits are cleared too.
     */
    public void setError(boolean reset) {
        if (reset) {
            passCode = "";
        }
        error = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getHeight() / 4f;
        float cellWidth = getWidth() / 3f;
        float cellHeight = (getHeight() - top) / 4f;

        float radius = Math.min(top / 6f, getWidth() / 16f);
        dotPaint.setColor(error ? Color.RED : keyPaint.getColor());
        for (int i = 0; i < DIGITS; i++) {
            dotPaint.setStyle(i < passCode.length() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(getWidth() / 2f + (i - (DIGITS - 1) / 2f) * radius * 4, top / 2f, radius, dotPaint);
        }

        keyPaint.setTextSize(cellHeight / 3f);
        for (int i = 0; i < KEYS.length; i++) {
            float x = (i % 3 + 0.5f) * cellWidth;
            float y = top + (i / 3 + 0.5f) * cellHeight - (keyPaint.descent() + keyPaint.ascent()) / 2f;
            canvas.drawText(KEYS[i], x, y, keyPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float top = getHeight() / 4f;
            if (event.getY() < top) {
                return true;
            }
            int column = Math.min(2, (int) (event.getX() / (getWidth() / 3f)));
            int row = Math.min(3, (int) ((event.getY() - top) / ((getHeight() - top) / 4f)));
            String key = KEYS[row * 3 + column];
            if (key.equals("")) {
                return true;
            }
            if (key.equals("DEL")) {
                if (passCode.length() > 0) {
                    passCode = passCode.substring(0, passCode.length() - 1);
                }
            } else if (passCode.length() < DIGITS) {
                passCode = passCode + key;
            }
            error = false;
            invalidate();
            if (textChangeListener != null) {
                textChangeListener.onTextChanged(passCode);
            }
        }
        return true;
    }
}
