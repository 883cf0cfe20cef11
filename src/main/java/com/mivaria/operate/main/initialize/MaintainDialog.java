package com.mivaria.operate.main.initialize;

import android.app.Activity;

import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;

/**
 * Tells the player of the server's maintenance, in the config's words.
 */
public class MaintainDialog extends AbsDialog {

    public MaintainDialog(Activity activity) {
        super(activity, new Builder().width(Res.dimen("thee_dialog_width_normal"))
                .layout(Res.layout("thee_ope_maintain_dialog")));
    }

    @Override
    public void setupViews() {
        setText(Res.id("thee_ope_id_tv_maintain_dialog_content"), OperateProvider.getInstance().getConfig().maintenance.text);
        findViewById(Res.id("thee_ope_id_iv_maintain_close")).setOnClickListener(v -> dismiss());
    }
}
