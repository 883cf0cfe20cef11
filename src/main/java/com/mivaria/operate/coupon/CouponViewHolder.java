/*
 * Binds one coupon item to a grid cell: onCreate finds the name and quota text views once, and
 * onBind fills them from the item's name and money.
 */
package com.mivaria.operate.coupon;

import android.view.View;
import android.widget.TextView;

import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.adapter.AlAdapter;

/**
 * One coupon in the grid: its name and its money.
 */
public class CouponViewHolder implements AlAdapter.Holder<CouponModel.CouponDialogModel.CouponItemModel> {

    TextView name;
    TextView money;

    @Override
    public void onCreate(View view) {
        name = view.findViewById(Res.id("thee_ope_id_tv_coupon_name"));
        money = view.findViewById(Res.id("thee_ope_id_tv_coupon_quota"));
    }

    /**
     * onCreate must run first, because this method uses the views it found.
     */
    @Override
    public void onBind(CouponModel.CouponDialogModel.CouponItemModel item, int position) {
        name.setText(item.name);
        money.setText(item.money);
    }
}
