/*
 * Plain 2D helpers: the Euclidean distance between two points, and their midpoint written into a
 * PointF the caller supplies.
 */
package unnamed;

import android.graphics.PointF;
import android.util.FloatMath;

public abstract class GeometryUtils {
	
	public static float distance(float x0, float y0 , float x1, float y1) {
	    float dX = x0 - x1;
	    float dY = y0 - y1;
	    
	    // For example, (0,0) to (3,4) gives sqrt(9+16) = 5.
	    return FloatMath.sqrt(dX * dX + dY * dY);
	}
	
	public static void midPoint(float x0, float y0 , float x1, float y1, PointF midPoint) {
		if (midPoint == null) {
			throw new IllegalArgumentException("midPoint must not be null");
		}

		float avgX = (x0 + x1) / 2;
	    float avgY = (y0 + y1) / 2;
	    
	    midPoint.set(avgX, avgY);
	}
}
