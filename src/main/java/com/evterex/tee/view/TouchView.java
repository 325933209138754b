/*
 * Crop view for a picture: one finger drags it, two fingers pinch-zoom it, and on release it
 * slides back and is resized so it covers a square window WIN_WIDTH on a side, centred vertically
 * in WIN_HEIGHT. onTouchEvent moves the view through layout calls, setScale resizes it in steps
 * and re-centres it with alignCenter, and clip cuts the window's square out of a rendering of the
 * view. mode, the saved finger coordinates and beforeLenght carry each gesture from one event to
 * the next.
 */
package com.evterex.tee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.evterex.tee.comment.Global;

public class TouchView extends ImageView{

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int BIGGER = 3;
	static final int SMALLER = 4;
	private int start_x,start_y,stop_x,stop_y;  
    private float beforeLenght,afterLenght;
    private TranslateAnimation trans;  
    private int top;
    private int left;
	private int mode = NONE;
	/**
	 * Fraction of width and height each edge moves per resize step.
	 */
	private float scale = (float) 0.04;

	public TouchView(Context context) {
		super(context);
		this.setPadding(0, 0, 0, 0);
		this.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// The listener stays registered, so on every global layout pass the view
						// is grown until both sides reach WIN_WIDTH, then centred.
						while (getHeight() < Global.WIN_WIDTH
								|| getWidth() < Global.WIN_WIDTH) {
							setScale(scale,BIGGER);
						}
						alignCenter();
					}
				});
	}
	
	private void alignCenter() {
		// 使视图居中
		if(getWidth() < Global.WIN_WIDTH){
			// Both branches give (WIN_WIDTH - width) / 2; a 900 px wide view with WIN_WIDTH 720
			// gets left -90.
			left = (Global.WIN_WIDTH - getWidth()) / 2;
		}else{
			left =  -(getWidth() - Global.WIN_WIDTH) / 2;
		}
		
		if(getHeight() < Global.WIN_HEIGHT){
			top = (Global.WIN_HEIGHT - getHeight()) / 2;
		}else{    
			top= - (getHeight() - Global.WIN_HEIGHT) / 2;
		}
		setPosition(left, top, left + getWidth(), top + getHeight());
	}
	
	private float spacing(MotionEvent event) {    
        float x = event.getX(0) - event.getX(1);    
        float y = event.getY(0) - event.getY(1);    
        return FloatMath.sqrt(x * x + y * y);      
	}
	
	@Override    
    public boolean onTouchEvent(MotionEvent event) {    
        switch(event.getAction() & MotionEvent.ACTION_MASK){    
            case MotionEvent.ACTION_DOWN:    
                mode=DRAG;  
                 
                // Subtracting getLeft and getTop from the raw screen position keeps where the
                // finger grabbed the view, which ACTION_MOVE subtracts back out to place it.
                stop_x = (int) event.getRawX();    
                stop_y = (int) event.getRawY();    
                start_x = stop_x - TouchView.this.getLeft();    
                start_y = stop_y - TouchView.this.getTop();    
                
                if (event.getPointerCount() == 2) 
                    beforeLenght = spacing(event);    
                break;    
            case MotionEvent.ACTION_UP:
            	int disX = 0;
            	int disY = 0;
            	
            	// The window runs from (WIN_HEIGHT - WIN_WIDTH) / 2 to (WIN_HEIGHT + WIN_WIDTH) /
            	// 2, e.g. 280 to 1000 for 720 by 1280. A top below 280 is pulled up to it,
            	// otherwise a bottom above 1000 is pushed down; a top at 400 gives disY 120.
            	if(this.getHeight() <= Global.WIN_HEIGHT) {
            		if(this.getTop() > (Global.WIN_HEIGHT - Global.WIN_WIDTH) / 2) {
            			disY = this.getTop() - (Global.WIN_HEIGHT - Global.WIN_WIDTH) / 2;
            			this.layout(this.getLeft(), (Global.WIN_HEIGHT - Global.WIN_WIDTH) / 2, this.getRight(), (Global.WIN_HEIGHT - Global.WIN_WIDTH) / 2 + this.getHeight());
            		} else if(this.getBottom() <= Global.WIN_HEIGHT - (Global.WIN_HEIGHT - Global.WIN_WIDTH) / 2) {
            			disY = (this.getHeight() - Global.WIN_HEIGHT + (Global.WIN_HEIGHT - Global.WIN_WIDTH) / 2 + this.getTop());
            			this.layout(this.getLeft(), Global.WIN_HEIGHT - this.getHeight() - (Global.WIN_HEIGHT - Global.WIN_WIDTH) / 2, this.getRight(), Global.WIN_HEIGHT - (Global.WIN_HEIGHT - Global.WIN_WIDTH) / 2);
            		}
            	} else {
            		if(this.getTop() > (Global.WIN_HEIGHT - Global.WIN_WIDTH) / 2) {
            			disY = this.getTop() - (Global.WIN_HEIGHT - Global.WIN_WIDTH) / 2;
            			this.layout(this.getLeft(), (Global.WIN_HEIGHT - Global.WIN_WIDTH) / 2, this.getRight(), (Global.WIN_HEIGHT - Global.WIN_WIDTH) / 2 + this.getHeight());
            		} else if(this.getBottom() < (Global.WIN_HEIGHT + Global.WIN_WIDTH) / 2) {
            			disY = this.getHeight() - (Global.WIN_HEIGHT + Global.WIN_WIDTH) / 2 + this.getTop();
            			this.layout(this.getLeft(), (Global.WIN_HEIGHT + Global.WIN_WIDTH) / 2 - this.getHeight(), this.getRight(), (Global.WIN_HEIGHT + Global.WIN_WIDTH) / 2);
            		}
            	}
            	
            	// Narrower views are kept inside 0 to WIN_WIDTH; wider ones may leave no gap at
            	// either edge. Width 900 at left -250 gives X2 -70, so the view moves to left -180
            	// with disX -70.
            	if(this.getWidth() <= Global.WIN_WIDTH) {
            		if(this.getLeft() < 0) {
            			disX = this.getLeft();
            			this.layout(0, this.getTop(), this.getWidth() + 0, this.getBottom());
            		} else if(this.getRight() > Global.WIN_WIDTH) {
            			disX = this.getWidth() - Global.WIN_WIDTH + this.getLeft();
            			this.layout(Global.WIN_WIDTH - this.getWidth(), this.getTop(), Global.WIN_WIDTH, this.getBottom());
            		} 
            	} else {
            		int X1 = this.getLeft();
            		int X2 = this.getWidth() - Global.WIN_WIDTH + this.getLeft();
            		if(X1 > 0) {
            			disX = X1;
            			this.layout(0, this.getTop(), this.getWidth() + 0, this.getBottom());
            		} else if(X2 < 0) {
            			disX = X2;
            			this.layout(Global.WIN_WIDTH - this.getWidth(), this.getTop(), Global.WIN_WIDTH, this.getBottom());
            		}
            	}
            	// Keeps each side between WIN_WIDTH and four times it; any step re-centres through
            	// alignCenter, replacing the snapped position.
            	while (getHeight() < Global.WIN_WIDTH
								|| getWidth() < Global.WIN_WIDTH) {
							setScale(scale,BIGGER);
				}
				while (getHeight() > Global.WIN_WIDTH * 4
								|| getWidth() > Global.WIN_WIDTH * 4) {
							setScale(scale,SMALLER);
				}
				if(disX != 0 || disY != 0) {
					// Starting offset by the recorded jump, the view appears to slide from where
					// it was released into place.
					trans = new TranslateAnimation(disX, 0, disY, 0);  
					trans.setDuration(500);  
					this.startAnimation(trans);
				}
				mode = NONE;  
            	break;    
            case MotionEvent.ACTION_POINTER_DOWN:    
                // Zoom starts only if the fingers are over 10 px apart; that distance becomes the
                // baseline.
                if (spacing(event) > 10f) {    
                    mode = ZOOM;    
                    beforeLenght = spacing(event);    
                }    
                break;    
            case MotionEvent.ACTION_POINTER_UP:  
                // The remaining finger does not drag until a new ACTION_DOWN.
                mode = NONE;  
                break;   
            case MotionEvent.ACTION_MOVE:    
                if (mode == DRAG) {    
                    // Placement uses the coordinates kept at the previous event; this event's are
                    // stored for the next.
                    setPosition(stop_x - start_x, stop_y - start_y,    
                            stop_x - start_x + TouchView.this.getWidth(),    
                            stop_y - start_y + TouchView.this.getHeight());    
                    stop_x = (int) event.getRawX();    
                    stop_y = (int) event.getRawY();    
                    }  
                else if (mode == ZOOM) {    
                    if (spacing(event) > 10f) {    
                        afterLenght = spacing(event);    
                        float gapLenght = afterLenght - beforeLenght;    
                        // A change over 5 px makes one step, only while wider than 70 px; the
                        // baseline moves only on a step, so 200, 203, 207 gives one step up at
                        // 207.
                        if (gapLenght == 0) {    
    
                            } 
                        else if (Math.abs(gapLenght) > 5f 
                        		&& getWidth() > 70) {    
                            if (gapLenght > 0) 
                                setScale(scale,BIGGER);    
                            else   
                                setScale(scale,SMALLER);    
                            beforeLenght = afterLenght;    
                            }  
                        }  
                  }   
                break;    
        }  
        // Consuming every event keeps the rest of each gesture coming to this view.
        return true;
	}  
	
	private void setScale(float temp, int flag) {
		// Each edge moves at least 1 px, so a side under 25 px (or 0, before an image is laid out)
		// still changes and the size loops end.
		int dw = Math.max(1, (int) (getWidth() * temp));
		int dh = Math.max(1, (int) (getHeight() * temp));
		// Every edge moves by dw or dh, so a side changes by 8%: a 500 px width becomes 540 or
		// 460.
		if (flag == BIGGER) {
			setFrame(this.getLeft() - dw,
					this.getTop() - dh,
					this.getRight() + dw, this.getBottom() + dh);
			alignCenter();
		} else if (flag == SMALLER) {
			setFrame(this.getLeft() + dw,
					this.getTop() + dh,
					this.getRight() - dw, this.getBottom() - dh);
			alignCenter();
		}
	}

	private void setPosition(int left, int top, int right, int bottom) {
		this.layout(left, top, right, bottom);
	}
    //裁剪
    public Bitmap clip() {
		// A view not yet laid out has zero size, which createBitmap rejects.
		Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		this.draw(canvas);
		int x, y;
		// x and y are the window's top-left corner in view coordinates, clamped to 0.
		if(-this.getLeft() > 0) {
			x = -this.getLeft();
		} else {
			x = 0;
		}
		if((Global.WIN_HEIGHT - Global.WIN_WIDTH) / 2 - this.getTop() > 0) {
			y = (Global.WIN_HEIGHT - Global.WIN_WIDTH) / 2 - this.getTop();
		} else {
			y = 0;
		}
		// Right minus left is the width, so this is WIN_WIDTH. A 900 by 900 view at left -90, top
		// 190 with window top 280 gives x 90, y 90, and the 720 square fits.
		int width = (this.getWidth() - this.getRight() + this.getLeft() + Global.WIN_WIDTH);
		// null when the square would run past the rendering on the right or bottom.
		if(width + x > this.getWidth() || width + y > this.getHeight()) {
			return null;
		} else {
			Bitmap cBitmap = Bitmap.createBitmap(bitmap, x, y, width, width);
			return cBitmap;
		}
	}
}
