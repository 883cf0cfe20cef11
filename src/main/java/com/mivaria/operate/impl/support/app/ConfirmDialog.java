package com.mivaria.operate.impl.support.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.mivaria.operate.support.Res;

/**
 * A question with two buttons; each calls its listener with (dialog, which).
 */
public class ConfirmDialog extends AbsDialog {

    public ConfirmDialog(Activity context, AbsDialog.Builder builder) {
        super(context, builder);
        builder.width(Res.dimen("thee_ope_impl_dialog_width_normal"))
                .layout(Res.layout("thee_ope_impl_support_dialog_confirm_layout"));
    }

    @Override
    protected void onViewCreated() {
        Builder params = params();
        setText(Res.id("thee_ope_impl_id_tv_dialog_title"), params.title);
        bind(Res.id("thee_ope_impl_id_tv_negative"), params.negativeText, params.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        bind(Res.id("thee_ope_impl_id_tv_positive"), params.positiveText, params.positiveListener, DialogInterface.BUTTON_POSITIVE);
    }

    private void bind(int id, int textRes, DialogInterface.OnClickListener listener, int which) {
        TextView button = findViewById(id);
        button.setText(textRes);
        button.setOnClickListener(v -> listener.onClick(this, which));
    }
}
