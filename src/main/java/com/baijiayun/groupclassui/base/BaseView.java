/*
 * Contract of a view that is handed its presenter of type T.
 */
package com.baijiayun.groupclassui.base;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
