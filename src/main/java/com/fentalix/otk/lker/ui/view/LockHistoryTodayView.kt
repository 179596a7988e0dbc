package com.fentalix.otk.lker.ui.view

import android.content.Context
import android.loud.derx.ContextHolder
import android.loud.derx.DataLoader
import android.loud.derx.DataType
import android.loud.derx.DateUtil
import android.loud.derx.HistoryTodayDataCallback
import android.loud.derx.DisplayUtil
import android.loud.derx.HistoryTodayInfo
import android.loud.derx.LogUtil
import android.print.pdfx.StringDecoder
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.st.hy.wall.R

class LockHistoryTodayView : BaseLockActiveView {
    lateinit var contentDescTv: TextView
    lateinit var contentDateTv: TextView
    lateinit var contentDesc2Tv: TextView
    lateinit var contentDate2Tv: TextView
    lateinit var historyDateTv: TextView
    var abcc = 12333

    constructor(context: Context) : super(context) {
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.ot_layout_lock_history_today, this, false)
        contentDescTv =
            rootView.findViewById(R.id.sprintsdk_layout_lock_history_content_desc_tv)
        contentDateTv =
            rootView.findViewById(R.id.sprintsdk_layout_lock_history_content_date_tv)
        contentDesc2Tv =
            rootView.findViewById(R.id.sprintsdk_layout_lock_history_content_desc2_tv)
        contentDate2Tv =
            rootView.findViewById(R.id.sprintsdk_layout_lock_history_content_date2_tv)
        historyDateTv = rootView.findViewById(R.id.sprintsdk_layout_lock_history_date_tv)

        val appContext = ContextHolder.getContext()
        var height = DisplayUtil.pxToDp(
            appContext,
            appContext.resources.displayMetrics.heightPixels
        )
        LogUtil.instance.log(StringDecoder.decode("") + height)
        // Compact layout for short screens
        if (height <= 640) {
            contentDate2Tv.visibility = View.GONE
            contentDesc2Tv.visibility = View.GONE
            contentDescTv.maxLines = 1
            contentDateTv.maxLines = 1

        }

        historyDateTv.text = (DateUtil.formatTime(System.currentTimeMillis(), StringDecoder.decode("")))

        visibility = GONE
        DataLoader.Holder.instance.load(
            DataType.HISTORY_TODAY, null, HistoryTodayDataCallback(this), HistoryTodayInfo::class.java
        );
        addView(rootView)

    }

}
