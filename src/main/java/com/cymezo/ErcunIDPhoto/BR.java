package com.cymezo.ErcunIDPhoto;

/** What the data-binding build step would generate: the ids of the layouts' variables. */
public class BR {
    public static final int _all = 0;
    public static final int title = 1;
    public static final int orderDetail = 2;
    public static final int handler = 3;
    public static final int presenter = 4;
    public static final int contact = 5;

    static final String[] NAMES = {"_all", "title", "orderDetail", "handler", "presenter", "contact"};

    public static String name(int id) {
        return id >= 0 && id < NAMES.length ? NAMES[id] : null;
    }
}
