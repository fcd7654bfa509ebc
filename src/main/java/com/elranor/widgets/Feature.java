/*
 * Base for draggable face markers: holds a name and a pixel point, hit-tests touches within 64 px
 * and moves by truncating float coordinates.
 */
package com.elranor.widgets;

import android.graphics.Canvas;
import android.graphics.Point;

abstract class  Feature{	
    /**
     * The Point is stored by reference, so move mutates whatever object setPoint received.
     */
    protected Point point;    
    protected String name;
    final FaceView view;
    
    public Feature(FaceView view,String name,Point point) {    	
    	this.view = view;
    	this.setName(name);
    	this.setPoint(point);   	
    }
    
    public abstract void draw(Canvas canvas);
    
    public double distanceTo(double x,double y) {
	    return Math.sqrt(Math.pow(x-point.x,2)+Math.pow(y-point.y,2));
    }
    
    public String getName(){
    	return name;
    }
    
    public void move(float x,float y){
    	// Casting truncates toward zero, so 12.9 becomes 12.
    	point.x=(int)x;
    	point.y=(int)y;
    }
    
    
	
	public void setPoint(Point point) {
		this.point = point;
	}

	public void setName(String name) {
		this.name = name;
	}

    public Point getPoint() {
			return point;
	}

    public boolean isNear(double x,double y){
	    return distanceTo(x,y)<=64;
     }    
}
