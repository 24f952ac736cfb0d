/*
 * Animates a layout's top padding to slide its content up or down, with a duration scaled by the
 * distance moved relative to 75 dp.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.seltaren.android.presentation.presession.PreSessionLayout;

public class SlideAnimation extends Animation {

    public enum Direction {
        UP, DOWN
    }

    private PreSessionLayout layout;
    private int startPadding;
    private float totalOffset;

    private final float SLIDE_DISTANCE_DP = 75.0f;

    public SlideAnimation(PreSessionLayout layout, Direction direction, int duration) {

        this.layout = layout;

        float totalDistanceInPx = SLIDE_DISTANCE_DP * layout.getResources().getDisplayMetrics().density;

        startPadding = layout.getPaddingTop();
        if (direction == Direction.UP) {
            // Example at density 2.0: the slide distance is 150 px; with start padding 150, UP
            // gives an offset of 300 and twice the given duration, ending at padding -150, while
            // DOWN gives 150 and the given duration, ending at 0.
            totalOffset = startPadding + (SLIDE_DISTANCE_DP * layout.getResources().getDisplayMetrics().density);
        }
        else if (direction == Direction.DOWN) {
            totalOffset = startPadding;
        }
        setDuration((long)(Math.abs(totalOffset) / totalDistanceInPx * duration));
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime <= 1.0f) {
            int newMarginTop = startPadding - (int)(totalOffset * interpolatedTime);
            layout.setPadding(0, newMarginTop, 0, 0);
        }
    }
}
