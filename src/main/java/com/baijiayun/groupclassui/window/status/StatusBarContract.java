/*
 * Contract between the classroom's status bar and its presenter: the view shows the room title and
 * the uplink and downlink loss rates, each with a network quality, and the presenter handles the
 * exit, help and setting buttons.
 */
package com.baijiayun.groupclassui.window.status;

import com.baijiayun.groupclassui.base.BasePresenter;
import com.baijiayun.groupclassui.base.BaseView;
import com.baijiayun.livecore.context.LPConstants;

public interface StatusBarContract {

    interface Presenter extends BasePresenter {
        void exit();

        void help();

        void setting();
    }

    interface View extends BaseView<Presenter> {
        void showClassName(String name);

        /**
         * The quality's ordinal picks its display name, so the view needs a name for each quality
         * constant.
         */
        void showUpLinkLossRate(double lossRate, LPConstants.MediaNetworkQuality quality);

        void showDownLinkLossRate(double lossRate, LPConstants.MediaNetworkQuality quality);
    }
}
