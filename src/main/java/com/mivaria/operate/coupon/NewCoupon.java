/*
 * Shows the new-coupon dialog and reports one exposure event for each coupon position as the grid
 * draws it. show() pairs the current activity from OperateProvider with the newCouponModel from
 * CouponProvider's config. NewCouponModel reads the two title halves from the model's extra JSON.
 * NewCouponDialog lays the items out in a GridView whose adapter calls reportExposure from
 * getView. The list of reported positions is static, so every dialog built here shares it, and a
 * position reported once is skipped afterwards.
 */
package com.mivaria.operate.coupon;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.report.EventId;
import com.mivaria.operate.report.EventReport;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.adapter.AlAdapter;
import com.mivaria.operate.support.app.AbsDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCoupon {

    /**
     * Holds adapter positions, not coupon ids, that have already been reported; a position is
     * added only after its event has been sent.
     */
    public static List<Integer> shownCouponIds = new ArrayList<>();

    public static void show() {
        new NewCouponDialog(OperateProvider.getInstance().getActivity(), CouponProvider.getInstance().getCouponConfig().newCouponModel).show();
    }

    /**
     * getView can run many times for one position while scrolling or relayouting, so the contains
     * check limits the report to the first call. Type 1 maps to the game-coupon label, 2 to the
     * 648 label, and any other value keeps the universal label. If building the JSON throws, the
     * position is not recorded, so the next getView for it tries again.
     */
    public static void reportExposure(int index, CouponModel.CouponDialogModel.CouponItemModel itemInfo){
        if (!shownCouponIds.contains(index)){
            try {
                String couponType = Res.getString(Res.string("event_id_coupon_pop_universal_coupon"));
                switch (itemInfo.type){
                    case 1:
                        couponType = Res.getString(Res.string("event_id_coupon_pop_game_coupon"));
                        break;
                    case 2:
                        couponType = Res.getString(Res.string("event_id_coupon_pop_648_coupon"));
                        break;
                    default:
                        break;
                }

                JSONObject dataObject = new JSONObject();
                dataObject.put("coupon_id", itemInfo.id);
                dataObject.put("coupon_name", itemInfo.name);
                dataObject.put("coupon_money", itemInfo.money);
                dataObject.put("coupon_type", couponType);

                dataObject.put("coupon_way", EventId.EventAttribute.COUPON_WAY);
                dataObject.put("coupon_page", Res.getString(Res.string("event_id_coupon_pop_coupon_dialog")));

                EventReport.report("exposure_coupon_dialog", dataObject.toString());
                shownCouponIds.add(index);
            } catch (JSONException e) {
                AlLog.e(e, "this is a coupon exposure exception: %s", e.getMessage());
            }
        }
    }

    public static class NewCouponDialog extends CouponDialog {

        public final NewCouponModel model;

        /**
         * Being private, the constructor is reachable only inside NewCoupon, where show() supplies
         * the activity and model.
         */
        private NewCouponDialog(Activity activity, NewCouponModel model) {
            super(activity, new AbsDialog.Builder()
                    .width(Res.dimen("thee_operate_vip_new_dialog_width"))
                    .layout(Res.layout("thee_ope_coupon_new_dialog_auto")), model);
            this.model = model;
        }

        @Override
        public void setupViews() {
            super.setupViews();
            setText(Res.id("thee_ope_id_tv_coupon_dialog_title_left"), model.titleLeft); // 设置标题左
            setText(Res.id("thee_ope_id_tv_coupon_dialog_title_right"), model.titleRight); // 设置标题右
            setTextGradient(Res.id("thee_ope_id_tv_coupon_dialog_title_right"),
                    Res.color("thee_ope_coupon_title_new_auto_start"),
                    Res.color("thee_ope_coupon_title_new_auto_end")); // 设置右标题渐变色

            CouponExpandedLayout container = findViewById(Res.id("thee_ope_coupon_new_fl"));
            container.setMaxHeight(Res.dimen("thee_ope_coupon_new_auto_max_height"));

            GridView gridView = findViewById(Res.id("thee_ope_coupon_new_gv_list"));
            // Example: three items switch to the 'more' item layout with three columns; one or two
            // items keep the plain item layout and the grid's own column setting.
            boolean isAuto = model.items.size() > 2; // 超过两张优惠券时使用多列布局
            int resId = isAuto ? Res.layout("thee_ope_coupon_new_item_more") : Res.layout("thee_ope_coupon_new_item");
            AlAdapter<CouponModel.CouponDialogModel.CouponItemModel> adapter = new AlAdapter<CouponModel.CouponDialogModel.CouponItemModel>(gridView, model.items, CouponViewHolder.class, resId) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The report comes before delegating, so it is sent whether or not the row
                    // view is recycled from convertView.
                    reportExposure(position, getItem(position));
                    return super.getView(position, convertView, parent);
                }
            };
            if (isAuto) gridView.setNumColumns(3);
            gridView.setAdapter(adapter);
        }
    }

    public static class NewCouponModel extends CouponModel.CouponDialogModel {

        public String titleLeft;
        public String titleRight;

        @Override
        public void parseJson(JSONObject json) {
            super.parseJson(json);
            // Both titles stay null when extra or its title array is absent; optString yields an
            // empty string for a missing index, so a one-element array leaves titleRight empty.
            if (extra == null) return;
            JSONArray array = extra.optJSONArray("title");
            if (array == null) return;
            titleLeft = array.optString(0);
            titleRight = array.optString(1);
        }

    }
}
