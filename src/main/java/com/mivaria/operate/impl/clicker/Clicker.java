package com.mivaria.operate.impl.clicker;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivaria.operate.impl.clicker.click.SetContactDialog;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.support.Res;

import java.util.ArrayList;
import java.util.List;

/**
 * The auto-clicker's points on the game, numbered from 1, each with its time; a tap on one opens
 * its settings.
 */
public class Clicker {

    /** A new point's time, in milliseconds. */
    public static final long DEFAULT_TIME = 1000;

    public final List<Point> points = new ArrayList<>();

    public void addClick(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        Point point = new Point();
        point.view = (TextView) LayoutInflater.from(activity).inflate(Res.layout("thee_ope_clicker_click_view"), content, false);
        point.view.setOnClickListener(v -> new SetContactDialog(activity, points.indexOf(point) + 1, point.time).show());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) point.view.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.leftMargin = freeOffset();
        content.addView(point.view, params);
        points.add(point);
        renumber();
    }

    public void deleteClick(int index) {
        Point point = points.remove(index);
        ((ViewGroup) point.view.getParent()).removeView(point.view);
        renumber();
    }

    public void setTime(int index, long time) {
        points.get(index).time = time;
    }

    /** The first 56 dp slot where no point stands. */
    private int freeOffset() {
        for (int offset = 0; ; offset += DLLRes.dip2px(56)) {
            boolean taken = false;
            for (Point point : points) {
                taken |= ((FrameLayout.LayoutParams) point.view.getLayoutParams()).leftMargin == offset;
            }
            if (!taken) {
                return offset;
            }
        }
    }

    private void renumber() {
        for (int i = 0; i < points.size(); i++) {
            points.get(i).view.setText(String.valueOf(i + 1));
        }
    }

    public static class Point {
        public TextView view;
        public long time = DEFAULT_TIME;
    }
}
