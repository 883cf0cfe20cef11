package com.mivaria.operate.main.initialize;

import com.mivaria.operate.coupon.CouponProvider;
import com.mivaria.operate.coupon.NewCoupon;
import com.mivaria.operate.extension.fab.FabController;
import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.provider.OperateProvider;

/**
 * What the SDK shows and loads on the game once the player is signed in.
 */
public class StateObserver {

    public void observe() {
        OperateProvider.getInstance().addUserStateListener((target, errorCode, message, data) -> {
            if (target != OperateProvider.TARGET_SIGN_IN || errorCode != 0) {
                return;
            }
            FabController.getInstance().show(OperateProvider.getInstance().getGameActivity());
            GameTool.getInstance().loadConfig();
            NewCoupon.NewCouponModel coupons = CouponProvider.getInstance().getCouponConfig().newCouponModel;
            if (coupons != null && !coupons.items.isEmpty()) {
                NewCoupon.show();
            }
        });
    }
}
