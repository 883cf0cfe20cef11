package com.mivaria.operate.report;

public class EventId {

    public static class EventAttribute {
        /** How a coupon reached the player: the dialog that pops after sign-in. */
        public static final String COUPON_WAY = "auto_pop";
    }
}
