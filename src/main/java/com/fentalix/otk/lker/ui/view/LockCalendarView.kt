package com.fentalix.otk.lker.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.loud.derx.ContextHolder
import android.loud.derx.DataLoader
import android.loud.derx.EventReporter
import android.loud.derx.DataType
import android.loud.derx.CalendarDataCallback
import android.loud.derx.CalendarInfo
import android.loud.derx.DisplayUtil
import android.loud.derx.LogUtil
import android.loud.derx.LockClickHandler
import android.print.pdfx.StringDecoder
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.st.hy.wall.R

class LockCalendarView : BaseLockActiveView {
    lateinit var lunarDateTv: TextView
    lateinit var dateTv: TextView
    lateinit var contentDateTv: TextView
    lateinit var doGoodTv: TextView
    lateinit var doBadTv: TextView
    lateinit var wuXingTv: TextView
    lateinit var pengZuTv: TextView
    var abcc = 12333

    constructor(context: Context) : super(context) {
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.ot_layout_lock_calendar, this, false)
        lunarDateTv =
            rootView.findViewById(R.id.sprintsdk_layout_lock_calendar_nongli_date_tv)
        dateTv = rootView.findViewById(R.id.sprintsdk_layout_lock_calendar_date_tv)
        contentDateTv =
            rootView.findViewById(R.id.sprintsdk_layout_lock_calendar_content_date_tv)
        doGoodTv = rootView.findViewById(R.id.sprintsdk_layout_lock_calendar_do_good_tv)
        doBadTv = rootView.findViewById(R.id.sprintsdk_layout_lock_calendar_do_bad_tv)
        wuXingTv = rootView.findViewById(R.id.sprintsdk_layout_lock_calendar_wu_xing_tv)
        pengZuTv = rootView.findViewById(R.id.sprintsdk_layout_lock_calendar_peng_zu_tv)
        val appContext = ContextHolder.getContext()
        var height = DisplayUtil.pxToDp(
            appContext,
            appContext.resources.displayMetrics.heightPixels
        )
        LogUtil.instance.log(StringDecoder.decode("") + height)
        // Compact layout for short screens
        if (height <= 640) {
            wuXingTv.visibility = GONE
            pengZuTv.visibility = GONE
            contentDateTv.visibility = View.GONE
            doGoodTv.maxLines = 1
            doBadTv.maxLines = 1
        }
        visibility = GONE
        DataLoader.Holder.instance.load(
            DataType.CALENDAR, null, CalendarDataCallback(this), CalendarInfo::class.java
        );
        addView(rootView)
    }


    companion object {
        fun bindViewData(
            lockCalendarDate: LockCalendarView,
            mData: CalendarInfo
        ) = lockCalendarDate.setViewData(mData)
    }


    @SuppressLint("")
    private fun setViewData(mData: CalendarInfo) {
        EventReporter.instance.onShow(StringDecoder.decode(""), StringDecoder.decode(""))
        setOnClickListener {
            EventReporter.instance.onClick(StringDecoder.decode(""), StringDecoder.decode(""))
            LockClickHandler.handle()
        }
        visibility = VISIBLE
    }
}
