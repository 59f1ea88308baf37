/*
 * Lets the user drag an extended floating action button inside its container and restores where it
 * was left. After the first layout pass it records the container size and any app bar height. It
 * then places the button from saved fractions or at a bottom-right default. Touch handling moves
 * and clamps the button and saves its position on release.
 */
package com.torvalia.gtext.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

//可拖动的FAB
public final class DraggableFabHelper {
    private final Context context;
    private final ExtendedFloatingActionButton fab;
    private final View container;
    private final SharedPreferences prefs;
    private final String prefsKey;
    /**
     * Holds the height of the first AppBarLayout child found in a CoordinatorLayout container and
     * serves as the lowest Y the button may take; it stays 0 otherwise.
     */
    private int topOffset = 0;

    private int containerWidth;
    private int containerHeight;

    /**
     * isDragging is cleared on release, but hasDragged stays true until the next press, so the
     * lifting event is still consumed and no click fires.
     */
    private boolean isDragging = false;
    private boolean hasDragged = false;
    private float lastRawX;
    private float lastRawY;

    public DraggableFabHelper(
            Context context,
            ExtendedFloatingActionButton fab,
            View container,
            String prefsKey) {
        this.context = context;
        this.fab = fab;
        this.container = container;
        this.prefsKey = prefsKey;
        this.prefs = context.getSharedPreferences("fab_position", Context.MODE_PRIVATE);
        setupDraggable();
    }

    /**
     * Returns hasDragged as the consumed flag. It is false on a press and during small moves, so
     * the button's own click handling still runs. It is true from the first real drag until the
     * next press.
     */
    static boolean handleTouch(DraggableFabHelper helper, View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN -> {
                helper.lastRawX = event.getRawX();
                helper.lastRawY = event.getRawY();
                helper.isDragging = false;
                helper.hasDragged = false;
            }
            case MotionEvent.ACTION_MOVE -> {
                // Deltas are measured from the last point where the button actually moved, so
                // below the threshold they grow from the press point. For example, a press at raw
                // x 100 and a move to 112 gives dx 12, which starts a drag and shifts the button
                // 12 pixels at once.
                float dx = event.getRawX() - helper.lastRawX;
                float dy = event.getRawY() - helper.lastRawY;

                if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                    helper.isDragging = true;
                    helper.hasDragged = true;
                }

                if (helper.isDragging) {
                    float oldX = helper.fab.getX();
                    float oldY = helper.fab.getY();

                    float newX = helper.fab.getX() + dx;
                    float newY = helper.fab.getY() + dy;

                    float clampedX = clamp(newX, 0, helper.maxX());
                    float clampedY = clamp(
                            newY,
                            helper.topOffset,
                            helper.maxY()
                    );

                    helper.fab.setX(clampedX);
                    helper.fab.setY(clampedY);

                    // The reference point advances only on an axis that moved. While the button is
                    // pinned at an edge, the finger must come back past the stop point before the
                    // button follows again, which keeps the button under the finger.
                    if (clampedX != oldX) {
                        helper.lastRawX = event.getRawX();
                    }
                    if (clampedY != oldY) {
                        helper.lastRawY = event.getRawY();
                    }
                }
            }
            case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (helper.hasDragged) {
                    helper.savePosition();
                }
                helper.isDragging = false;
            }
        }
        return helper.hasDragged;
    }

    /**
     * Keeps v within min..max; when min is above max (an app bar taller than the range), min wins.
     */
    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(v, max));
    }

    private float maxX() {
        int w = containerWidth - fab.getWidth();
        return w < 0 ? 0 : w;
    }

    private float maxY() {
        int h = containerHeight - fab.getHeight();
        return h < 0 ? 0 : h;
    }

    private void resetToDefaultPosition() {
        // Sets a 20 dp margin from the right and bottom. For example, a 1080x1920 container, a
        // 300x150 button and density 3 give margin 60, x 720 and y 1710.
        float margin = 20 * context.getResources().getDisplayMetrics().density;

        float x = maxX() - margin;
        float y = maxY() - margin;

        fab.setX(x < 0 ? 0 : x);
        fab.setY(y < Math.min(topOffset, maxY()) ? Math.min(topOffset, maxY()) : y);
    }

    private void restorePosition() {
        float relX = prefs.getFloat(prefsKey + "_x", -1f);
        float relY = prefs.getFloat(prefsKey + "_y", -1f);

        if (relX < 0 || relY < 0) {
            resetToDefaultPosition();
            return;
        }

        // Saved fractions are scaled by the current range, so the relative position holds when the
        // container size differs; for example, 0.5 with maxX 780 gives x 390.
        float x = relX * maxX();
        float y = relY * maxY();

        fab.setX(clamp(x, 0, maxX()));
        fab.setY(clamp(
                y,
                Math.min(topOffset, maxY()),
                maxY()
        ));
    }

    private void savePosition() {
        float maxX = maxX();
        float maxY = maxY();

        // A zero range would divide by zero, so nothing is written until the button has room to
        // move on both axes.
        if (maxX <= 0 || maxY <= 0) return;

        prefs.edit()
                .putFloat(prefsKey + "_x", clamp(fab.getX() / maxX, 0f, 1f))
                .putFloat(prefsKey + "_y", clamp(fab.getY() / maxY, 0f, 1f))
                .apply();
    }

    private void setupDraggable() {
        fab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener unregisters itself, so the sizes and topOffset come from the first
                // layout pass only, and later container resizes are not seen.
                fab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                containerWidth = container.getWidth();
                containerHeight = container.getHeight();

                if (container instanceof CoordinatorLayout) {
                    CoordinatorLayout layout = (CoordinatorLayout) container;
                    int count = layout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View child = layout.getChildAt(i);
                        if (child instanceof AppBarLayout) {
                            topOffset = ((AppBarLayout) child).getHeight();
                            break;
                        }
                    }
                }

                restorePosition();
            }
        });

        fab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(DraggableFabHelper.this, v, event);
            }
        });
    }
}
