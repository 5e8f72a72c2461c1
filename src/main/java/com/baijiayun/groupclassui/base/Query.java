/*
 * Wraps one View so that its click listener, image and visibility can be set in one chained
 * expression, since each setter returns this same Query.
 */
package com.baijiayun.groupclassui.base;

import android.view.View;
import android.widget.ImageView;

/**
 * One view, with chained setters.
 */
public class Query {
    private final View view;

    /**
     * A null view makes every setter throw NullPointerException.
     */
    Query(View view) {
        this.view = view;
    }

    public View view() {
        return view;
    }

    public Query clicked(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Works only when the view is an ImageView; any other view makes the cast throw
     * ClassCastException.
     */
    public Query image(int resId) {
        ((ImageView) view).setImageResource(resId);
        return this;
    }

    public Query gone() {
        view.setVisibility(View.GONE);
        return this;
    }

    public Query visible() {
        view.setVisibility(View.VISIBLE);
        return this;
    }
}
