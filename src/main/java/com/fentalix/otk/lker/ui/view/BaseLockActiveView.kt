package com.fentalix.otk.lker.ui.view

import android.content.Context
import android.widget.FrameLayout

open class BaseLockActiveView(context: Context) : FrameLayout(context) {
    var resultListener: ResultListener? = null
    var a22bcc = 12333

    public interface ResultListener
}
