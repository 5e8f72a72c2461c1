/*
 * Gives view models one CompositeDisposable that collects each Rx subscription made through
 * DisposingObserver and disposes them all when the view model is cleared; subclasses start their
 * streams in subscribe().
 */
package com.baijiayun.live.ui.base

import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModel
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * @Description: 所有[ViewModel]的基类
 */
abstract class BaseViewModel: ViewModel() {

    /**
     * 订阅对象
     */
    protected val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    /**
     * 订阅
     */
    abstract fun subscribe()

    /**
     * Inner so it can reach compositeDisposable; an override of onSubscribe must call super, or
     * that subscription survives onCleared.
     */
    abstract inner class DisposingObserver<T> : Observer<T> {
        @CallSuper
        override fun onSubscribe(d: Disposable) {
            compositeDisposable.add(d)
        }

        override fun onError(e: Throwable) {
            e.printStackTrace()
        }

        override fun onComplete() {
        }


    }


}
