/*
 * Draws the mouth marker linked to both ears; dragging moves only its height, while its x stays
 * midway between the ears.
 */
package com.elranor.widgets;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

class MouthFeature extends Feature {
	
	private Feature leftEar = null;
	private Feature rightEar = null;
			
	public MouthFeature(FaceView view,String name, Point point) {
		super(view,name,point);
	}
	
	@Override 
    public void move(float x,float y){
    	
		// setEars sets both ears together, so one null check covers them; the finger's x is never
		// used here.
		if(leftEar!=null){
			// Integer midpoint: ears at x 100 and 301 put the mouth at 200.
			point.x=(leftEar.getPoint().x+rightEar.getPoint().x)/2;
		}
		
		point.y=(int)y;
    }

	@Override
	public void draw(Canvas canvas) {		
		
		canvas.drawOval(new RectF(point.x-view.unit*12,point.y-view.unit*3,point.x+view.unit*12,point.y+view.unit*3), view.paint);        
        canvas.drawLine(point.x-view.unit*12,point.y,point.x+view.unit*12, point.y, view.paint);
        
        if(leftEar!=null){
        	// Connects each end of the mouth line to its ear.
        	canvas.drawLine(point.x-view.unit*12,point.y,leftEar.point.x,leftEar.point.y, view.paint);
        	canvas.drawLine(point.x+view.unit*12,point.y,rightEar.point.x,rightEar.point.y, view.paint);
        }
		
	}

	public void setEars(Feature l_ear, Feature r_ear) {
		leftEar = l_ear;
		rightEar = r_ear;
		
	}

	public void updateCenter() {
		if(leftEar!=null){
			point.x=(leftEar.getPoint().x+rightEar.getPoint().x)/2;
		}		
	}

}
