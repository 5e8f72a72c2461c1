/*
 * Helpers fetch a ViewModel of type T from a fragment's or activity's ViewModelProvider, using
 * BaseViewModelFactory around the given creator when one is passed and the default factory
 * otherwise. Because get() reuses a stored instance of the same class, the creator runs only when
 * none exists yet.
 */
@file:JvmName("BaseViewModelFactoryKt")

package com.baijiayun.live.ui.base

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

@SuppressLint("RestrictedApi")
inline fun <reified T : ViewModel> Fragment.getViewModel(noinline creator: (() -> T)? = null): T =
        creator?.let {
            // 如果creator不为空，就用自己定义的Factory创建VM
            ViewModelProviders.of(this, BaseViewModelFactory(it))
                    .get(T::class.java)
        } ?: let {
            // 如果creator为空，就用默认的Factory创建VM
            ViewModelProviders.of(this).get(T::class.java)
        }

/**
 * Scopes the model to the host activity so fragments of that activity share one instance; returns
 * null while the fragment has no activity, whether or not a creator is passed.
 */
@SuppressLint("RestrictedApi")
inline fun <reified T : ViewModel> Fragment.getActivityViewModel(noinline creator: (() -> T)? = null): T? =
        creator?.let {
            // 如果creator不为空，就用自己定义的Factory创建VM
            this.activity?.let { fragmentActivity -> ViewModelProviders.of(fragmentActivity, BaseViewModelFactory(it)).get(T::class.java)  }
        } ?: let {
            // 如果creator为空，就用默认的Factory创建VM
            this.activity?.let { fragmentActivity -> ViewModelProviders.of(fragmentActivity).get(T::class.java) }
        }

@SuppressLint("RestrictedApi")
inline fun <reified T : ViewModel> FragmentActivity.getViewModel(noinline creator: (() -> T)? = null): T =
        creator?.let {
            // 如果creator不为空，就用自己定义的Factory创建VM
            ViewModelProviders.of(this, BaseViewModelFactory(it))
                    .get(T::class.java)
        } ?: let {
            // 如果creator为空，就用默认的Factory创建VM
            ViewModelProviders.of(this).get(T::class.java)
        }


//扩展 映射获取RouterViewModel
fun BaseDialogFragment.getRouterViewModel(): RouterViewModel?{
    // Uses the default factory on the host activity's store, so it returns the same
    // RouterViewModel that activity's fragments get, or null when detached.
    return this.activity?.let { ViewModelProviders.of(it).get(RouterViewModel::class.java) }
}
