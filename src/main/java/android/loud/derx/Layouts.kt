package android.loud.derx

import com.st.hy.wall.R

/** The layouts of the ad views, under the names they use. */
object Layouts {
    @JvmField
    val ad_layout_native_media_view = R.layout.ad_layout_native_media_view
}
