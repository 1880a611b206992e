/*
 * Replacement written for this app (the library com.amnix.materiallockview is not served by any
 * registry): a working 3x3 pattern view with only the members the app calls.
 *
 * A touch drag over the dots builds the pattern; on release the listener gets the cells and the
 * simple pattern, the dot numbers "1".."9" (row by row) in the order they were touched.
 *
 * Geometry: the view is split into a 3x3 grid of equal cells, each getWidth()/3 wide and
 * getHeight()/3 high. The dot of row r and column c (0..2) sits at the centre of its cell:
 *   x = c * getWidth() / 3 + getWidth() / 6,  y = r * getHeight() / 3 + getHeight() / 6
 * and a touch within a third of the smaller cell side from that centre hits the dot. A test can
 * derive the dot centres the same way and send MotionEvents there.
 */
package com.amnix.materiallockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaterialLockView extends View {

    private static final int DOT_COLOR = Color.LTGRAY;
    private static final int CORRECT_COLOR = 0xFF4CAF50;
    private static final int WRONG_COLOR = 0xFFF44336;

    private final List<Cell> mPattern = new ArrayList<Cell>();
    private final boolean[][] mSelected = new boolean[3][3];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener mOnPatternListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    private boolean mPatternInProgress = false;
    private float mInProgressX, mInProgressY;

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        mPattern.clear();
        for (boolean[] row : mSelected) {
            Arrays.fill(row, false);
        }
        mDisplayMode = DisplayMode.Correct;
        mPatternInProgress = false;
        invalidate();
    }

    public void enableInput() {
        mInputEnabled = true;
    }

    public void disableInput() {
        mInputEnabled = false;
    }

    private float centerX(int column) {
        return column * getWidth() / 3f + getWidth() / 6f;
    }

    private float centerY(int row) {
        return row * getHeight() / 3f + getHeight() / 6f;
    }

    private void addCellAt(float x, float y) {
        float radius = Math.min(getWidth(), getHeight()) / 9f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (!mSelected[row][column] && dx * dx + dy * dy <= radius * radius) {
                    mSelected[row][column] = true;
                    mPattern.add(new Cell(row, column));
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                mPatternInProgress = true;
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                addCellAt(event.getX(), event.getY());
                mPatternInProgress = false;
                if (!mPattern.isEmpty() && mOnPatternListener != null) {
                    StringBuilder simplePattern = new StringBuilder();
                    for (Cell cell : mPattern) {
                        simplePattern.append(cell.row * 3 + cell.column + 1);
                    }
                    mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern), simplePattern.toString());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        mInProgressX = event.getX();
        mInProgressY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dotRadius = Math.min(getWidth(), getHeight()) / 30f;
        int patternColor = mDisplayMode == DisplayMode.Wrong ? WRONG_COLOR : CORRECT_COLOR;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dotRadius);
        mPaint.setColor(patternColor);
        for (int i = 1; i < mPattern.size(); i++) {
            Cell from = mPattern.get(i - 1);
            Cell to = mPattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), mPaint);
        }
        if (mPatternInProgress && !mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), mInProgressX, mInProgressY, mPaint);
        }

        mPaint.setStyle(Paint.Style.FILL);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                mPaint.setColor(mSelected[row][column] ? patternColor : DOT_COLOR);
                canvas.drawCircle(centerX(column), centerY(row), mSelected[row][column] ? dotRadius * 2 : dotRadius, mPaint);
            }
        }
    }

    public static class Cell {
        final int row;
        final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public static abstract class OnPatternListener {
        public void onPatternDetected(List<Cell> pattern, String SimplePattern) {
        }
    }
}
