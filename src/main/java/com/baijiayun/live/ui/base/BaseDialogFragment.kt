package com.baijiayun.live.ui.base

import androidx.fragment.app.DialogFragment

/**
 * Base of the live room's dialogs; they reach the activity's view models through it.
 */
open class BaseDialogFragment : DialogFragment()
