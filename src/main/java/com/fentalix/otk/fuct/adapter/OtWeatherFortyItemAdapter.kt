package com.fentalix.otk.fuct.adapter

import android.loud.derx.DateUtil
import android.loud.derx.LogUtil
import android.print.pdfx.StringDecoder
import android.widget.ImageView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fentalix.otk.fuct.bean.OtFortyDayInfoBean.ResultBean
import com.fentalix.otk.lker.ui.view.LockWeatherView
import com.st.hy.wall.R

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class OtWeatherFortyItemAdapter(list: ArrayList<ResultBean>) : BaseMultiItemQuickAdapter<ResultBean, BaseViewHolder>(list) {
    init {
        addItemType(1, R.layout.ot_item_home_weather_forty)
    }

    public override fun convert(holder: BaseViewHolder, item: ResultBean?) {
        item?.run {
            holder.apply {
                when (adapterPosition) {
                    0 -> setText(R.id.item_we_forty_day_desc, StringDecoder.decode(""))
                    1 -> setText(R.id.item_we_forty_day_desc, StringDecoder.decode(""))
                    else -> {
                        try {
                            setText(R.id.item_we_forty_day_desc, getWeekDay(SimpleDateFormat(StringDecoder.decode("")).parse(item.date)))
                        } catch (e: Exception) {
                            LogUtil.instance.log(StringDecoder.decode("") + e.message)
                            e.printStackTrace()
                        }
                    }
                }
                try {
                    setText(R.id.item_we_forty_date, item.date.substring(item.date.length - 5, item.date.length))
                } catch (e: Exception) {
                }
                setText(R.id.item_we_forty_day_type_tv, StringDecoder.decode("") + item.dayText)
                setText(R.id.item_we_forty_night_type_tv, StringDecoder.decode("") + item.nightText)
                getView<ImageView>(R.id.item_we_forty_day_type_iv).setImageResource(LockWeatherView.getWeatherIconRes(item.dayText))
                getView<ImageView>(R.id.item_we_forty_night_type_iv).setImageResource(LockWeatherView.getWeatherIconRes(item.nightText))
                setText(R.id.item_we_forty_tem_tv, "" + item.lowTemp + StringDecoder.decode("") + item.highTemp+"")
            }
        }
    }


    private fun getWeekDay(date: Date?): String? {
        val calendar = Calendar.getInstance()
        calendar.time = date
        var dayNum = calendar.get(Calendar.DAY_OF_WEEK)
        return if (dayNum in 1..7) {
            DateUtil.weekDays[dayNum - 1]
        } else {
            return null
        }
    }
}
