/*
 * Draws the chin marker as a lower half-ellipse with a short vertical tick through the point.
 */
package com.elranor.widgets;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

class ChinFeature extends Feature {
		
	public ChinFeature(FaceView view,String name, Point point) {
		super(view,name,point);
		
	}

	@Override
	public void draw(Canvas canvas) {
		
		// The bounds are 12 units wide and 6 tall and end at point.y, so sweeping 0 to 180 degrees
		// clockwise draws only the lower half, whose lowest point is the feature point.
		canvas.drawArc(new RectF(point.x-view.unit*6,point.y-view.unit*6,point.x+view.unit*6,point.y), 0, 180, false, view.paint);        
        canvas.drawLine(point.x,point.y-view.unit,point.x, point.y+view.unit, view.paint);
		
	}


}
