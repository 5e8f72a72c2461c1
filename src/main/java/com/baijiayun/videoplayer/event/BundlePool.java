package com.baijiayun.videoplayer.event;

import android.os.Bundle;

/**
 * Bundles for events: one value under its usual key (bool_data, string_data, int_data,
 * serializable_data). Receivers clear them after handling, so a bundle is made per event.
 */
public class BundlePool {
    /**
     * Nothing is pooled: every call makes a new Bundle, so a receiver that clears its bundle
     * affects no other event.
     */
    public static Bundle obtain() {
        return new Bundle();
    }

    public static Bundle obtain(boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bool_data", value);
        return bundle;
    }

    public static Bundle obtain(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("string_data", value);
        return bundle;
    }

    public static Bundle obtain(int value) {
        Bundle bundle = new Bundle();
        bundle.putInt("int_data", value);
        return bundle;
    }

    /**
     * Enums are Serializable, so a PlayerStatus passed here lands under serializable_data.
     */
    public static Bundle obtain(java.io.Serializable value) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("serializable_data", value);
        return bundle;
    }
}
