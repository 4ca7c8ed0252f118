/*
 * Stand-in for the Umeng share SDK (not served by any registry reachable here): only what the app calls.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage extends BaseMediaObject {
    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        super(null);
        this.bitmap = bitmap;
    }

    public UMImage(Context context, int resId) {
        super("res:" + resId);
        this.bitmap = null;
    }

    public UMImage(Context context, String url) {
        super(url);
        this.bitmap = null;
    }

    @Override
    public String toString() {
        return bitmap == null ? super.toString() : "UMImage(" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")";
    }
}
