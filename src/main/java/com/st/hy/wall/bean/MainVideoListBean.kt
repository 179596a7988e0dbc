package com.st.hy.wall.bean

import java.io.Serializable

/** One page of the server's list. */
class MainVideoListBean {
    var data: List<VideoDetailBean> = ArrayList()

    class VideoDetailBean : Serializable {
        var id: String? = null
        var url: String? = null
        var picUrl: String? = null
    }
}
