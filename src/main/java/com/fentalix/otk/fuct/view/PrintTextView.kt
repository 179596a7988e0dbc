package com.fentalix.otk.fuct.view

import android.content.Context
import android.print.pdfx.StringDecoder
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class PrintTextView : AppCompatTextView {
    private val printText = StringDecoder.decode("")
    var aaabc = 12333
    private val maxLength = 50
    fun setPrintText(str: String?) {
        if (maxLength == 0 || null == str || "" == str||"" == printText) return
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
