package android.loud.derx

import com.st.hy.wall.bean.MainVideoListBean

/** What the preview screen is told of a list load. */
interface CallPreView {
    /**
     * firstLoad comes back as it was passed, so the screen can tell its first load from later
     * ones.
     */
    fun onGetMainData(result: MainVideoListBean, firstLoad: Boolean)
    fun onGetMainDataFail(firstLoad: Boolean)
}
