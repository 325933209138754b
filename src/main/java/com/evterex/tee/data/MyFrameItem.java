/*
 * Plain field holder with no logic. Whoever builds a row sets tag and then the fields that belong
 * to that kind of row.
 */
package com.evterex.tee.data;

import android.graphics.Bitmap;

/**
 * One row of a frame page: tag 1 a picture, tag 2 a video cover.
 */
public class MyFrameItem {
    public int tag;
    public String picUrl;
    public Bitmap bitmap;
    public String coverUrl;
    public String videoUrl;
    public int imgW;
    public int imgH;
}
