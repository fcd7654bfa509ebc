package com.elranor.widgets;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

/**
 * Eye marker. It is drawn as a pupil of radius 2 units inside an oval 12 units by 6, with a
 * crosshair.
 */
class EyeFeature extends Feature{
	final FaceView view4;
	
	public EyeFeature(FaceView view,String name, Point point) {
		super(view,name,point);
		view4 =view;
	}

	 @Override
    public void draw(Canvas canvas) {
	   
        canvas.drawCircle(point.x, point.y, view4.unit*2, view4.paint);        
        canvas.drawOval(new RectF(point.x-view4.unit*6,point.y-view4.unit*3,point.x+view4.unit*6,point.y+view4.unit*3), view4.paint);        
        canvas.drawLine(point.x,point.y-view4.unit,point.x, point.y+view4.unit, view4.paint);
        canvas.drawLine(point.x-view4.unit,point.y, point.x+view4.unit,point.y, view4.paint);
								  
	    }
	
}
