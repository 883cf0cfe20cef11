/*
 * Draws a floating assist ball: an icon plus either a red dot at its upper right or a gradient
 * text bubble beside it, slid and rotated partly off the edge given by mode. Callers drive it
 * through setProgress (slide and rotation), setAlpha (fade, which also changes the measured width
 * in right mode) and updateContent (dot or text); each ends in invalidate or requestLayout, and
 * onDraw reads only that state and the Conf. The Builder fills a Conf with density-scaled sizes
 * and resources and hands it to an AssistScrollerView. Text and gradients live in the Conf and
 * stay cached across draws until updateContent clears them.
 */
package com.mivaria.operate.extension.fab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

class AssistBallView extends View {

    public static final float ZERO = 0;

    public static final int MODE_LEFT = 1;

    public static final int MODE_RIGHT = 2;

    public static final int MODE_TOP = 3;

    public static final int MODE_BOTTOM = 4;

    /**
     * Cosine of 45 degrees, used to place the dot on the ball's upper-right diagonal.
     */
    public static final float COS_45 = 0.707106769083f;


    public static Builder builder(Context context) {
        return new Builder(context);
    }


    public final Paint dotPaint;

    public final Paint bubblePaint;

    public final Conf conf;

    public RectF bubbleRect;

    public RectF textRect;

    public final Path bubblePath;

    /**
     * The edge the ball is tucked against; onDraw treats any value other than left, top and right
     * as bottom.
     */
    public int mode = MODE_LEFT; // 气泡模式

    public int alpha = 255;

    public int rotation; // 旋转角度

    /**
     * Slide amount as a fraction of the radius: 1 moves the ball half its size past the edge. A
     * negative value is stored but not redrawn by setProgress, and only changes the right-mode
     * bubble offset.
     */
    public float progress; // 伸缩进度

    public boolean showDot; // 是否显示小圆点

    public boolean showText; // 是否显示文本内容

    /**
     * The bubble offset from the last text draw; a different offset forces the rects and bubble
     * gradient to be rebuilt.
     */
    public int lastOffset = 0; // 用于缓存的偏移量

    /**
     * Cleared by setProgress with any rotation other than 360 and set again by restart; onDraw
     * reads it only for a right-mode text bubble whose progress is not positive.
     */
    public boolean isIdle = true;

    public AssistBallView(Context context, Conf conf) {
        super(context);
        this.conf = conf;

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        dotPaint.setTextAlign(Paint.Align.CENTER);

        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setTextSize(conf.dimen.textSize);

        bubblePath = new Path();
    }

    public void setAlpha(int alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            // Layout is requested as well because onMeasure's width depends on alpha (tucked in right
            // mode).
            requestLayout();
            invalidate();
        }
    }

    public int getSize() {
        return conf.dimen.size;
    }

    public void restart() {
        isIdle = true;
        // Only right mode with text reads isIdle in onDraw, so no other state needs a redraw here.
        if (this.mode == MODE_RIGHT && showText) {
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int radius = conf.dimen.size / 2;

        // Saving lets the bubble branch restore the untransformed canvas, so the bubble is not
        // rotated along with the icon.
        if (showText) {
            canvas.save();
        }

        // Example for left mode with a 110 px ball (radius 55) at progress 0.5: the canvas rotates
        // about (27.5, 55) and moves 27.5 px left.
        if (progress > 0) {
            if (mode == MODE_TOP) {
                canvas.rotate(rotation, radius, radius * (1 - progress));
                canvas.translate(ZERO, -radius * progress);
            } else if (mode == MODE_LEFT) {
                canvas.rotate(rotation, radius * (1 - progress), radius);
                canvas.translate(-radius * progress, ZERO);
            } else if (mode == MODE_RIGHT) {
                canvas.rotate(rotation, radius * (1 + progress), radius);
                canvas.translate(radius * progress, ZERO);
            } else {
                canvas.translate(ZERO, radius * progress);
            }
        } else if (!isIdle && this.mode == MODE_RIGHT && showText) {
            canvas.translate(conf.dimen.arrowOffset, ZERO);
        }

        // 画Logo
        Drawable drawable = conf.res.icon;
        drawable.setBounds(0, 0, conf.dimen.size, conf.dimen.size);
        drawable.setAlpha(alpha);
        drawable.draw(canvas);

        // 画小圆点
        if (showDot) {

            float redDotOuterRadius = conf.dimen.dotOuterRadius;

            float redDotRadius = conf.dimen.dotRadius;

            // Worked example with radius 55 and dot radius 8: (55 - 8) × COS_45 ≈ 33.2, so the
            // centre lands at about (84.8, 21.8).
            float redDotCentreX = ((radius - (radius - redDotRadius) * COS_45) + redDotRadius) + radius;
            float redDotCentreY = radius - (radius - redDotRadius) * COS_45;

            // 小红点外部白色圆
            dotPaint.setColor(Color.WHITE);
            dotPaint.setShader(null);
            canvas.drawCircle(redDotCentreX, redDotCentreY, redDotOuterRadius, dotPaint);

            // 小红点内部渐变色圆
            if (conf.res.dotGradient == null) {
                // Built once per Conf; the dot's position depends only on Conf sizes, so the
                // cached gradient stays aligned.
                conf.res.dotGradient = new LinearGradient(redDotCentreX - redDotRadius, redDotCentreY,
                        redDotCentreX + redDotRadius, redDotCentreY, conf.res.gradientColors,
                        conf.dimen.gradientStops, Shader.TileMode.CLAMP);
            }

            dotPaint.setShader(conf.res.dotGradient);
            canvas.drawCircle(redDotCentreX, redDotCentreY, redDotRadius, dotPaint);
        } else if (showText) { // 画文本框
            canvas.restore();

            float textLength = bubblePaint.measureText(conf.res.text);
            int offset = 0;
            // translate
            if (mode == MODE_TOP) {
                canvas.translate(conf.dimen.textOffsetX, -conf.dimen.offsetY);
            } else if (mode == MODE_LEFT) {
                canvas.translate(-radius * progress + conf.dimen.offsetX, -conf.dimen.textOffsetX);
            } else if (mode == MODE_RIGHT) {
                // Up to half progress the text keeps the arrow offset, beyond it shifts back by
                // half the stroke (integer division). Only a negative progress sets offset, which
                // moves the rects and text by arrowOffset.
                int textArrowOffset = progress <= .5 ? conf.dimen.arrowOffset : -conf.dimen.bubbleStroke / 2;
                if (progress >= ZERO) {
                    canvas.translate(radius * progress - textLength - conf.dimen.textOffsetX + textArrowOffset,
                            -conf.dimen.dotRadius);
                } else {
                    offset = conf.dimen.arrowOffset;
                    canvas.translate(radius * progress - textLength - conf.dimen.textOffsetX + textArrowOffset, -conf.dimen.textOffsetX);
                }
            } else {
                canvas.translate(conf.dimen.textOffsetX, radius * progress - conf.dimen.dotRadius);
            }

            // 气泡总长度
            float bubbleLength = textLength + conf.dimen.textPaddingX;
            // The bubble starts textOffsetX left of the centre while the text starts at the
            // centre, so e.g. at density 2 there is 10 px of padding on the left and 18 - 10 = 8
            // px on the right.
            float bubbleDx = radius - conf.dimen.textOffsetX;
            float bubbleDy = conf.dimen.bubbleTop;


            if (bubbleRect == null || offset != lastOffset) {
                // The outer rect is the text rect grown by bubbleStroke on every side; filled
                // white beneath the gradient, its rim shows as the border.
                bubbleRect = new RectF(bubbleDx - conf.dimen.bubbleStroke + offset, bubbleDy - conf.dimen.bubbleStroke,
                        bubbleDx + bubbleLength + conf.dimen.bubbleStroke + offset, bubbleDy +
                        conf.dimen.bubbleHeight + conf.dimen.bubbleStroke);
            }

            bubblePath.reset();
            // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left; the
            // left set squares the bottom-left corner and the right set the bottom-right, giving
            // the bubble's pointed corner.
            bubblePath.addRoundRect(bubbleRect, mode == MODE_RIGHT ? conf.dimen.rightCornerRadii :
                    conf.dimen.leftCornerRadii, Path.Direction.CW);

            // 文本框边框白色背景
            bubblePaint.setColor(Color.WHITE);
            bubblePaint.setShader(null);
            canvas.drawPath(bubblePath, bubblePaint);


            if (textRect == null || offset != lastOffset) {
                textRect = new RectF(bubbleDx + offset, bubbleDy, bubbleDx + bubbleLength + offset,
                        bubbleDy + conf.dimen.bubbleHeight);
            }


            bubblePath.reset();
            bubblePath.addRoundRect(this.textRect, mode == MODE_RIGHT ? conf.dimen.rightCornerRadii :
                    conf.dimen.leftCornerRadii, Path.Direction.CW);

            // 文本框中间渐变色
            if (conf.res.bubbleGradient == null || offset != lastOffset) {
                conf.res.bubbleGradient = new LinearGradient(textRect.left, textRect.top, textRect.right, textRect.top,
                        conf.res.gradientColors, conf.dimen.gradientStops, Shader.TileMode.CLAMP);
            }

            bubblePaint.setShader(conf.res.bubbleGradient);
            canvas.drawPath(bubblePath, bubblePaint);


            bubblePaint.setColor(Color.WHITE);
            bubblePaint.setShader(null);
            // With a non-zero offset the text moves with the rects, less textOffsetX; the baseline
            // is fixed.
            canvas.drawText(conf.res.text, radius + (offset == 0 ? 0 : (offset - conf.dimen.textOffsetX)),
                    conf.dimen.textBaseline, bubblePaint);

            lastOffset = offset;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Narrow size with no text, or in right mode when tucked; otherwise the wider width
        // leaves room for the bubble.
        setMeasuredDimension((!showText || (mode == MODE_RIGHT && alpha == AssistScrollerView.TUCKED_ALPHA))
                ? conf.dimen.size : conf.dimen.width, this.conf.dimen.size);
    }

    public void setProgress(int rotation, float progress) {
        // The idle flag is cleared before the equality check, so a call with unchanged progress
        // still marks the view as moving.
        if (rotation != 360) {
            isIdle = false;
        }

        if (progress == this.progress) {
            return;
        }

        this.progress = progress;
        if (rotation != this.rotation) {
            this.rotation = rotation;
        }
        // A negative progress is stored without a redraw and only takes effect on the next draw
        // triggered elsewhere.
        if (progress >= ZERO) {
            invalidate();
        }
    }

    public void updateContent(boolean hide, String text) {
        // Hiding clears both flags and returns before the caches are cleared, so the previous text
        // rects stay until new content arrives.
        if (hide) {
            showText = false;
            showDot = false;
            RedDotProvider.getInstance().setHidden(true);
            requestLayout();
            invalidate();
            return;
        } else if (TextUtils.isEmpty(text)) {
            showDot = true;
        } else {
            showText = true;
            // Text is stored in the Conf, so every view built on the same Conf draws it.
            conf.res.text = text;
        }
        RedDotProvider.getInstance().setHidden(false);

        // Rects and the cached bubble gradient are cleared so the bubble is re-measured for new
        // text.
        textRect = null;
        bubbleRect = null;
        conf.res.bubbleGradient = null;
        requestLayout();
        invalidate();
    }

    /******************************************************************************
     **                               Builder
     ******************************************************************************/

    public static class Builder {
        public final Context context;
        public final Conf conf;

        private Builder(Context context) {
            this.context = context;
            this.conf = new Conf();
            initDefaultValue();
        }

        public final void initDefaultValue() {
            // density is pixels per dp and scaleDensity pixels per sp; each size is truncated to
            // whole pixels, e.g. at density 2.75 size becomes 151 and width 195.
            float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, this.context.getResources().getDisplayMetrics());
            float scaleDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.0f, this.context.getResources().getDisplayMetrics());

            conf.dimen.width = (int) (density * 71f);
            conf.dimen.size = (int) (density * 55f);
            conf.dimen.textSize = (int) (scaleDensity * 8f);
            conf.dimen.dotRadius = (int) (density * 4f);
            conf.dimen.dotOuterRadius = (int) (density * 5.5);
            conf.dimen.bubbleStroke = (int) (density * 1.5);
            conf.dimen.textBaseline = (int) (density * 19);
            conf.dimen.textPaddingX = (int) (density * 9);
            conf.dimen.bubbleHeight = (int) (density * 12);
            conf.dimen.textOffsetX = (int) (density * 5);
            conf.dimen.offsetY = (int) (1 * density);
            conf.dimen.offsetX = (int) (6.5 * density);
            conf.dimen.bubbleTop = (int) (10 * density);


            conf.res.icon = com.mivaria.operate.support.Res.getDrawable(
                    com.mivaria.operate.support.Res.drawable("thee_ope_pop_logo_normal"));

            // Both the dot and the bubble gradient run between these two colors at stops 0 and 1.
            conf.res.gradientColors = new int[]{
                    com.mivaria.operate.support.Res.getColor(com.mivaria.operate.support.Res.color("thee_ope_color_fab_fe4e5a")),
                    com.mivaria.operate.support.Res.getColor(com.mivaria.operate.support.Res.color("thee_ope_color_fab_ff8e4f"))};

            conf.dimen.arrowOffset = (int) (16 * density);

            // Truncated to whole pixels before being stored as a float.
            float cornerRadius = (int) (density * 6);

            conf.dimen.leftCornerRadii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};

            conf.dimen.rightCornerRadii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, cornerRadius, cornerRadius};

            conf.dimen.gradientStops = new float[]{0f, 1f};
        }

        /**
         * Each call passes this Builder's same Conf instance, so views built from it share sizes,
         * text and cached gradients.
         */
        public AssistScrollerView build() {
            return new AssistScrollerView(context, conf);
        }
    }

    /**
     * Groups the pixel sizes and drawing resources; its fields are mutable, and the view writes
     * the text and cached gradients back into it.
     */
    public static class Conf {
        public final Dimen dimen = new Dimen();
        public final Res res = new Res();

        public class Dimen {
            public int width; // 可点击的宽度
            public int size; // 悬浮球的实际宽度
            public int offsetX; // X偏移量
            public int offsetY; // Y偏移量
            public int textSize; // 字体大小
            public int bubbleTop; // 气泡距离顶部的顶点
            public int dotRadius; // 红点的半径
            public int textOffsetX; // 文本偏移量
            public int textPaddingX; // 左右文字间距
            public int bubbleHeight; // 气泡高度
            public int dotOuterRadius; // 外部白色小圈的半径
            public int bubbleStroke; // 气泡边框大小
            public int textBaseline; //文本基线
            public int arrowOffset; // 气泡箭头偏移量
            public float[] gradientStops; // 渐变色断点
            public float[] rightCornerRadii; // 右边气泡圆角
            public float[] leftCornerRadii; // 左边气泡圆角
        }

        public class Res {
            public String text;
            public Drawable icon;
            public int[] gradientColors;
            public LinearGradient dotGradient; // 红点渐变色
            public LinearGradient bubbleGradient; // 气泡渐变色
        }
    }
}
