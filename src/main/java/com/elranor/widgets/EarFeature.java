package com.elranor.widgets;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

/**
 * Ear marker. Moving it re-centres the linked mouth horizontally.
 */
class EarFeature extends Feature {
	final FaceView view3;
	private MouthFeature mouth = null;
	
	public EarFeature(FaceView view,String name, Point point) {
		super(view, name, point);
		view3 =view;
	}

    @Override 
    public void move(float x,float y){
    	super.move(x, y);
    	// An ear with no mouth linked moves alone.
    	if(mouth!=null){
    		mouth.updateCenter();
    	}
    }
    
	 @Override
    public void draw(Canvas canvas) {	   
        
        // A box 6 units wide and 12 tall, centred on the point.
        canvas.drawRect(new RectF(point.x-view3.unit*3,point.y-view3.unit*6,point.x+view3.unit*3,point.y+view3.unit*6), view3.paint);
        
        canvas.drawLine(point.x,point.y-view3.unit,point.x, point.y+view3.unit, view3.paint);
        canvas.drawLine(point.x-view3.unit,point.y, point.x+view3.unit,point.y, view3.paint);
								  
	    }
	 
	 public void setMouth(Feature feature){
		 mouth =(MouthFeature) feature;
	 }
	
}
