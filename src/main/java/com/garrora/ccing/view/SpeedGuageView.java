/*
 * Draws a speed gauge by revealing only part of a gauge image. An arc whose sweep is proportional
 * to the current speed is painted into a mask, and the image is kept only where that mask has been
 * drawn. setCurrentSpeed clamps the value to the maximum and requests a redraw. onDraw picks the
 * image from the wallpaper setting and rebuilds both bitmaps on each pass.
 */
package com.garrora.ccing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garrora.ccing.shareddata.SharedDataManager;
import com.garrora.ccing.shareddata.SharedDataProvider;
import com.lorrilia.ponincar.R;

/**
 * Speed gauge view
 */
public class SpeedGuageView extends ImageView {

    /**
     * The full sweep in degrees, reached when the current speed equals the maximum.
     */
    private static final int TOTAL_ANGLE = 260;
    private int mMaxSpeedValue = 200;
    private int mCurrentSpeedValue = 0;

    public SpeedGuageView(Context context) {
        this(context, null);
    }

    public SpeedGuageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedGuageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 설정 가능한 최대 속도를 설정합니다.
     *
     * @param maxSpeed 최대 속도
     */
    public void setMaxSpeed(int maxSpeed) {
        mMaxSpeedValue = maxSpeed;
    }

    /**
     * 현재 속도를 설정합니다.
     *
     * @param currentSpeed 현재 속도
     */
    public void setCurrentSpeed(int currentSpeed) {
        // Only values above the maximum are clamped. Zero or negative speeds are stored but draw
        // no arc.
        if (currentSpeed > mMaxSpeedValue) {
            currentSpeed = mMaxSpeedValue;
        }
        mCurrentSpeedValue = currentSpeed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int themeIdx = SharedDataManager.getInstance().getWallpaperSetting(getContext());

        Bitmap bitmap;
        if (themeIdx == SharedDataProvider.EXTRA.VALUE_WALLPAPER_CCING) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_gauge_gold_on);

        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_gauge_on);
        }

        // Both bitmaps match the source image size. resultBitmap receives the composite and
        // gaugeBitmap holds the arc mask.
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap gaugeBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas gaugeCanvas = new Canvas(resultBitmap);
        Canvas angleCanvas = new Canvas(gaugeBitmap);
        Paint gaugePaint = new Paint();

        gaugePaint.setAntiAlias(true);
        // The stroke is centred on the oval inscribed in the bitmap, so the outer half of its
        // width is clipped.
        gaugePaint.setStrokeWidth(150);
        gaugePaint.setStyle(Paint.Style.STROKE);
        gaugePaint.setColor(Color.parseColor("#FFFFFFFF"));

        if (mCurrentSpeedValue > 0) {
            RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The arc starts at 140 degrees, measured clockwise from 3 o'clock, and the sweep uses
            // integer math. For example, speed 100 of 200 sweeps 260 * 100 / 200 = 130 degrees.
            angleCanvas.drawArc(rectF, 140f, TOTAL_ANGLE * mCurrentSpeedValue / mMaxSpeedValue, false, gaugePaint);
        }

        // DST_IN keeps the gauge image only where the mask drawn next has alpha, so a speed of
        // zero leaves resultBitmap empty.
        gaugePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        gaugeCanvas.drawBitmap(bitmap, 0, 0, null);
        gaugeCanvas.drawBitmap(gaugeBitmap, 0, 0, gaugePaint);
        canvas.drawBitmap(resultBitmap, 0, 0, null);

    }
}
