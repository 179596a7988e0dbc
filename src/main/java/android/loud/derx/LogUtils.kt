/*
 * Writes debug, info and error lines to Logcat under one tag.
 */
package android.loud.derx

import android.util.Log

object LogUtils {
    private const val TAG = "wall"
    fun d(msg: String) = Log.d(TAG, msg)
    fun i(msg: String) = Log.i(TAG, msg)
    fun e(msg: String, e: Throwable) = Log.e(TAG, msg, e)
}
