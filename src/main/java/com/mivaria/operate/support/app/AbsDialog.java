/*
 * onCreate drops the title, sets the builder's layout, sizes the window from the builder's width
 * resource and applies the SDK-wide dialog animation. Only then does it call the subclass's
 * setupViews. The text helpers find views by id, so they work only after the content view is set.
 */
package com.mivaria.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.Res;

/**
 * A dialog that shows its builder's layout at its builder's width, then lets the subclass set up
 * its views.
 */
public abstract class AbsDialog extends Dialog {

    protected final Builder builder;

    public AbsDialog(Activity activity, Builder builder) {
        super(activity);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(builder.layout);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // A width of zero keeps the window's default width; otherwise the dimen resource is
            // converted to pixels.
            if (builder.width != 0) {
                params.width = getContext().getResources().getDimensionPixelSize(builder.width);
            }
            // Reads AlContext.options(), so AlContext.init must have run before any dialog is
            // created.
            if (AlContext.options().dialogAnim != 0) {
                params.windowAnimations = AlContext.options().dialogAnim;
            }
            window.setAttributes(params);
        }
        // Called last, so subclasses can find the views of the layout that was just set.
        setupViews();
    }

    public abstract void setupViews();

    /**
     * Sets the text of the TextView with this id.
     */
    public void setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * Paints the TextView's text with a horizontal gradient of the two colour resources.
     */
    public void setTextGradient(int id, int startColor, int endColor) {
        TextView view = findViewById(id);
        float width = view.getPaint().measureText(String.valueOf(view.getText()));
        // The end point is at least one pixel away, so the gradient keeps a length even for empty
        // text. Under CLAMP, pixels past the text width stay at the end colour.
        view.getPaint().setShader(new LinearGradient(0, 0, Math.max(width, 1), 0,
                Res.getColor(startColor), Res.getColor(endColor), Shader.TileMode.CLAMP));
        // Redraws the view with the new shader.
        view.invalidate();
    }

    public static class Builder {
        public int width;
        public int layout;

        public Builder width(int dimenRes) {
            this.width = dimenRes;
            return this;
        }

        public Builder layout(int layoutRes) {
            this.layout = layoutRes;
            return this;
        }
    }
}
