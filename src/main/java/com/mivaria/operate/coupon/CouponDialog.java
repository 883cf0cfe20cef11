/*
 * A dialog built from an AbsDialog builder that keeps the coupon dialog model for its content and,
 * in setupViews, wires the close view to dismiss.
 */
package com.mivaria.operate.coupon;

import android.app.Activity;

import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;

/**
 * A dialog of coupons with a close button.
 */
public class CouponDialog extends AbsDialog {

    public final CouponModel.CouponDialogModel dialogModel;

    public CouponDialog(Activity activity, AbsDialog.Builder builder, CouponModel.CouponDialogModel model) {
        super(activity, builder);
        this.dialogModel = model;
    }

    @Override
    public void setupViews() {
        // findViewById returns null when the layout lacks this view, so the layout must contain
        // it.
        findViewById(Res.id("thee_ope_id_iv_coupon_close")).setOnClickListener(v -> dismiss());
    }
}
