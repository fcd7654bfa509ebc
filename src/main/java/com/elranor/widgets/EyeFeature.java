/*
 * Draws an eye marker: a pupil circle of radius 2 units inside an ellipse 12 units wide and 6
 * tall, with a crosshair on the point.
 */
package com.elranor.widgets;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

class EyeFeature extends Feature{
	
	public EyeFeature(FaceView view,String name, Point point) {
		super(view,name,point);
	}

	 @Override
    public void draw(Canvas canvas) {
	   
        canvas.drawCircle(point.x, point.y, view.unit*2, view.paint);        
        canvas.drawOval(new RectF(point.x-view.unit*6,point.y-view.unit*3,point.x+view.unit*6,point.y+view.unit*3), view.paint);        
        canvas.drawLine(point.x,point.y-view.unit,point.x, point.y+view.unit, view.paint);
        canvas.drawLine(point.x-view.unit,point.y, point.x+view.unit,point.y, view.paint);
								  
	    }
	
}
