package com.mivaria.operate.impl.speedup;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.support.Res;

/**
 * The small speed control that stands on the game in minimal mode: its state icon; a tap
 * turns the speed change on or off. The first time it shows, a guide shows over the game until
 * its "known" button is tapped.
 */
public class FloatControlView {

    View view;
    View guide;
    boolean guideKnown;

    public void show(Activity activity) {
        hide();
        ViewGroup content = activity.findViewById(android.R.id.content);
        view = LayoutInflater.from(activity).inflate(Res.layout("thee_ope_speed_float_view"), content, false);
        view.setOnClickListener(v -> {
            SpeedupConfig config = GameTool.getInstance().configManager().gameConfig().speedupConfig;
            if (config.open) {
                GameTool.getInstance().speedup().disableSpeedup(activity);
            } else {
                GameTool.getInstance().speedup().enableSpeedup(activity);
            }
        });
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        if (!guideKnown) {
            guide = LayoutInflater.from(activity).inflate(Res.layout("thee_ope_speed_float_guide"), content, false);
            guide.findViewById(Res.id("thee_ope_speed_guide_bt_known")).setOnClickListener(v -> {
                guideKnown = true;
                content.removeView(guide);
                guide = null;
            });
            content.addView(guide);
        }
        refresh();
    }

    public void hide() {
        for (View shown : new View[]{view, guide}) {
            if (shown != null && shown.getParent() != null) {
                ((ViewGroup) shown.getParent()).removeView(shown);
            }
        }
        view = null;
        guide = null;
    }

    public void refresh() {
        if (view == null) {
            return;
        }
        SpeedupConfig config = GameTool.getInstance().configManager().gameConfig().speedupConfig;
        ((ImageView) view.findViewById(Res.id("thee_ope_speed_state_iv"))).setImageResource(
                Res.drawable(config.open ? "thee_ope_speed_start" : "thee_ope_speed_pause"));
    }
}
