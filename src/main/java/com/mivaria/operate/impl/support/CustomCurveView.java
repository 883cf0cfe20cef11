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

        if(getWidth() < startX){
            startX = getWidth();
        }

        Path path = new Path();
        path.moveTo(startX, startY);
        path.quadTo(0, 0, DLLRes.dip2px(2), stopY);
        canvas.drawPath(path, mPaint);

        PathMeasure pathMeasure = new PathMeasure(path, false);
        float endF = pathMeasure.getLength() * 6 / 8;
        float startF = pathMeasure.getLength() / 8;
        float[] mStartPos = new float[2];
        float[] mEndPos = new float[2];
        pathMeasure.getPosTan(startF, mEndPos, null);
        pathMeasure.getPosTan(endF, mStartPos, null);
        Shader shader = new LinearGradient(mStartPos[0], mStartPos[1], mEndPos[0], mEndPos[1], Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP);

        mSecondPaint.setShader(shader);
        mSecondPaint.setAlpha((int)(0.4f * 255));
        Path path1 = new Path();
        pathMeasure.getSegment(startF, endF, path1, true);
        Path path2 = new Path();
        path1.offset(offset, offset, path2);
        canvas.drawPath(path2, mSecondPaint);

        // 获取路径的边界
        RectF bounds = new RectF();
        path1.computeBounds(bounds, true);

        float x = bounds.centerX() - mFingerBitmap.getWidth() / 2 - (startX < DLLRes.dip2px(142) ? ((startX - DLLRes.dip2px(142)) / 6) : offset);
        float y = bounds.bottom - offset;
        canvas.drawBitmap(mFingerBitmap, x, y, null);

        Path path4 = new Path();
        path4.moveTo(startX, startY);
        path4.lineTo(getWidth(), startY);
        path4.moveTo(stopX, stopY);
        path4.lineTo(stopX, getHeight());
        canvas.drawPath(path4, mPaint);
    }
}
