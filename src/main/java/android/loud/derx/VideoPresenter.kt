/*
 * Talks to the server named by the server_url string and sets still wallpapers, each job on its
 * own thread. List pages come back as JSON, are parsed with Gson and are handed to the view on the
 * main thread. Reports are fire-and-forget.
 */
package android.loud.derx

import android.app.WallpaperManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.st.hy.wall.R
import com.st.hy.wall.bean.MainVideoListBean
import java.net.URL
import java.net.URLEncoder

class VideoPresenter(private val view: CallPreView) : BasePresenter() {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * This is read once at construction, so CommonUtils.context must already be set.
     * BaseMvpActivity.onCreate does that before createPresenter.
     */
    private val server = CommonUtils.context.getString(R.string.server_url)

    fun loadVideoList(requestId: String, page: Int, firstLoad: Boolean) {
        Thread {
            val result = try {
                val json = URL(server + "list?requestId=" + URLEncoder.encode(requestId, "UTF-8") + "&page=" + page).readText()
                Gson().fromJson(json, MainVideoListBean::class.java)
            } catch (e: Exception) {
                LogUtils.e("list failed", e)
                null
            }
            // firstLoad is passed through unchanged so the view can tell an opening load from a
            // refresh.
            handler.post { if (result != null) view.onGetMainData(result, firstLoad) else view.onGetMainDataFail(firstLoad) }
        }.start()
    }

    fun downloadCallBackReport(id: String?) {
        Thread {
            try {
                // A null id is sent as the text "null". The reply is read and ignored.
                URL(server + "report?id=" + URLEncoder.encode(id.toString(), "UTF-8")).readText()
            } catch (e: Exception) {
                LogUtils.e("report failed", e)
            }
        }.start()
    }

    /** Sets the picture of [bean] on the home screen (1), the lock screen (2) or both (3). */
    fun setWallpaperByType(bean: MainVideoListBean.VideoDetailBean?, which: Int) {
        // A null bean or picture url does nothing.
        val url = bean?.picUrl ?: return
        Thread {
            try {
                val manager = WallpaperManager.getInstance(CommonUtils.context)
                // Any value other than 1 or 2 sets both screens.
                val flags = when (which) {
                    1 -> WallpaperManager.FLAG_SYSTEM
                    2 -> WallpaperManager.FLAG_LOCK
                    else -> WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK
                }
                // The picture is downloaded into the cache first if it is not already there.
                CommonUtils.getLocalFile(url).inputStream().use {
                    // Before API 24 there is no flag form, so the choice is ignored and only the
                    // home screen is set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) manager.setStream(it, null, true, flags) else manager.setStream(it)
                }
                handler.post { ToastUtils.show(R.string.view_set_success) }
            } catch (e: Exception) {
                // Failures are only logged; no toast is shown.
                LogUtils.e("wallpaper failed: $url", e)
            }
        }.start()
    }
}
