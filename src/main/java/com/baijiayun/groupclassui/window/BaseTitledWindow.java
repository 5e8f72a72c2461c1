/*
 * Builds a titled window from one inflated layout and has subclasses fill in its title, content
 * and footer. The drag-and-scale frame handles the touches, and the listener and touch setters
 * pass straight to it. Maximising first saves the window's parent and layout params, once. It then
 * either moves the view into the activity's full-screen container or gives it match-parent params
 * where it already is. Resetting puts the saved parent or params back and restores the two max
 * buttons.
 */
package com.baijiayun.groupclassui.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.widget.DragScaleRelativeLayout;

/**
 * A window with a title bar, content and footer (bjy_group_window_titled) that can be dragged and
 * scaled, maximised in the teaching area or full screen, and put back.
 */
public abstract class BaseTitledWindow extends BaseWindow {
    /**
     * onCreateView runs inside the BaseWindow constructor, so these fields must not have
     * initializers: those would run after super() and overwrite the views.
     */
    protected DragScaleRelativeLayout dragScaleLayout;
    protected ViewGroup rlTitleContainer;
    protected FrameLayout rlContentContainer;
    protected FrameLayout rlFooterContainer;
    protected ImageView ivClose, ivMaxFull, ivMaxSync;
    protected TextView tvTitle;
    /**
     * The parent the window had before maximising; null while no maximise has saved it.
     */
    private ViewGroup normalParent;
    private ViewGroup.LayoutParams normalParams;

    public BaseTitledWindow(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(Context context) {
        // Inflated without a parent, so the root has no layout params until it is added somewhere.
        dragScaleLayout = (DragScaleRelativeLayout) LayoutInflater.from(context).inflate(R.layout.bjy_group_window_titled, null);
        rlTitleContainer = dragScaleLayout.findViewById(R.id.window_titled_top_container);
        rlContentContainer = dragScaleLayout.findViewById(R.id.window_titled_content);
        rlFooterContainer = dragScaleLayout.findViewById(R.id.window_titled_footer_container);
        // The hooks run in the order top, content, footer, all inside the base constructor, before
        // any subclass field initializer. The top hook runs before the close, max and title views
        // are looked up.
        onCreateTopView(context);
        ivClose = dragScaleLayout.findViewById(R.id.window_titled_close);
        ivMaxFull = dragScaleLayout.findViewById(R.id.window_titled_max_full);
        ivMaxSync = dragScaleLayout.findViewById(R.id.window_titled_max_sync);
        tvTitle = dragScaleLayout.findViewById(R.id.window_titled_title);
        onCreateContentView(context);
        onCreateFooterView(context);
        return dragScaleLayout;
    }

    protected abstract void onCreateTopView(Context context);

    protected abstract void onCreateContentView(Context context);

    protected abstract void onCreateFooterView(Context context);

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        dragScaleLayout.setOnSingleTapListener(listener);
    }

    public void setOnWindowRepositionListener(OnWindowRepositionListener listener) {
        dragScaleLayout.setOnWindowRepositionListener(listener);
    }

    /** Whether the user's drags move and scale the window. */
    public void setReceiveOrder(boolean receiveOrder) {
        dragScaleLayout.setReceiveOrder(receiveOrder);
    }

    /** With touch allowed the content keeps its touches and only the title bar drags the window. */
    public void setAllowTouch(boolean allowTouch) {
        dragScaleLayout.setAllowTouch(allowTouch);
    }

    public void showScaleIcon(boolean show) {
        // Hiding the icon also stops scaling, because the frame ignores a press on a hidden icon.
        dragScaleLayout.findViewById(R.id.window_titled_scale_icon).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showClose(boolean show) {
        ivClose.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void title(String title) {
        tvTitle.setText(title);
    }

    public void setBackground(int color) {
        rlContentContainer.setBackgroundColor(color);
    }

    /** Fills the full-screen layer. */
    public void maxInFull() {
        keepNormalPlace();
        // The cast requires the context to be the classroom activity.
        moveTo(((GroupClassActivity) context).fullContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ivMaxFull.setSelected(true);
        ivMaxFull.setVisibility(View.VISIBLE);
        // In full screen the sync button is hidden, so only the full button can undo it.
        ivMaxSync.setVisibility(View.GONE);
    }

    /** Fills the teaching area it is in. */
    public void maxInSync() {
        keepNormalPlace();
        // The view stays in the same parent; only its params change, to fill that parent.
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ivMaxSync.setSelected(true);
        ivMaxSync.setVisibility(View.VISIBLE);
    }

    public void resetInFull() {
        // Reattaches with the saved params; if nothing was saved, the view stays where it is.
        if (normalParent != null) moveTo(normalParent, normalParams);
        normalParent = null;
        ivMaxFull.setSelected(false);
        ivMaxSync.setVisibility(View.VISIBLE);
    }

    public void resetInSync() {
        if (normalParams != null) view.setLayoutParams(normalParams);
        // Clearing normalParent lets the next maximise save a fresh place.
        normalParent = null;
        ivMaxSync.setSelected(false);
        ivMaxFull.setVisibility(View.VISIBLE);
    }

    private void keepNormalPlace() {
        // Saved only on the first maximise, so a second maximise keeps the original place rather
        // than the maximised one.
        if (normalParent == null) {
            normalParent = getParentViewGroup();
            normalParams = view.getLayoutParams();
        }
    }

    private void moveTo(ViewGroup parent, ViewGroup.LayoutParams params) {
        // The view must be removed first, because addView throws IllegalStateException for a view
        // that still has a parent.
        if (getParentViewGroup() != null) getParentViewGroup().removeView(view);
        parent.addView(view, params);
    }
}
