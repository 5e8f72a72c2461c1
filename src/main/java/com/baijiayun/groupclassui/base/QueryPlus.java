package com.baijiayun.groupclassui.base;

import android.view.View;

/**
 * Finds the views of a layout by id, each as a Query.
 */
public class QueryPlus {
    private final View root;

    private QueryPlus(View root) {
        this.root = root;
    }

    public static QueryPlus with(View root) {
        return new QueryPlus(root);
    }

    public Query id(int id) {
        // An id not in the layout yields a Query with a null view, and its setters then throw.
        return new Query(root.findViewById(id));
    }
}
