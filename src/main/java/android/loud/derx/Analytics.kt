package android.loud.derx

/** Stand-in for the analytics service: it only logs the event. */
object Analytics {
    /**
     * The event is only logged at debug level and is sent nowhere.
     */
    fun onEvent(eventId: String) = LogUtils.d("event $eventId")
}
