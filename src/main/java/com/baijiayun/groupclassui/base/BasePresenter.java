/*
 * Contract of a presenter that is handed an IRouter, subscribed and destroyed.
 */
package com.baijiayun.groupclassui.base;

import com.baijiayun.groupclassui.global.IRouter;

public interface BasePresenter {
    void subscribe();

    void destroy();

    void setRouter(IRouter router);
}
