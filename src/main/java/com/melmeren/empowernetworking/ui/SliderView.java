package com.melmeren.empowernetworking.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.branoza.prospectus.R;

/**
 * A horizontal bar filled from the left to progress percent of its width. The progress property
 * (0 to 100) is what RankAdvancementFragment's ObjectAnimator animates.
 */
public class SliderView extends View {

    protected float progress;
    protected Paint paint = new Paint();

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.blue));
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }

}
