/*
 * Holds one ad configuration (switch, time window, daily limit, image and link, platform and
 * full-screen flags), with every field defaulted so partial input still builds an instance.
 */
package app.fenmenix

data class FenmeNixData(
    val enable: Boolean = false,
    val startTime: Long = 0L,
    val endTime: Long = 0L,
    val times: Int = 0,
    val imageUrl: String = "",
    val linkUrl: String = "",
    val android: Boolean = true,
    val fullScreen: Boolean = false
) {
    companion object {}

    /**
     * Bit values 1, 2, 4 up to 128 choose, in field order, between the argument and the default;
     * bits = 3 keeps only enable and startTime.
     */
    constructor(
        bits: Int,
        e: Boolean,
        s: Long,
        end: Long,
        t: Int,
        i: String,
        l: String,
        a: Boolean,
        fs: Boolean
    ) : this(
        if (bits and 1 == 0) false else e,
        if (bits and 2 == 0) 0L else s,
        if (bits and 4 == 0) 0L else end,
        if (bits and 8 == 0) 0 else t,
        if (bits and 16 == 0) "" else i,
        if (bits and 32 == 0) "" else l,
        if (bits and 64 == 0) true else a,
        if (bits and 128 == 0) false else fs
    )
}
