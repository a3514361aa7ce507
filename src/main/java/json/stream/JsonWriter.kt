/*
 * Value writes cast target to CharBufferWriter, reserve room with ensureCapacity at its position,
 * write into its char buffer and advance position. The layout hooks here add no whitespace and
 * only toggle needsComma, so subclasses override them for indented or altered output. The
 * direction, recycling and insets methods cast target to their own type instead, so an instance
 * works only through the methods that match what target holds.
 */
package json.stream

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import d2.B_2
import d2.WindowInsetsListener
import k0.b_2
import layout.InsetsPadding
import q0.BidiConstants
import q0.g_2
import resource.Recyclable
import s0.InsetsCompatImpl
import s0.r0_2

/**
 * Base writer for JSON output into a [CharBufferWriter].
 *
 * The same [target] and [needsComma] also back a text direction check, a bottom sheet
 * window insets listener and a resource recycler, depending on the constructor used.
 */
open class JsonWriter : WindowInsetsListener {

    /** A [CharBufferWriter], a [g_2] heuristic, a [BottomSheetBehavior] or a [Handler]. */
    @JvmField
    var target: Any? = null

    /**
     * Starts in the just-opened state that PrettyJsonWriter checks in writeItemSeparator.
     */
    constructor(writer: CharBufferWriter) {
        target = writer
        needsComma = true
    }

    /**
     * With a null heuristic, isRtl returns this default for every valid input.
     */
    constructor(heuristic: g_2?, defaultIsRtl: Boolean) {
        target = heuristic
        needsComma = defaultIsRtl
    }

    constructor()

    open fun writeNewlineIndent() {
        needsComma = false
    }

    open fun writeItemSeparator() {
        needsComma = false
    }

    open fun writeSpace() {}

    open fun beginObject() {
        needsComma = true
    }

    open fun endObject() {}

    /**
     * Integers are written as signed decimal without quotes.
     */
    open fun writeByte(value: Byte) {
        (target as CharBufferWriter).append(value.toLong().toString())
    }

    open fun writeShort(value: Short) {
        (target as CharBufferWriter).append(value.toLong().toString())
    }

    open fun writeInt(value: Int) {
        (target as CharBufferWriter).append(value.toLong().toString())
    }

    open fun writeLong(value: Long) {
        (target as CharBufferWriter).append(value.toString())
    }

    @Suppress("NOTHING_TO_INLINE")
    inline fun writeChar(char: Char) {
        val writer = target as CharBufferWriter
        writer.ensureCapacity(writer.position, 1)
        (writer.buffer as CharArray)[writer.position++] = char
    }

    @Suppress("NOTHING_TO_INLINE")
    inline fun writeRaw(value: String) {
        (target as CharBufferWriter).append(value)
    }

    /** Flag whose meaning depends on the role: first-item state, default RTL result, recycling guard or gesture inset switch. */
    @JvmField
    var needsComma: Boolean = false

    /**
     * Fast path: copies the whole string after an opening quote, scans it against
     * JsonEscapes.flags and, if nothing is flagged, closes the quote in place. Writing ab at
     * position 10 puts quotes at 10 and 13 and letters at 11 and 12, and leaves position at 14.
     */
    open fun writeQuotedString(value: String) {
        val writer = target as CharBufferWriter
        // ensure at least two extra characters (open-close quotes)
        writer.ensureCapacity(writer.position, value.length + 2)
        val buffer = writer.buffer as CharArray
        val offset = writer.position
        val start = offset + 1
        buffer[offset] = '"'

        val length = value.length
        value.toCharArray(buffer, start, 0, length)
        val end = length + start // position after the copied characters

        for (i in start until end) {
            val currentChar = buffer[i]

            // Chars whose code is at or above the table size are never escaped.
            if (currentChar.code < JsonEscapes.flags.size && JsonEscapes.flags[currentChar.code] != 0.toByte()) {
                // Slow path: rewrites the rest of the string from the first flagged char, at the
                // same buffer index and at value index i - start, so earlier chars keep their
                // copy; it re-reads writer.buffer after each ensureCapacity call.
                var pos = i
                for (j in i - start until value.length) {
                    // ensure there is enough space for a two-character escape
                    writer.ensureCapacity(pos, 2)

                    val char = value[j]

                    if (char.code < JsonEscapes.flags.size) {
                        val flags = JsonEscapes.flags[char.code]
                        if (flags != 0.toByte()) {
                            // A flag of 1 selects a replacement string; any other nonzero flag
                            // writes a backslash followed by the flag byte read as a char.
                            if (flags == 1.toByte()) {
                                val rep = JsonEscapes.replacements[char.code]!!
                                writer.ensureCapacity(pos, rep.length)
                                rep.toCharArray(writer.buffer as CharArray, pos, 0, rep.length)
                                pos += rep.length
                                writer.position = pos
                                continue
                            }
                            val escaped = writer.buffer as CharArray
                            escaped[pos] = '\\'
                            escaped[pos + 1] = flags.toInt().toChar()
                            pos += 2
                            writer.position = pos
                            continue
                        }
                    }
                    (writer.buffer as CharArray)[pos++] = char
                }
                // close the string
                writer.ensureCapacity(pos, 1)
                (writer.buffer as CharArray)[pos] = '"'
                writer.position = pos + 1
                return
            }
        }
        // The two extra slots reserved above hold both quotes.
        buffer[end] = '"' // close the string inline
        writer.position = end + 1
    }

    fun defaultIsRtl(): Boolean = needsComma

    /**
     * Throws for a null string, a negative count or a count beyond the length.
     */
    fun isRtl(str: CharSequence?, count: Int): Boolean {
        if (str == null || count < 0 || str.length - count < 0) {
            throw IllegalArgumentException()
        }
        val heuristic: g_2? = target as g_2?
        if (heuristic == null) {
            return defaultIsRtl()
        }
        // The first strong character decides: 0 = RTL, 1 = LTR, 2 = not yet known
        var result = 2
        var i = 0
        // Stops at the first strong char, while weak ones keep 2. For 12abc the digits keep 2,
        // then a gives 1, and the result is false.
        while (i < count && result == 2) {
            val directionality = Character.getDirectionality(str[i])
            val defaultDirection = BidiConstants.defaultDirection
            result = when (directionality) {
                Character.DIRECTIONALITY_LEFT_TO_RIGHT,
                Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING,
                Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE -> 1
                Character.DIRECTIONALITY_RIGHT_TO_LEFT,
                Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC,
                Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING,
                Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE -> 0
                else -> 2
            }
            i++
        }
        // With no strong char in range, as with count 0, the default decides.
        return when (result) {
            0 -> true
            1 -> false
            else -> defaultIsRtl()
        }
    }

    // Thread-safe
    @Synchronized
    fun release(recyclable: Recyclable?, autoCloseAndRecycle: Boolean) {
        // needsComma acts as a busy guard here: a nested release during recycle, or any call with
        // autoCloseAndRecycle, is posted to the Handler as a message with what 1 and the
        // recyclable as obj.
        if (this.needsComma || autoCloseAndRecycle) {
            (this.target as Handler).obtainMessage(1, recyclable).sendToTarget()
        } else {
            this.needsComma = true
            recyclable!!.recycle()
            this.needsComma = false
        }
    }

    /**
     * Padding and margins change only for sides whose behavior flags are set, and the insets are
     * returned unchanged.
     */
    override fun onApplyWindowInsets(
        v: View,
        insets: r0_2,
        initialSpacing: InsetsPadding
    ): r0_2 {
        val compatImpl: InsetsCompatImpl = insets.a
        val windowInsets: b_2 = compatImpl.getInsets(519)
        val gestureInsets: b_2 = compatImpl.getInsets(32)
        val behavior: BottomSheetBehavior<*> = target as BottomSheetBehavior<*>
        behavior.w = windowInsets.b
        val isLayoutRtl: Boolean = B_2.g(v)
        var paddingBottom: Int = v.paddingBottom
        var paddingLeft: Int = v.paddingLeft
        var paddingRight: Int = v.paddingRight
        if (behavior.o) {
            behavior.v = insets.a()
            paddingBottom = initialSpacing.bottom + behavior.v
        }
        if (behavior.p) {
            // In RTL the left side takes the initial end padding and the right side the start
            // padding; in LTR, an inset a of 24 with start 16 gives a left padding of 40.
            paddingLeft = windowInsets.a + (if (isLayoutRtl) initialSpacing.end else initialSpacing.start)
        }
        if (behavior.q) {
            paddingRight = windowInsets.c + (if (isLayoutRtl) initialSpacing.start else initialSpacing.end)
        }
        val layoutParams: ViewGroup.MarginLayoutParams = v.layoutParams as ViewGroup.MarginLayoutParams
        var marginsChanged = false
        if (behavior.s && layoutParams.leftMargin != windowInsets.a) {
            layoutParams.leftMargin = windowInsets.a
            marginsChanged = true
        }
        if (behavior.t && layoutParams.rightMargin != windowInsets.c) {
            layoutParams.rightMargin = windowInsets.c
            marginsChanged = true
        }
        if (behavior.u && layoutParams.topMargin != windowInsets.b) {
            layoutParams.topMargin = windowInsets.b
            marginsChanged = true
        }
        // Reassigning layout params requests a new layout, so it happens only when a margin
        // changed.
        if (marginsChanged) {
            v.layoutParams = layoutParams
        }
        v.setPadding(paddingLeft, v.paddingTop, paddingRight, paddingBottom)
        // In this role needsComma decides whether m is set from the gesture insets, and O() runs
        // when this or o applied.
        val applyGestureInset = this.needsComma
        if (applyGestureInset) {
            behavior.m = gestureInsets.d
        }
        if (behavior.o || applyGestureInset) {
            behavior.O()
        }
        return insets
    }
}
