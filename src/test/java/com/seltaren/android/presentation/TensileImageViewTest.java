package com.seltaren.android.presentation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.BitmapHolder;
import unnamed.SnapshotHistory;

/** The shared screen in a 400x400 view: an 800x600 screen fits at half size. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TensileImageViewTest {
    private TensileImageView view;
    private final float[] shown = new float[9];

    @Before
    public void showScreen() throws Exception {
        BitmapHolder screen = new BitmapHolder();
        screen.reallocate(800, 600);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TensileImageView(activity, screen, new SnapshotHistory(null, 0));
        view.layout(0, 0, 400, 400);
        // The first frame fits the screen to the view; the second is drawn with that fit.
        draw();
        draw();
    }

    @Test
    public void doubleTapCyclesFitFillAndActualSize() {
        assertScale(0.5f);
        assertEquals(50f, shown[Matrix.MTRANS_Y], 0.5f);
        doubleTap();
        assertScale(400f / 600f);
        doubleTap();
        assertScale(1f);
        doubleTap();
        assertScale(0.5f);
    }

    @Test
    public void pinchZoomsAndDragPans() {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0));
        touch(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 250));
        touch(twoFingers(t, MotionEvent.ACTION_MOVE, 100, 300));
        touch(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300));
        touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 200, 0));
        assertScale(1f);

        float before = shown[Matrix.MTRANS_X];
        touch(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_DOWN, 200, 200, 0));
        touch(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, 150, 200, 0));
        assertEquals(before - 50, shown[Matrix.MTRANS_X], 0.5f);
    }

    private void doubleTap() {
        long t = SystemClock.uptimeMillis();
        view.cycleZoom(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        draw();
    }

    private MotionEvent twoFingers(long t, int action, float left, float right) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = i == 0 ? left : right;
            at[i].y = 200;
        }
        return MotionEvent.obtain(t, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void touch(MotionEvent event) {
        view.onTouchEvent(event);
        draw();
    }

    /** Draws the view, keeping the matrix the screen is drawn with. */
    private void draw() {
        shadowOf(Looper.getMainLooper()).idle();
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void setMatrix(Matrix matrix) {
                matrix.getValues(shown);
            }
        });
    }

    private void assertScale(float scale) {
        assertEquals(scale, shown[Matrix.MSCALE_X], 0.01f);
    }
}
