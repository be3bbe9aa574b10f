/*
 * Turns its contents by setting its own view rotation, either at once or through a 200 ms
 * animation, always by the shortest way.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds a control and turns it against the device rotation, so that it stays upright while the
 * screen itself keeps its orientation.
 */
public class RotateLayout extends FrameLayout {

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param orientation the device rotation in degrees clockwise (0, 90, 180, 270)
     * @param animation   turn by the shortest way in an animation rather than at once
     */
    public void setOrientation(int orientation, boolean animation) {
        float current = getRotation();
        // the shortest turn from the current angle to -orientation, in -180..180
        float delta = ((-orientation - current) % 360 + 540) % 360 - 180;
        if (animation) {
            animate().rotation(current + delta).setDuration(200);
        } else {
            animate().cancel();
            setRotation(current + delta);
        }
    }
}
