package com.melmeren.empowernetworking.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws only the left share of itself given by the clip percentage, from 0 (no
 * image) to 1 (the whole image, the default).
 */
public class ClipedImageView extends ImageView {

    protected float clipPercentage = 1f;

    public ClipedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClipPercentage(float clipPercentage) {
        this.clipPercentage = clipPercentage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(0, 0, getWidth() * clipPercentage, getHeight());
        super.onDraw(canvas);
        canvas.restore();
    }

}
