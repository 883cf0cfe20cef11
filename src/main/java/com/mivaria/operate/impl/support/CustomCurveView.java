/*
 * Draws a dashed white quadratic curve from near the top-right down to the left edge, plus a thick
 * faded copy of its middle shifted down-right. It also draws a finger bitmap below that copy and
 * dashed lines that extend the curve ends to the right and bottom edges. init prepares the paints,
 * bitmap and endpoints once, and onDraw rebuilds every path from them on each draw.
 */
package com.mivaria.operate.impl.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.mivaria.operate.support.Res;

public class CustomCurveView extends View {
    private Paint mPaint;
    private Paint mSecondPaint;
    private float startX;
    private float startY;
    private float stopX;
    private float stopY;
    private float offset = DLLRes.dip2px(13);
    Bitmap mFingerBitmap;
    private DashPathEffect dashPathEffect;

    public CustomCurveView(Context context) {
        super(context);
        init();
    }

    public CustomCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(DLLRes.dip2px(2));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // 创建虚线效果
        float[] intervals = {DLLRes.dip2px(7), DLLRes.dip2px(5)};
        dashPathEffect = new DashPathEffect(intervals, 0);
        mPaint.setPathEffect(dashPathEffect);

        mSecondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSecondPaint.setColor(Color.WHITE);
        mSecondPaint.setStrokeWidth(DLLRes.dip2px(15));
        mSecondPaint.setStyle(Paint.Style.STROKE);
        mSecondPaint.setStrokeCap(Paint.Cap.ROUND);

        mFingerBitmap = BitmapFactory.decodeResource(getResources(), Res.drawable("thee_ope_speed_index_finger"));
        startX = DLLRes.dip2px(142);
        startY = DLLRes.dip2px(2);

        stopX = DLLRes.dip2px(2);
        stopY = DLLRes.dip2px(112);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The clamp writes the field, so once the start is narrowed it stays narrowed on later
        // draws even if the view grows.
        if(getWidth() < startX){
            startX = getWidth();
        }

        Path path = new Path();
        path.moveTo(startX, startY);
        path.quadTo(0, 0, DLLRes.dip2px(2), stopY);
        canvas.drawPath(path, mPaint);

        PathMeasure pathMeasure = new PathMeasure(path, false);
        // The copy spans one eighth to six eighths of the curve length, e.g. 25 to 150 on a curve
        // 200 long.
        float segmentEnd = pathMeasure.getLength() * 6 / 8;
        float segmentStart = pathMeasure.getLength() / 8;
        float[] gradientStart = new float[2];
        float[] gradientEnd = new float[2];
        // The nearer point becomes the gradient's transparent end and the farther one its white
        // end, so the copy fades out toward the top-right; CLAMP keeps the end colours beyond
        // those points.
        pathMeasure.getPosTan(segmentStart, gradientEnd, null);
        pathMeasure.getPosTan(segmentEnd, gradientStart, null);
        Shader shader = new LinearGradient(gradientStart[0], gradientStart[1], gradientEnd[0], gradientEnd[1], Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP);

        mSecondPaint.setShader(shader);
        mSecondPaint.setAlpha((int)(0.4f * 255));
        Path segment = new Path();
        pathMeasure.getSegment(segmentStart, segmentEnd, segment, true);
        Path shiftedSegment = new Path();
        // The shift goes into a new path and leaves segment unmoved, so the bounds below describe
        // the unshifted piece.
        segment.offset(offset, offset, shiftedSegment);
        canvas.drawPath(shiftedSegment, mSecondPaint);

        // 获取路径的边界
        RectF bounds = new RectF();
        segment.computeBounds(bounds, true);

        // The bitmap is centred on the piece, then normally moved left by offset. When startX was
        // clamped below dip2px(142), the term (startX - dip2px(142)) / 6 is negative and moves it
        // right instead, e.g. 10 right when startX is 60 short.
        float x = bounds.centerX() - mFingerBitmap.getWidth() / 2 - (startX < DLLRes.dip2px(142) ? ((startX - DLLRes.dip2px(142)) / 6) : offset);
        float y = bounds.bottom - offset;
        canvas.drawBitmap(mFingerBitmap, x, y, null);

        Path edges = new Path();
        edges.moveTo(startX, startY);
        edges.lineTo(getWidth(), startY);
        edges.moveTo(stopX, stopY);
        edges.lineTo(stopX, getHeight());
        canvas.drawPath(edges, mPaint);
    }
}
