/*
 * Builds its own child views in code: an EditText filling the frame below a 24 dp bar, and two
 * coloured labels at the top corners of that bar. The labels call back into the hosting
 * CollageActivity, so this view must be created with that activity as its context. Selection
 * colouring and control visibility are driven from outside through the public methods.
 */
package com.quanelio.selfieexpert.model;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quanelio.selfieexpert.activity.CollageActivity;

/**
 * A text placed on the collage: an edit field with two controls on its top edge, "Edit" (selects
 * it for the size and colour panels) and "X" (removes it). Dragging the top edge between them
 * moves it by its margins.
 */
public abstract class EditableText extends FrameLayout {

    /**
     * ARGB colours for the edit label, the edit label while selected, and the remove label.
     */
    private static final int EDIT_COLOR = 0xFF3F51B5, PRESSED_COLOR = 0xFFFF9800, REMOVE_COLOR = 0xFFE53935;
    private final EditText field;
    private final TextView editButton, removeButton;
    /**
     * Where the touch started in screen coordinates, and the margins at that moment.
     */
    private float downX, downY;
    private int downLeft, downTop;

    public EditableText(Context context) {
        super(context);
        // The height of the top bar in pixels; each label is twice as wide as it is tall.
        int bar = Math.round(24 * getResources().getDisplayMetrics().density);
        field = new EditText(context);
        field.setHint("Your text");
        field.setTextColor(Color.WHITE);
        field.setGravity(Gravity.CENTER);
        // No background, so the text sits straight on the collage.
        field.setBackground(null);
        LayoutParams fieldParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The field starts below the bar, which keeps the bar's middle strip free for dragging.
        fieldParams.topMargin = bar;
        addView(field, fieldParams);
        editButton = control(context, "Edit", EDIT_COLOR, Gravity.START, bar);
        removeButton = control(context, "X", REMOVE_COLOR, Gravity.END, bar);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                field.requestFocus();
                ((CollageActivity) getContext()).selectText(EditableText.this);
            }
        });
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(EditableText.this);
                ((CollageActivity) getContext()).hideTextPanels();
            }
        });
    }

    private TextView control(Context context, String word, int color, int gravity, int size) {
        TextView control = new TextView(context);
        control.setText(word);
        control.setTextColor(Color.WHITE);
        control.setGravity(Gravity.CENTER);
        control.setBackgroundColor(color);
        // Each label is 2 × size wide and size high, pinned to the top at the given side.
        addView(control, new LayoutParams(2 * size, size, gravity | Gravity.TOP));
        return control;
    }

    public void setTextSize(float size) {
        field.setTextSize(size);
    }

    public void setTextColor(int color) {
        field.setTextColor(color);
    }

    /**
     * Invisible rather than gone, so the frame keeps its size and position while the controls are
     * hidden.
     */
    public void hideControls() {
        editButton.setVisibility(INVISIBLE);
        removeButton.setVisibility(INVISIBLE);
        field.setCursorVisible(false);
    }

    public void showControls() {
        editButton.setVisibility(VISIBLE);
        removeButton.setVisibility(VISIBLE);
        field.setCursorVisible(true);
    }

    public void resetEditButton() {
        editButton.setBackgroundColor(EDIT_COLOR);
    }

    /**
     * Colours the label of the text that is passed in, which need not be this one.
     */
    public void setPressedEditButton(EditableText editableText) {
        editableText.editButton.setBackgroundColor(PRESSED_COLOR);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Works only with margin-type layout params, such as the ones CollageTextView sets.
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Uses raw screen coordinates because the view itself moves during the drag;
            // coordinates relative to the view would shift under the finger.
            downX = event.getRawX();
            downY = event.getRawY();
            downLeft = params.leftMargin;
            downTop = params.topMargin;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // New margin = start margin + finger travel. Example: down at raw (100, 200) with
            // margins (40, 60), then a move to (130, 180), sets the margins to (70, 40).
            params.leftMargin = downLeft + Math.round(event.getRawX() - downX);
            params.topMargin = downTop + Math.round(event.getRawY() - downY);
            setLayoutParams(params);
        }
        // Always consumes the event, so the move events of a drag keep coming here.
        return true;
    }
}
