/*
 * Decides whether a touch lands outside a dialog's content and, if it does, hands a copy of the
 * event to the dialog as an outside touch. The content bounds are recomputed on every touch from
 * the view with android.R.id.content, shifted by the stored left and top offsets. Touches inside
 * those bounds return false and are left to normal handling.
 */
package app.ui.touch;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Passes touches that fall outside the dialog content, offset by the given insets,
 * to {@link Dialog#onTouchEvent(MotionEvent)} as outside touches.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class OutsideTouchListener implements View.OnTouchListener {
    @NonNull
    private final Dialog dialog;
    /**
     * Only the left and top of outRect are kept. Right and bottom play no part in the bounds.
     */
    private final int left;
    private final int top;
    private final int touchSlop;

    public OutsideTouchListener(@NonNull Dialog dialog, @NonNull Rect outRect){
        this.dialog = dialog;
        this.left = outRect.left;
        this.top = outRect.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
        View contentView = v.findViewById(android.R.id.content);
        // With left 24, top 48 and content at 0,0 sized 300 by 400, the bounds run from 24,48 to
        // 324,448, so a touch at 10,100 is outside.
        int contentLeft = left + contentView.getLeft();
        int contentRight = contentLeft + contentView.getWidth();
        int contentTop = top + contentView.getTop();
        int contentBottom = contentTop + contentView.getHeight();
        RectF rectF = new RectF(contentLeft, contentTop, contentRight, contentBottom);
        if (rectF.contains(event.getX(), event.getY())) return false;
        // obtain makes a copy, so the changes below leave the event still being dispatched to v
        // untouched.
        MotionEvent outsideEvent = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP){
            outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        // Older versions only treat a down event outside the window slop as an outside touch
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            outsideEvent.setAction(MotionEvent.ACTION_DOWN);
            // With a slop of 8, the event moves to -9,-9, one pixel beyond the slop on both axes.
            outsideEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
        }
        v.performClick();
        return dialog.onTouchEvent(outsideEvent);
    }
}
