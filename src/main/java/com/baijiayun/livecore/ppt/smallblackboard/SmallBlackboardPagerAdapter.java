/*
 * Pager adapter that builds one unzoomable WhiteboardView per layer name, each optionally on a
 * background resource. initData replaces the whole layer list and makes the pager rebuild every
 * page. Only the move from an empty list to a non-empty one reports to the callback, with position
 * 0 and the first layer.
 */
package com.baijiayun.livecore.ppt.smallblackboard;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;

import java.util.ArrayList;
import java.util.List;

/**
 * One whiteboard page for each layer of the small blackboard, on the blackboard's background. The
 * callback hears of the first page when the first layers arrive; the pager tells of the others.
 */
class SmallBlackboardPagerAdapter extends PagerAdapter {
    private final IWhiteboardViewCallback callback;
    private List<String> layers = new ArrayList<>();
    private int bgResourceId;

    SmallBlackboardPagerAdapter(IWhiteboardViewCallback callback) {
        this.callback = callback;
    }

    void setBgResourceId(int bgResourceId) {
        this.bgResourceId = bgResourceId;
    }

    void initData(List<String> layers) {
        // Checked before the list is replaced, so later calls made while layers are already held
        // don't report page 0 again.
        boolean first = this.layers.isEmpty();
        this.layers = layers;
        notifyDataSetChanged();
        if (first && !layers.isEmpty() && callback != null) {
            callback.onPageChange(0, layers.get(0));
        }
    }

    @Override
    public int getCount() {
        return layers.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
        // a new layer list shows at once.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WhiteboardView whiteboardView = new WhiteboardView(container.getContext());
        // A resource id of 0 means none was set, so the view keeps its default background.
        if (bgResourceId != 0) {
            whiteboardView.setBackgroundResource(bgResourceId);
        }
        // The layer name is used as the docId, with index and pageId both 0, so getPage gives 0
        // for every layer.
        whiteboardView.setIdentity(layers.get(position), 0, 0);
        whiteboardView.setCurrentIndex(position);
        whiteboardView.setZoomable(false);
        container.addView(whiteboardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return whiteboardView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        ((WhiteboardView) object).destroy();
    }
}
