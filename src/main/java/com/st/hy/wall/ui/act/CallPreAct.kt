/*
 * Shows a scrollable preview of wallpaper items, starting with the one item passed in the launch
 * intent and appending the pages that VideoPresenter returns through onGetMainData. A tap on "set
 * wallpaper" goes through handleSetWallpaper, which may download the file first, and then to
 * setWallpaper. For pageType 2 that continues to requestPermissionAndSet and the presenter. For
 * other types the cached video's proxy URL goes to AppWallPaperService and then to
 * refreshVideoProxy, either at once or after the system live-wallpaper chooser returns.
 * currentVideoUrl and pendingBean hold state across those asynchronous steps, matched by request
 * codes 12340 and 11234.
 */
package com.st.hy.wall.ui.act

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.loud.derx.Analytics
import android.loud.derx.BaseMvpActivity
import android.loud.derx.BasePresenter
import android.loud.derx.CallPreView
import android.loud.derx.ClickUtils
import android.loud.derx.CommonUtils
import android.loud.derx.DownloadDialogHelper
import android.loud.derx.DownloadImageDialog
import android.loud.derx.LogUtils
import android.loud.derx.NetUtils
import android.loud.derx.PreviewAdapter
import android.loud.derx.SetWallpaperDialog
import android.loud.derx.SpUtils
import android.loud.derx.ToastUtils
import android.loud.derx.VideoCacheMgr
import android.loud.derx.VideoPresenter
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window

import androidx.core.app.ActivityCompat

import com.st.hy.wall.R
import com.st.hy.wall.bean.MainVideoListBean
import com.st.hy.wall.ui.service.AppWallPaperService

import kotlinx.android.synthetic.main.act_call_pre.*

class CallPreAct : BaseMvpActivity(), CallPreView {

    // Created in initData over videoList and null before then, so every later call goes through
    // the safe-call operator.
    private var adapter: PreviewAdapter? = null
    // Required for the first load; the !! in initData throws if the launch intent lacks it.
    private var requestId: String? = null
    // Set in setWallpaper before the chooser is launched, and read later by refreshVideoProxy,
    // possibly after onActivityResult.
    private var currentVideoUrl: String? = null
    // The adapter holds this same list, so each change here is followed by notifyDataSetChanged.
    private var videoList = arrayListOf<MainVideoListBean.VideoDetailBean>()
    // A value of 2 takes the picture branch of setWallpaper; any other value takes the video
    // branch. It also keys the one-time guide flag.
    private var pageType = 1
    // Remembered while a permission request is open so onRequestPermissionsResult can retry with
    // it. It is never cleared.
    private var pendingBean: MainVideoListBean.VideoDetailBean? = null
    private var currentPage = 0

    override fun createPresenter(): BasePresenter {
        return VideoPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.act_call_pre
    }

    override fun initRefreshLayout() {
        refreshLayout.setDisableContentWhenLoading(true)//当顶部或底部正在刷新的时候是否禁云滑动内容
        refreshLayout.setEnableAutoLoadMore(true)//开启自动加载更多
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableOverScrollDrag(false)
        refreshLayout.setOnRefreshListener {
            // A pull-to-refresh drops every item, including the bean from the intent, and reloads
            // with an empty id and page -1. It passes firstLoad false, so onGetMainData does not
            // reset the adapter view.
            videoList.clear()
            adapter?.notifyDataSetChanged()
            getPresenter(this)!!.loadVideoList("", -1, false)
        }
    }

    override fun setClickListeners() {
        act_call_pre_arrow.setOnClickListener { finish() }
    }

    override fun initData() {
        // A missing "data" extra finishes the activity and returns before any setup runs.
        val bean = (intent.getSerializableExtra("data") ?: run { finish(); return }) as MainVideoListBean.VideoDetailBean
        requestId = intent.getStringExtra("requestId")
        currentPage = intent.getIntExtra("currentPage", 0)
        pageType = intent.getIntExtra("pageType", 1)
        Analytics.onEvent("910001")
        // The launch item goes first so it shows before the network load, and loaded pages are
        // appended after it.
        videoList.add(bean)
        adapter = PreviewAdapter(activity, videoList, pageType)
        frag_home_rv_video.adapter = adapter

        adapter!!.listener = object : PreviewAdapter.VideoItemListener {
            // Left empty, so a collect tap does nothing on this screen.
            override fun onCollect(videoBean: MainVideoListBean.VideoDetailBean?) {
            }

            override fun onSetWallpaper(bean: MainVideoListBean.VideoDetailBean) {
                handleSetWallpaper(bean)
            }
        }

        // 加载视频列表
        getPresenter(this)!!.loadVideoList(requestId!!, currentPage, true)

        // 显示引导页
        if (!CommonUtils.getBoolean("call_pre_page_type_tip_$pageType", false)) {
            act_call_pre_lottie_layer.visibility = View.VISIBLE
            act_call_pre_lottie_layer.repeatCount = 2 // 设置动画重复播放的次数
            act_call_pre_lottie_layer.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Hides the layer once playback, including its repeats, has ended.
                    act_call_pre_lottie_layer.visibility = View.GONE
                }
            })
            act_call_pre_lottie_layer.playAnimation()
        } else {
            act_call_pre_lottie_layer.visibility = View.GONE
        }
        CommonUtils.putBoolean("call_pre_page_type_tip_$pageType", true)
    }

    override fun onGetMainData(result: MainVideoListBean, firstLoad: Boolean) {
        LogUtils.d("------------->>> 预览 = onGetMainData = ${result.data.size},firstLoad = $firstLoad")
        refreshLayout.finishRefresh(true)
        videoList.addAll(result.data)
        // Only the initial load resets the adapter's view, so results appended after a refresh
        // keep the current position.
        if (firstLoad) adapter?.resetView()
        adapter?.notifyDataSetChanged()
    }

    override fun onGetMainDataFail(firstLoad: Boolean) {
        LogUtils.d("------------->>> 预览 = onGetMainDataFail firstLoad = $firstLoad")
        refreshLayout.finishRefresh(false)
        // A failure leaves the list as it was and only ends the refresh indicator.
        if (firstLoad) adapter?.resetView()
    }

    private fun handleSetWallpaper(bean: MainVideoListBean.VideoDetailBean) {
        val currentTime = System.currentTimeMillis();
        // ClickUtils.lastClickTime is shared, and it is updated even for ignored taps. Example:
        // taps at 4500 ms and 5000 ms differ by 500 ms, so the second is dropped and the stored
        // time becomes 5000, meaning steady taps stay ignored until a full one-second gap.
        val isFastClick = currentTime - ClickUtils.lastClickTime < 1000L
        ClickUtils.lastClickTime = currentTime;
        if (isFastClick) {
            return
        }
        // 本地已有文件或WiFi下直接设置壁纸，否则先下载
        val isLocalFileExists = ClickUtils.isFileExists(CommonUtils.getLocalPath(bean.url))
        if (isLocalFileExists || NetUtils.isWifi()) {
            setWallpaper(bean)
        } else {
            // Playback pauses while the download dialog is open and resumes in its dismiss
            // listener, whether the download succeeded, failed or was canceled.
            adapter?.pausePlayer()
            val dialog = DownloadDialogHelper.show(this@CallPreAct, CommonUtils.getLocalPath(bean.url), 1, object : DownloadDialogHelper.DownloadCallback {
                override fun onDownloadSuccess(dialog: DownloadImageDialog?) {
                    // 自动调用事件埋点
                    getPresenter(this@CallPreAct)?.downloadCallBackReport(bean.id)
                    // A failed or canceled download does nothing more than the dismissal.
                    setWallpaper(bean)
                }

                override fun onDownloadFail(dialog: DownloadImageDialog?, msg: String?) {
                }

                override fun onDownloadCanceled() {
                }
            })
            dialog.setOnDismissListener {
                adapter?.onPlayer()
            }
        }
    }

    /**
     * 设置壁纸
     */
    private fun setWallpaper(bean: MainVideoListBean.VideoDetailBean) {
        if (pageType == 2) {
            if (TextUtils.isEmpty(bean.picUrl)) {
                ToastUtils.show("加载数据错误，请刷新后再试")
                return
            }
            requestPermissionAndSet(bean)
        } else {
            if (TextUtils.isEmpty(bean.url)) {
                ToastUtils.show("加载数据错误，请刷新后再试")
                return
            }
            val proxyCache = VideoCacheMgr.getInstance().proxy
            val isCached = proxyCache.isCached(bean.url)
            // An uncached video only shows a toast, so the user must tap again once caching is
            // done.
            if (!isCached) {
                ToastUtils.show("正在缓存视频")
                return
            }
            LogUtils.d("------------->>> 保存地址 proxyUrl = ${proxyCache.getProxyUrl(bean.url)}")
            currentVideoUrl = bean.url
            // The static path is written before either branch so the service reads the new video
            // when it reloads or starts.
            AppWallPaperService.videoPath = proxyCache.getProxyUrl(bean.url)

            if (AppWallPaperService.isActive(this)) {
                // 已经是动态壁纸，发送广播通知切换视频
                val intent = Intent("refresh_video_path")
                intent.setPackage(packageName)
                sendBroadcast(intent)
                refreshVideoProxy()
            } else {
                // 不是动态壁纸，去设置
                val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(this, AppWallPaperService::class.java))
                // The result comes back to onActivityResult under code 12340, which then calls
                // refreshVideoProxy.
                startActivityForResult(intent, 12340)
            }
        }
    }

    /**
     * 设置参数
     */
    private fun refreshVideoProxy() {
        val proxyCache = VideoCacheMgr.getInstance().proxy
        ToastUtils.setGravity(Gravity.CENTER, 0, 0)
        ToastUtils.show(R.string.view_set_success)
        // Saves both the proxy URL and the original URL, then gives the adapter the proxy URL and
        // rebinds it so the list reflects the active wallpaper.
        currentVideoUrl?.let { url ->
            val proxyUrl = proxyCache.getProxyUrl(url)
            SpUtils.putString("sp_video_key", proxyUrl)
            SpUtils.putString("sp_video_keypre", url)
        }
        adapter?.apply {
            proxyUrl = proxyCache.getProxyUrl(currentVideoUrl)
            notifyDataSetChanged()
        }
    }

    /**
     * 请求权限后设置
     */
    fun requestPermissionAndSet(bean: MainVideoListBean.VideoDetailBean?) {
        // Without the permissions, it stores the bean and returns. On a grant,
        // onRequestPermissionsResult calls this method again with that bean.
        if (!CommonUtils.hasPermissions(this, *MainActivity.requiredPermissions)) {
            pendingBean = bean
            ActivityCompat.requestPermissions(this, MainActivity.requiredPermissions, 11234)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val setWallPaperDialog = SetWallpaperDialog(this)
            setWallPaperDialog.show()
            val display = windowManager.defaultDisplay
            val win: Window = setWallPaperDialog.window!!
            val lp = win.attributes
            win.setGravity(Gravity.CENTER)
            lp.width = display.width
            // The width is applied after show(), once the dialog window exists, and it spans the
            // full display width.
            setWallPaperDialog.window!!.setAttributes(lp)
            setWallPaperDialog.setOnSelectListener { dialog, which ->
                dialog.dismiss()
                // The dialog's selected index is passed as the wallpaper type. Below Android N,
                // type 3 is sent with no choice.
                getPresenter(this@CallPreAct)?.setWallpaperByType(bean, which)
            }
        } else {
            getPresenter(this@CallPreAct)?.setWallpaperByType(bean, 3)
        }
    }

    private fun getPresenter(activity: Activity?): VideoPresenter? {
        // Casts its argument to CallPreAct, so it works only when callers pass this activity.
        return (activity as CallPreAct).presenter as VideoPresenter?
    }

    override fun onResume() {
        super.onResume()
        // The adapter's player follows the activity lifecycle: it resumes here and pauses in
        // onPause.
        adapter?.onResume()
    }

    override fun onPause() {
        super.onPause()
        adapter?.pausePlayer()
    }

    /**
     * 设置返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.i("设置壁纸 ---->>> requestCode = 12340,resultCode = $resultCode")
        if (requestCode == 12340) {
            // Refreshes on RESULT_OK, and also whenever the service is already active.
            if (resultCode == RESULT_OK || AppWallPaperService.isActive(this)) {
                refreshVideoProxy()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 11234) {
            if (CommonUtils.hasPermissions(this, *MainActivity.requiredPermissions)) {
                // If the permissions are denied, nothing happens and pendingBean stays set.
                if (pendingBean != null) {
                    requestPermissionAndSet(pendingBean)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter?.apply {
            player?.apply {
                // The player is released and nulled, and queued handler work is removed so nothing
                // runs against it after destruction.
                mediaPlayer!!.release()
                mediaPlayer = null
                handler.removeCallbacksAndMessages(null)
            }
        }
    }
}
