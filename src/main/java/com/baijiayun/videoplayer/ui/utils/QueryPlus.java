package com.baijiayun.videoplayer.ui.utils;

import android.view.View;
import android.widget.TextView;

/** Finds a layout's views by id and sets them, one call after another on the view last named. */
public class QueryPlus {
    private final View root;
    private View view;

    private QueryPlus(View root) {
        this.root = root;
        // Until id is called, every setter acts on the root itself.
        this.view = root;
    }

    public static QueryPlus with(View root) {
        return new QueryPlus(root);
    }

    public QueryPlus id(int id) {
        // The id must be in root's layout: a missing one leaves view null, and the next setter
        // throws.
        view = root.findViewById(id);
        return this;
    }

    public QueryPlus clicked(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }

    public QueryPlus visibility(int visibility) {
        view.setVisibility(visibility);
        return this;
    }

    /**
     * The view last named must be a TextView, or the cast throws.
     */
    public QueryPlus text(CharSequence text) {
        ((TextView) view).setText(text);
        return this;
    }

    public View view() {
        return view;
    }
}
