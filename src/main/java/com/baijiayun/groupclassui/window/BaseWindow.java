package com.baijiayun.groupclassui.window;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baijiayun.groupclassui.base.QueryPlus;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.global.IRouter;

/**
 * A window of the classroom: a view made by onCreateView, with the activity's router, which is
 * set before onCreateView runs.
 */
public abstract class BaseWindow {
    /**
     * Null when the context is not a GroupClassActivity, and after onDestroy.
     */
    public IRouter iRouter;
    protected Context context;
    protected View view;
    protected QueryPlus $;

    public interface OnWindowRepositionListener {
        /** The window was dragged to this left and top, in its parent. */
        void onWindowMove(int x, int y);

        /** The window was scaled to this width and height. */
        void OnWindowScale(int x, int y);
    }

    public interface OnSingleTapListener {
        void onSingleTap(MotionEvent event);
    }

    public BaseWindow(Context context) {
        this.context = context;
        // The router is set before onCreateView, so views built there can use it.
        if (context instanceof GroupClassActivity) {
            iRouter = ((GroupClassActivity) context).getRouter();
        }
        // Called from the constructor, so overrides run before their own class's fields are
        // initialised.
        view = onCreateView(context);
        $ = QueryPlus.with(view);
    }

    protected abstract View onCreateView(Context context);

    public View getView() {
        return view;
    }

    /**
     * Two windows of the same class share this id.
     */
    public String getId() {
        return getClass().getSimpleName();
    }

    public ViewGroup getParentViewGroup() {
        return (ViewGroup) view.getParent();
    }

    protected String getString(int resId) {
        return context.getString(resId);
    }

    public void showToastMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Takes the window off the screen and drops the router. */
    public void onDestroy() {
        if (getParentViewGroup() != null) {
            getParentViewGroup().removeView(view);
        }
        iRouter = null;
    }
}
