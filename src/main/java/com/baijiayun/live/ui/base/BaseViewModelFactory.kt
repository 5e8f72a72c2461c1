/*
 * Turns a creator lambda into a ViewModelProvider.Factory whose create ignores modelClass and
 * unchecked-casts the lambda's result.
 */
package com.baijiayun.live.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BaseViewModelFactory<T>(val creator: () -> T)
    : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // 这里就是强制类型转换
        return creator() as T
    }
}
