package com.elranor.widgets;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

class ChinFeature extends Feature {
	final FaceView view2;
		
	public ChinFeature(FaceView view,String name, Point point) {
		super(view,name,point);
		
		view2=view;
	}

	@Override
	public void draw(Canvas canvas) {
		
		// Lower half of an oval 12 units wide and 6 tall whose bottom edge is at the point, so the
		// curve bottoms out at the chin point.
		canvas.drawArc(new RectF(point.x-view2.unit*6,point.y-view2.unit*6,point.x+view2.unit*6,point.y), 0, 180, false, view2.paint);        
        canvas.drawLine(point.x,point.y-view2.unit,point.x, point.y+view2.unit, view2.paint);
		
	}


}
