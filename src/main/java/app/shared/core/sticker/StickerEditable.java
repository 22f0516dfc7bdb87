/*
 * The constructor adds two children, a remove control and a corner handle, and the sticker's own
 * content comes later through setContent. Dragging the body and dragging the handle both go
 * through drag(). On ACTION_DOWN it records the touch point and geometry, and on each ACTION_MOVE
 * it rewrites the layout params from them.
 */
package app.shared.core.sticker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A sticker placed over a picture: dragging it moves it, dragging its corner handle resizes it,
 * and its "X" control removes it. The controls hide for snapshots.
 */
public abstract class StickerEditable extends FrameLayout {

    private final TextView removeButton, resizeHandle;
    /**
     * These hold the touch start in screen coordinates and the margins and size at that moment.
     * Every move is measured from them, so rounding does not build up over a drag.
     */
    private float downX, downY;
    private int downLeft, downTop, downWidth, downHeight;

    public StickerEditable(Context context) {
        super(context);
        // This is 24 dp in pixels; at density 2.0 each control is 48 px square.
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        removeButton = control(context, "X", 0xFFE53935, Gravity.TOP | Gravity.START, size);
        resizeHandle = control(context, "\u2198", 0xFF3F51B5, Gravity.BOTTOM | Gravity.END, size);
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(StickerEditable.this);
            }
        });
        // Returning true on ACTION_DOWN is what keeps the handle receiving the move events of the
        // same gesture, so its touches never reach the sticker's own onTouchEvent.
        resizeHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                drag(event, true);
                return true;
            }
        });
    }

    private TextView control(Context context, String word, int color, int gravity, int size) {
        TextView control = new TextView(context);
        control.setText(word);
        control.setTextColor(Color.WHITE);
        control.setGravity(Gravity.CENTER);
        control.setBackgroundColor(color);
        addView(control, new LayoutParams(size, size, gravity));
        return control;
    }

    /** Adds the sticker's content beneath the controls. */
    protected void setContent(View content) {
        // Index 0 draws first, so content added after the constructor stays beneath both controls.
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void hideControls() {
        removeButton.setVisibility(INVISIBLE);
        resizeHandle.setVisibility(INVISIBLE);
    }

    public void showControls() {
        removeButton.setVisibility(VISIBLE);
        resizeHandle.setVisibility(VISIBLE);
    }

    private void drag(MotionEvent event, boolean resize) {
        // The sticker must sit in a parent whose layout params extend MarginLayoutParams, such as
        // FrameLayout, or this cast throws.
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            downLeft = params.leftMargin;
            downTop = params.topMargin;
            downWidth = getWidth();
            downHeight = getHeight();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int dx = Math.round(event.getRawX() - downX), dy = Math.round(event.getRawY() - downY);
            if (resize) {
                // The size never drops below twice the handle. With a 48 px handle and a 300 px
                // start width, dx = -250 gives 50, which is raised to 96.
                params.width = Math.max(resizeHandle.getWidth() * 2, downWidth + dx);
                params.height = Math.max(resizeHandle.getHeight() * 2, downHeight + dy);
            } else {
                params.leftMargin = downLeft + dx;
                params.topMargin = downTop + dy;
            }
            // Only down and move are handled; on lift or cancel the params keep the values from
            // the last move.
            setLayoutParams(params);
        }
    }

    /**
     * Touches on the content fall through to here unless the content consumes them; returning true
     * keeps the move events of the gesture coming.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        drag(event, false);
        return true;
    }
}
