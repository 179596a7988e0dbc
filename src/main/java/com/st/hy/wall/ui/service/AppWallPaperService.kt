/*
 * Runs a live wallpaper whose engines play the shared videoPath silently on the wallpaper surface
 * and rebuild the player when a refresh broadcast arrives. Each engine registers its receiver in
 * onCreate and removes it in onDestroy. Playback begins in onSurfaceCreated and is released in
 * onSurfaceDestroyed, and visibility changes pause or resume it once it is prepared. isActive lets
 * the app check whether this service is the chosen live wallpaper.
 */
package com.st.hy.wall.ui.service

import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.loud.derx.LogUtils
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import java.io.IOException

/** The live wallpaper: plays [videoPath] looped, and again whenever `refresh_video_path` is sent. */
class AppWallPaperService : WallpaperService() {
    override fun onCreateEngine(): Engine = VideoEngine()

    inner class VideoEngine : Engine() {
        var player: MediaPlayer? = null
        private var prepared = false
        private val receiver = object : BroadcastReceiver() {
            // Each broadcast reruns play, which reads videoPath afresh.
            override fun onReceive(context: Context, intent: Intent) = play()
        }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            val filter = IntentFilter("refresh_video_path")
            // From API 33 a runtime receiver must declare whether it is exported. Not exported
            // means only this app's own broadcasts reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED) else registerReceiver(receiver, filter)
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            play()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            // Before prepare finishes there is nothing to start or pause. The prepared listener
            // starts playback itself if the wallpaper is visible.
            if (!prepared) return
            if (visible) player?.start() else player?.pause()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            // The player is dropped with its surface. A new surface calls play again.
            player?.release()
            player = null
        }

        override fun onDestroy() {
            super.onDestroy()
            unregisterReceiver(receiver)
        }

        private fun play() {
            // Each call releases the old player first, so a broadcast swaps the video in place. A
            // null videoPath leaves no player.
            player?.release()
            player = null
            prepared = false
            val path = videoPath ?: return
            try {
                player = MediaPlayer().apply {
                    setSurface(surfaceHolder.surface)
                    setDataSource(this@AppWallPaperService, Uri.parse(path))
                    isLooping = true
                    // Volume 0 on both channels keeps the wallpaper silent.
                    setVolume(0f, 0f)
                    setOnPreparedListener {
                        prepared = true
                        // A hidden wallpaper stays prepared but paused until
                        // onVisibilityChanged(true) starts it.
                        if (isVisible) it.start()
                    }
                    prepareAsync()
                }
            } catch (e: IOException) {
                LogUtils.e("cannot play $path", e)
            }
        }
    }

    companion object {
        /**
         * This is held in the companion and shared by every engine. It must be set before the
         * broadcast is sent or the surface is created.
         */
        var videoPath: String? = null

        fun isActive(context: Context): Boolean {
            val info = WallpaperManager.getInstance(context).wallpaperInfo
            // A static wallpaper gives null info, so both comparisons fail and the answer is
            // false. Both the package and the class must match.
            return info?.packageName == context.packageName && info?.serviceName == AppWallPaperService::class.java.name
        }
    }
}
