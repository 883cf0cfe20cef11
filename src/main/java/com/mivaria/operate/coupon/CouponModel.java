/*
 * Holds a coupon dialog's data parsed from JSON: parseJson refills the item list from the items
 * array and keeps the extra object as it is.
 */
package com.mivaria.operate.coupon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CouponModel {

    /**
     * A coupon dialog: its coupons, and the extra object the dialog reads its texts from.
     */
    public static class CouponDialogModel {

        public final List<CouponItemModel> items = new ArrayList<>();
        public JSONObject extra;

        public void parseJson(JSONObject json) {
            // Clearing first makes a repeated parse replace the list instead of appending to it. A
            // missing items array leaves the list empty, and entries that are not objects are
            // skipped.
            items.clear();
            JSONArray array = json.optJSONArray("items");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    items.add(CouponItemModel.parse(item));
                }
            }
            // Null when the JSON has no extra object.
            extra = json.optJSONObject("extra");
        }

        public static class CouponItemModel {
            public String id;
            public String name;
            public String money;
            public int type;

            static CouponItemModel parse(JSONObject json) {
                // Missing keys get the org.json defaults, which are empty strings and a type of 0.
                CouponItemModel item = new CouponItemModel();
                item.id = json.optString("id");
                item.name = json.optString("name");
                item.money = json.optString("money");
                item.type = json.optInt("type");
                return item;
            }
        }
    }
}
