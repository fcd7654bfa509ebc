/*
 * Draws an ear marker as an upright rectangle with a crosshair, and recentres the linked mouth
 * horizontally whenever this ear is dragged.
 */
package com.elranor.widgets;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

class EarFeature extends Feature {
	private MouthFeature mouth = null;
	
	public EarFeature(FaceView view,String name, Point point) {
		super(view, name, point);
	}

    @Override 
    public void move(float x,float y){
    	super.move(x, y);
    	// The link is set afterwards through setMouth, so until then moving an ear affects only
    	// itself.
    	if(mouth!=null){
    		mouth.updateCenter();
    	}
    }
    
	 @Override
    public void draw(Canvas canvas) {	   
        
        // The rectangle is 6 units wide and 12 tall, centred on the point.
        canvas.drawRect(new RectF(point.x-view.unit*3,point.y-view.unit*6,point.x+view.unit*3,point.y+view.unit*6), view.paint);
        
        canvas.drawLine(point.x,point.y-view.unit,point.x, point.y+view.unit, view.paint);
        canvas.drawLine(point.x-view.unit,point.y, point.x+view.unit,point.y, view.paint);
								  
	    }
	 
	 public void setMouth(Feature feature){
		 mouth =(MouthFeature) feature;
	 }
	
}
