/*
 * Two-image switch: each click flips currState, swaps the drawn bitmap between the two decoded
 * resources and redraws. State and image start paired, false with bg1, and stay paired only while
 * every flip changes both.
 */
package com.evterex.tee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evterex.tee.R;

public class ToggleButton extends View implements View.OnClickListener {
	public boolean getState() {
		return this.currState;
	}
	private int firstx;
	private int lastx;
	private Bitmap backgroundBitmap;
	private Bitmap bg1;
	private Bitmap bg2;

	private Paint paint;
	/**
	 * Writing currState directly leaves the image unchanged; only onClick changes both together.
	 */
	public boolean currState = false;

	public ToggleButton(Context context) {
		super(context);
		initview();
	}
	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview();
	}

	public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initview();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored; the view asks for a third of the bitmap's width and
		// height, e.g. 100 by 40 for a 300 by 120 bitmap.
		setMeasuredDimension(backgroundBitmap.getWidth() / 3,
				backgroundBitmap.getHeight() / 3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
	}

	private void initview() {
		bg1 = BitmapFactory.decodeResource(getResources(), R.drawable.button_bg);
		bg2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_bg1);
		backgroundBitmap = bg1;
		paint = new Paint();
		paint.setAntiAlias(true);
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (currState == true) {
			currState = false;
		} else {
			currState = true;
		}
		flushState();
	}

	public void flushState() {
		// Swaps by comparing against bg1, not by reading currState, so calling it alone inverts
		// the image without changing the state.
		if (backgroundBitmap == bg1) {
			backgroundBitmap = bg2;
		} else {
			backgroundBitmap = bg1;
		}
		invalidate();
	}
}
