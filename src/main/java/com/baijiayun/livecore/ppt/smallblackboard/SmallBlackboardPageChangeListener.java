/*
 * Keeps the small blackboard's current page index in step with the pager's selection and forwards
 * each accepted selection, with that page's layer string, to the view's callback; scroll events
 * are ignored.
 */
package com.baijiayun.livecore.ppt.smallblackboard;

import androidx.viewpager.widget.ViewPager;

class SmallBlackboardPageChangeListener implements ViewPager.OnPageChangeListener {
    final SmallBlackboardView blackboardView;

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    SmallBlackboardPageChangeListener(SmallBlackboardView blackboardView) {
        this.blackboardView = blackboardView;
    }

    @Override
    public void onPageSelected(int position) {
        // Positions past the end of the layer list are dropped, so neither the index nor the
        // callback sees a page without a layer entry.
        if(position>= blackboardView.layerList.size())
            return;
        blackboardView.currentPageIndex = position;

        if(blackboardView.whiteboardViewCallback!=null)
            blackboardView.whiteboardViewCallback.onPageChange(position, blackboardView.layerList.get(position));
    }
}
