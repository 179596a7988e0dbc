package android.print.pdfx

/** Hands back the text it is given as it is: it decodes nothing. */
object StringDecoder {
    /**
     * JvmStatic lets Java call this as StringDecoder.decode.
     */
    @JvmStatic
    fun decode(text: String) = text
}
