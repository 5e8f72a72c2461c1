/*
 * Forwards ViewPager callbacks to the holder's pageChangeListener and mirrors the selected index
 * and scroll state onto the holder and its viewPager.
 */
package com.baijiayun.livecore.ppt;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final PPTView holder;

    PageChangeListener(PPTView holder) {
        this.holder = holder;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        holder.pageChangeListener.onPageScrolled();
    }

    @Override
    public void onPageSelected(int index) {
        // The holder's index is set before notifying, so the listener sees the new page.
        holder.currentPageIndex = index;
        holder.pageChangeListener.onPageSelected(holder.currentPageIndex, "");
        holder.viewPager.currentPageIndex = index;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        holder.viewPager.mState = state;
    }
}
