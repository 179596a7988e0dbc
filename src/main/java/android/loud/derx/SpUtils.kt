/*
 * Stores a string in the "sp" preferences file; a null value removes the key.
 */
package android.loud.derx

import android.content.Context

object SpUtils {
    fun putString(key: String, value: String?) =
        CommonUtils.context.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString(key, value).apply()
}
