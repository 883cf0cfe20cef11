package com.mivaria.operate.coupon;

import com.mivaria.operate.provider.ConfigModel;
import com.mivaria.operate.provider.OperateProvider;

import org.json.JSONObject;

/**
 * The coupons that the SDK's config holds.
 */
public class CouponProvider {

    private static final CouponProvider INSTANCE = new CouponProvider();

    public static CouponProvider getInstance() {
        return INSTANCE;
    }

    /** Read from the config's coupon object as it is now. */
    public CouponConfig getCouponConfig() {
        // Built fresh on each call, so a config change shows on the next call.
        CouponConfig couponConfig = new CouponConfig();
        ConfigModel config = OperateProvider.getInstance().getConfig();
        // No config, no coupon object or no new_coupon all leave newCouponModel null, so callers
        // must check it.
        JSONObject newCoupon = config == null || config.coupon == null ? null : config.coupon.optJSONObject("new_coupon");
        if (newCoupon != null) {
            couponConfig.newCouponModel = new NewCoupon.NewCouponModel();
            couponConfig.newCouponModel.parseJson(newCoupon);
        }
        return couponConfig;
    }

    public static class CouponConfig {
        /** The new-coupon dialog's model; null when the config has none. */
        public NewCoupon.NewCouponModel newCouponModel;
    }
}
