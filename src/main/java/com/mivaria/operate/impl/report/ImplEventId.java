package com.mivaria.operate.impl.report;

public class ImplEventId {

    public static class EventAttribute {
        /** Where the last speed change came from. */
        public static String source;
    }
}
