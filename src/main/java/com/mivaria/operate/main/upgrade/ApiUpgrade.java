package com.mivaria.operate.main.upgrade;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.network.Request;

import org.json.JSONObject;

/**
 * Asks the server for a newer version of the game and offers it.
 */
public class ApiUpgrade {

    /** The answer's code: 0 with the version's data, 610 when there is none, -101 when the server can't be reached. */
    public static void check(AlListener<JSONObject> listener) {
        Request.post().api(ApiProvider.api("upgrade-check")).body(OperateProvider.getInstance().devBody())
                .execute(result -> listener.onFinished(new AlResult<>(result.code(), result.message(),
                        result.data() == null ? null : result.data().data())));
    }

    public static void confirm(JSONObject data, DialogInterface.OnDismissListener onDismiss) {
        UpgradeDialog dialog = new UpgradeDialog(OperateProvider.getInstance().getGameActivity(), data);
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }

    static class UpgradeDialog extends AbsDialog {
        final JSONObject data;

        UpgradeDialog(Activity activity, JSONObject data) {
            super(activity, new Builder().width(Res.dimen("thee_dialog_width_normal"))
                    .layout(Res.layout("thee_ope_upgrade_dialog_native")));
            this.data = data;
        }

        @Override
        public void setupViews() {
            setText(Res.id("thee_id_tv_dialog_title"), getContext().getString(Res.string("thee_ope_upd_title"), data.optString("version")));
            setText(Res.id("thee_ope_id_atv_content"), data.optString("text"));
            findViewById(Res.id("thee_id_tv_positive")).setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.optString("url")));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                dismiss();
            });
            findViewById(Res.id("thee_id_tv_negative")).setOnClickListener(v -> dismiss());
        }
    }
}
