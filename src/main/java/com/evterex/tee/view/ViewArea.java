package com.evterex.tee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.evterex.tee.comment.Global;

public class ViewArea extends FrameLayout {

    // 操作的view
    private TouchView touchView;

    private int imgW, imgH;

    public ViewArea(Context context, Bitmap bitmap) {
        super(context);

        touchView = new TouchView(context);
        touchView.setImageBitmap(bitmap);

        imgW = bitmap.getWidth();
        imgH = bitmap.getHeight();

        int layout_w = imgW > Global.WIN_WIDTH ? Global.WIN_WIDTH : imgW;
        int layout_h = imgH > Global.WIN_HEIGHT ? Global.WIN_HEIGHT : imgH;
        // The longer side is fitted to the window, keeping the aspect ratio; e.g. a 2000x1000
        // image with a window width of 1080 gives 1080x540. A portrait image that is only wider
        // than the window is fitted to its width: 1200x1500 in 1080x1920 gives 1080x1350.
        if (imgW >= imgH) {
            if (layout_w == Global.WIN_WIDTH) {
                // The float cast keeps the ratio from truncating to 0 in integer division.
                layout_h = (int) (imgH * ((float) Global.WIN_WIDTH / imgW));
            }
        } else {
            if (layout_h == Global.WIN_HEIGHT) {
                layout_w = (int) (imgW * ((float) Global.WIN_HEIGHT / imgH));
            } else if (layout_w == Global.WIN_WIDTH) {
                layout_h = (int) (imgH * ((float) Global.WIN_WIDTH / imgW));
            }
        }
        touchView.setLayoutParams(new LayoutParams(layout_w, layout_h));
        addView(touchView);
    }

    public Bitmap clip() {
        return touchView.clip();
    }
}
