/*
 * ImageView that replaces normal drawing. Each onDraw renders the drawable into a bitmap the size
 * of the view, then paints a circle filled from that bitmap, so only the disc inside the circle
 * shows.
 */
package com.evterex.tee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image cut to the largest circle that fits the view.
 */
public class RoundImageView extends ImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// Nothing is drawn before layout or when there is no image. This check also prevents
		// creating a bitmap of zero size, which createBitmap rejects.
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		// A new bitmap is allocated on every draw.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas square = new Canvas(bitmap);
		// The drawable is stretched to the full view, so scaleType and padding have no effect, and
		// a non-square image is distorted before it is cut to a circle.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(square);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The circle is centred in the view with half the shorter side as its radius: a 200 by 120
		// view gets radius 60 at (100, 60). The clamp shader samples the bitmap at the same
		// coordinates.
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
	}
}
