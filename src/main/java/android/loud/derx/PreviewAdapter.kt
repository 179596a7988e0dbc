/*
 * Shows the preview list one snapped page at a time and loads each picture on a worker thread. For
 * video lists it plays the settled page through one shared MediaPlayer. When scrolling stops on a
 * new page, play resets the player, points it at VideoCacheMgr's proxy url and attaches the page's
 * TextureView surface if it already exists. Otherwise the holder attaches the surface once its
 * texture appears. The prepared flag makes pause and start wait until the current source is
 * prepared.
 */
package android.loud.derx

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.st.hy.wall.R
import com.st.hy.wall.bean.MainVideoListBean
import java.io.IOException
import kotlinx.android.synthetic.main.item_preview.view.*

/** One page an item: its picture, its video played (pageType 1), and a button to set it as wallpaper. */
class PreviewAdapter(private val activity: Activity, private val list: List<MainVideoListBean.VideoDetailBean>, private val pageType: Int) :
    RecyclerView.Adapter<PreviewAdapter.Holder>() {
    var listener: VideoItemListener? = null
    // For any other page type the player is null, so play, pausePlayer and onPlayer do nothing.
    var player: Player? = if (pageType == 1) Player() else null

    /** The video now set as wallpaper. */
    var proxyUrl: String? = null
    private var recyclerView: RecyclerView? = null
    // -1 means no page has been played yet; the scroll listener compares against it so that the
    // settled page is not restarted.
    private var playing = -1
    private var prepared = false

    interface VideoItemListener {
        fun onCollect(videoBean: MainVideoListBean.VideoDetailBean?)
        fun onSetWallpaper(bean: MainVideoListBean.VideoDetailBean)
    }

    class Player {
        var mediaPlayer: MediaPlayer? = MediaPlayer()
        val handler = Handler(Looper.getMainLooper())
    }

    inner class Holder(view: View) : RecyclerView.ViewHolder(view), TextureView.SurfaceTextureListener {
        val picture: ImageView = view.item_preview_picture
        val video: TextureView = view.item_preview_video
        val button: Button = view.item_preview_set

        override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
            // Only the page being played takes the player's surface. This covers play having run
            // before this holder's texture was ready.
            if (bindingAdapterPosition == playing) player?.mediaPlayer?.setSurface(Surface(texture))
        }

        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}
        /**
         * Returning true lets the TextureView release its SurfaceTexture itself.
         */
        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture) = true
        override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(activity).inflate(R.layout.item_preview, parent, false))
        holder.video.surfaceTextureListener = holder
        holder.video.visibility = if (pageType == 1) View.VISIBLE else View.GONE
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = list[position]
        showPicture(holder.picture, bean.picUrl)
        val proxy = VideoCacheMgr.getInstance().proxy
        // isCached is checked first because getProxyUrl on an uncached url starts a background
        // download. Once the file is cached, getProxyUrl gives its file uri, and the button reads
        // as the current wallpaper when that uri equals proxyUrl.
        val current = proxyUrl != null && proxy.isCached(bean.url) && proxy.getProxyUrl(bean.url) == proxyUrl
        holder.button.setText(if (current) R.string.current_wallpaper else R.string.set_wallpaper)
        holder.button.setOnClickListener { listener?.onSetWallpaper(bean) }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        // The snap helper leaves one whole page in view, which
        // findFirstCompletelyVisibleItemPosition then finds. The cast expects a
        // LinearLayoutManager.
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
                val position = (view.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                // The position is -1 when no page is wholly visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && position >= 0 && position != playing) play(position)
            }
        })
    }

    /** Shows the first item and plays it. */
    fun resetView() {
        recyclerView?.scrollToPosition(0)
        // The post goes through the player's main-looper handler, so a null player does nothing.
        // play runs after the current main-thread work rather than inside the scroll call.
        player?.handler?.post { play(0) }
    }

    fun pausePlayer() {
        if (prepared) player?.mediaPlayer?.pause()
    }

    fun onPlayer() {
        if (prepared) player?.mediaPlayer?.start()
    }

    fun onResume() = onPlayer()

    private fun play(position: Int) {
        val mediaPlayer = player?.mediaPlayer ?: return
        playing = position
        // This is cleared before the reset so that pause and start are skipped until the new
        // source reports prepared.
        prepared = false
        try {
            mediaPlayer.reset()
            // The proxy gives the cached file's uri. For an uncached video it gives the remote url
            // and starts caching it in the background.
            mediaPlayer.setDataSource(VideoCacheMgr.getInstance().proxy.getProxyUrl(list[position].url))
            mediaPlayer.isLooping = true
            mediaPlayer.setOnPreparedListener {
                prepared = true
                it.start()
            }
            (recyclerView?.findViewHolderForAdapterPosition(position) as Holder?)?.video?.surfaceTexture?.let { mediaPlayer.setSurface(Surface(it)) }
            mediaPlayer.prepareAsync()
        } catch (e: IOException) {
            // A source that cannot be opened leaves prepared false, so pause and start stay
            // skipped.
            LogUtils.e("cannot play ${list[position].url}", e)
        }
    }

    private fun showPicture(view: ImageView, url: String?) {
        // The tag records the url the view wants now. A recycled view rebound to another url drops
        // the older load's bitmap at the post below.
        view.tag = url
        view.setImageDrawable(null)
        url ?: return
        Thread {
            val bitmap = try {
                // getLocalFile downloads the picture into the cache first when it is missing.
                // decodeFile gives null for an undecodable file, which leaves the view blank.
                BitmapFactory.decodeFile(CommonUtils.getLocalFile(url).path)
            } catch (e: IOException) {
                LogUtils.e("cannot load $url", e)
                null
            }
            view.post { if (view.tag == url) view.setImageBitmap(bitmap) }
        }.start()
    }
}
