package com.norvera.hercule.customlayouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvera.hercule.R;

/**
 * A {@link RelativeLayout} that implements {@link Checkable} and shows a check icon while it is
 * checked.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    /**
     * The checked state
     */
    private boolean checked;

    /** Displayed when {@link #isChecked()} returns {@code true} */
    private ImageView checkIcon;

    /**
     * Constructor
     */
    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Update the view according to the {@link #checked} value
     */
    private void refreshState() {
        // The icon is looked up in onFinishInflate, so a state change made before inflation
        // finishes only updates the selected state.
        if (checkIcon != null) checkIcon.setVisibility(isChecked() ? View.VISIBLE : View.GONE);
        // The following line will trigger the state_selected styles
        super.setSelected(isChecked());
    }

    // ***
    // Checkable Implementation
    // ***
    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onFinishInflate() {
        // Retrieve reference to the ImageView that display the check icon
        super.onFinishInflate();
        // The icon is optional: a layout without a child of this id still toggles, with only the
        // selected state changing.
        checkIcon = (ImageView) findViewById(R.id.check);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshState();
    }

    @Override
    public void toggle() {
        this.checked = !this.checked;
        refreshState();
    }

}
