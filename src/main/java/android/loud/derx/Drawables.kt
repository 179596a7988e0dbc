package android.loud.derx

import com.st.hy.wall.R

/** The drawables of the cleaning views, under the names they use. */
object Drawables {
    @JvmField
    val ot_monsdk_clean_nebula = R.drawable.ot_monsdk_clean_nebula
}
