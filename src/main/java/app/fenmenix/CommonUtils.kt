/*
 * Collects small stateless helpers: null-checked length and iterator access that name the
 * offending parameter, unsigned and range arithmetic, indexed lookups handed to a lambda,
 * StringBuilder concatenation, and insertion of fresh lists into maps. No state is kept between
 * calls; logError is the only helper that writes to the app logger.
 */
package app.fenmenix

import ai.dorravex.app.utils.AppLogger
import kotlin.jvm.internal.Intrinsics

object CommonUtils {
    /**
     * Both checks run first, so a null s or f throws with the given name before length is read; f
     * is only checked and never invoked.
     */
    fun length(s: CharSequence?, sName: String, f: Function1<*, *>?, fName: String): Int {
        Intrinsics.checkNotNullParameter(s, sName)
        Intrinsics.checkNotNullParameter(f, fName)
        return s!!.length
    }

    /**
     * Addition wraps modulo 2^32, and a negative n converts to a large UInt, so 5u with n = -1
     * gives 4u.
     */
    fun addUInt(v: UInt, n: Int): UInt = v + n.toUInt()

    /**
     * Returns the range's end plus n, e.g. 1..10 with n = 2 gives 12.
     */
    fun addRangeEnd(r: IntRange, n: Int): Int = r.endInclusive + n

    /**
     * Consumes one element from i, and a null element makes !! throw NullPointerException instead
     * of returning.
     */
    fun classCastError(i: Iterator<*>): ClassCastException {
        i.next()!!.javaClass
        return ClassCastException()
    }

    /**
     * An out-of-range i throws from the indexed read before f runs.
     */
    fun invokeOnChar(s: CharSequence, i: Int, f: (Char) -> Any?): Any? = f.invoke(s[i])

    fun invokeOnUByte(arr: UByteArray, i: Int, f: (UByte) -> Any?): Any? = f.invoke(arr[i])

    fun invokeOnUInt(arr: UIntArray, i: Int, f: (UInt) -> Any?): Any? = f.invoke(arr[i])

    fun invokeOnULong(arr: ULongArray, i: Int, f: (ULong) -> Any?): Any? = f.invoke(arr[i])

    fun invokeOnUShort(arr: UShortArray, i: Int, f: (UShort) -> Any?): Any? = f.invoke(arr[i])

    /**
     * Yields s1, a, s2, b in that order, e.g. (3, 4, "x=", ",y=") gives "x=3,y=4".
     */
    fun concatIntPair(a: Int, b: Int, s1: String, s2: String): String = StringBuilder(s1).append(a).append(s2).append(b).toString()

    fun concatIntString(a: Int, s1: String): String = StringBuilder(s1).append(a).toString()

    @JvmStatic
    fun concatIntStrings(a: Int, s1: String, s2: String): String = StringBuilder(s1).append(a).append(s2).toString()

    fun concatLongString(a: Long, s1: String): String = StringBuilder(s1).append(a).toString()

    @JvmStatic
    fun concatTwo(a: String, b: String): String = a + b

    @JvmStatic
    fun concatThree(a: String, b: String, c: String): String = StringBuilder(a).append(b).append(c).toString()

    fun concatFour(a: String, b: String, c: String, d: String): String = StringBuilder(a).append(b).append(c).append(d).toString()

    fun concatFive(a: String, b: String, c: String, d: String, e: String): String = StringBuilder(a).append(b).append(c).append(d).append(e).toString()

    /**
     * Appends to the caller's builder, so sb still holds the added text after the call.
     */
    fun appendAndBuild(sb: StringBuilder, a: Int, s: String): String {
        sb.append(a)
        sb.append(s)
        return sb.toString()
    }

    /**
     * Replaces any list already stored under k with a new empty one and returns it so the caller
     * can fill it.
     */
    fun putNewListLinked(m: LinkedHashMap<Any?, ArrayList<Any?>>, k: Any?): ArrayList<Any?> {
        val l = ArrayList<Any?>()
        m[k] = l
        return l
    }

    fun putNewList(m: MutableMap<Any?, ArrayList<Any?>>, k: Any?): ArrayList<Any?> {
        val l = ArrayList<Any?>()
        m[k] = l
        return l
    }

    /**
     * As in length, both checks run before the iterator is taken, and f is only checked.
     */
    fun iterableIterator(iterable: Iterable<Any?>?, iterableName: String, f: Function1<*, *>?, fName: String): Iterator<Any?> {
        Intrinsics.checkNotNullParameter(iterable, iterableName)
        Intrinsics.checkNotNullParameter(f, fName)
        return iterable!!.iterator()
    }

    fun sequenceIterator(seq: Sequence<Any?>?, seqName: String, f: Function1<*, *>?, fName: String): Iterator<Any?> {
        Intrinsics.checkNotNullParameter(seq, seqName)
        Intrinsics.checkNotNullParameter(f, fName)
        return seq!!.iterator()
    }

    // noImpl and KotlinNothingValueException are internal to their libraries
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    internal fun noImplError(): KotlinNothingValueException {
        kotlinx.coroutines.flow.noImpl()
        return KotlinNothingValueException()
    }

    /**
     * The message is appended after whatever sb already holds; a null message appends the text
     * "null".
     */
    fun logError(e: Exception, sb: StringBuilder, tag: String) {
        sb.append(e.message)
        AppLogger.error(this, tag, sb.toString())
    }

    /**
     * Maps 1 to 6 to stage names; any other value yields the string "null", not a null reference.
     */
    fun stageName(n: Int): String = when (n) {
        1 -> "INITIALIZE"
        2 -> "RESOURCE_CACHE"
        3 -> "DATA_CACHE"
        4 -> "SOURCE"
        5 -> "ENCODE"
        6 -> "FINISHED"
        else -> "null"
    }
}
