/*
 * A view and presenter contract for the animated PPT page: the presenter takes the page's script
 * callbacks and size, and the view runs script through callJS and is told of loading, size and
 * page changes.
 */
package com.baijiayun.playback.ppt.animppt;

import com.baijiayun.playback.PBRoom;

public interface LPAnimPPTContract {

    interface View {
        void callJS(String js);

        void onLoadFinish();

        void onPageSize(int width, int height);

        void onPageChangeStart(boolean stepToStep);

        void onPageChangeFinish(LPAnimChangeModel model);
    }

    interface Presenter {
        void destroy();

        void onJSCallBack(String msg);

        void onPageSize(int width, int height);

        void setPBRoom(PBRoom pbRoom);

        void start();
    }
}
