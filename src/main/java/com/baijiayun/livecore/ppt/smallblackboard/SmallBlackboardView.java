/*
 * Wraps a paged ShapeViewPager that shows one page per layer string and tracks which page is
 * current. initViewpager must run before initData, goToPage, getItemCount or notifyDataSetChange,
 * because they use the pager and adapter it creates; setMaxPage may be called earlier. Page turns
 * from code go through goToPage. Swipes come back through SmallBlackboardPageChangeListener, which
 * updates currentPageIndex and notifies the callback.
 */
package com.baijiayun.livecore.ppt.smallblackboard;

import android.content.Context;
import android.view.View;

import com.baijiayun.livecore.ppt.ShapeViewPager;

import java.util.ArrayList;
import java.util.List;

public class SmallBlackboardView {
    private ShapeViewPager viewPager;
    IWhiteboardViewCallback whiteboardViewCallback;
    private Context context;
    /**
     * This is the view's own copy of the list passed to initData. The page-change listener reads
     * it to bound and label selected pages.
     */
    List<String> layerList;

    public  int currentPageIndex = 0;
    public  int maxPageIndex =Integer.MAX_VALUE;

    private SmallBlackboardPagerAdapter adapter;

    public SmallBlackboardView(Context context, IWhiteboardViewCallback callback) {
        this.context = context;
        this.whiteboardViewCallback = callback;
    }

    public int getItemCount() {
        return adapter.getCount();
    }

    public View getView() {
        return viewPager;
    }

    public void goToPage(int index){
        // Out-of-range indices are ignored, so prePage on page 0 or nextPage on the last page
        // leaves the pager where it is.
        if(!(index<0||index>=adapter.getCount())){
            this.currentPageIndex = index;
            viewPager.setCurrentItem(index, true);
        }
    }

    public void initData(List<String> layerList){
        // Copying means later changes to the caller's list do not reach the adapter until initData
        // is called again.
        this.layerList = new ArrayList<>(layerList);
        adapter.initData(this.layerList);
    }

    public void initViewpager(int resLayerId){
        viewPager = new ShapeViewPager(context);
        viewPager.setShapeTouchEnable(true);

        adapter = new SmallBlackboardPagerAdapter(whiteboardViewCallback);
        adapter.setBgResourceId(resLayerId);

        viewPager.isSmallBlackboard = true;
        viewPager.maxPageIndex = maxPageIndex;
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new SmallBlackboardPageChangeListener(this));
    }

    public void nextPage(){
        goToPage(currentPageIndex+1);
    }

    public void notifyDataSetChange() {
        adapter.notifyDataSetChanged();
    }

    public void prePage(){
        goToPage(currentPageIndex-1);
    }

    /**
     * Stored here as well so the limit can be set before initViewpager, which hands it to the
     * pager.
     */
    public void setMaxPage(int index){
        maxPageIndex = index;
        if(viewPager!=null)
           viewPager.maxPageIndex = index;
    }
}
