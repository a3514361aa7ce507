/*
 * Acts as a single object that takes one of many roles, chosen by an integer kind and a value that
 * each constructor sets. These roles include content-info builder and wrapper, window-insets
 * listener, fling target, byte reader, stream encoder, loader and job factory, indicator drawer
 * and step runner. Every interface method casts that value to the one type its role needs, so each
 * method must only be called on an instance built for the matching kind. Some methods, such as
 * toString, build and create, also branch on the kind. Nested instances carry the role chain
 * further: a builder produces a kind-18 wrapper, and kind 19 holds a kind-14 one.
 */
package ui.wrapper

// The cases of TypedWrapper that copy library internals (androidx, material, OkHttp, Gson, Glide, emoji2,
// kotlinx), which the decompiler merged into the switch class beside the app's own cases. The app
// never builds TypedWrapper with these kinds, and the internals they reach are private to their
// libraries, so they stay out of the build (build-exclude.txt); TypedWrapper keeps the app's cases.
// The lines stand here as the first commit held them.

import accessibility.AccessibilityNodeInfoCompat
import accessibility.AccessibilityNodeProviderApi
import account.LoginNavigator
import account.LoginState

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import api.ContentInfoBuilderApi
import arraypool.ArrayPool
import cases.CaseFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import content.ContextHelper
import coreview.ContentInfoBuilderCompat
import coreview.ContentInfoCompat
import coreview.ContentInfoCompatImpl
import coreview.DifferentialMotionFlingTarget
import coreview.OnApplyWindowInsetsListener
import coreview.ViewCompat
import coreview.WindowInsetsCompat
import diskcache.DiskCacheProvider
import drawer.BaseDrawer
import drawer.CircleDrawer
import drawer.IDrawer
import drawer.RectDrawer
import encoder.Encoder
import encoder.Options
import engine.DecodeJob
import engine.EngineJob
import engine.EngineJobListener
import enginefactory.DecodeJobFactory
import enginejobs.EngineJobFactory
import executor.GlideExecutor
import factorypools.PoolFactory
import app.ui2.HostActivity
import imageheader.EndOfFileException
import imageheader.ImageHeaderReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Objects
import menu.MenuBuilder
import menu.MenuBuilderCallback
import migration.CancelledResult
import migration.MigrationOutcome
import migration.MigrationStep
import migration.StepErrors
import migration.StepResults
import modelloader.ConverterModelLoader
import modelloader.DataConverter
import model2.ModelLoader
import model2.ModelLoaderFactory
import modelloader.ModelLruCache
import modelloader.MultiModelLoaderFactory

import option.IndicatorOptions
import pools.Pool
import app.ui.home.HomeFragment
import screens.NaviItemSelectedListener
import sorting.SortComparator
import stream.HttpGlideUrlLoader
import tools.ToolsFragment

open class TypedWrapper :
    OnApplyWindowInsetsListener,
    MenuBuilderCallback,
    PoolFactory,
    ModelLoaderFactory,
    Encoder,
    ContentInfoBuilderCompat,
    ContentInfoCompatImpl,
    IDrawer,
    ImageHeaderReader,
    DifferentialMotionFlingTarget {


    companion object {
        /** Throws if the list has any element. */
        @JvmStatic
        fun requireEmpty(list: List<*>) {
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                // An empty list returns normally. Otherwise the first hasNext throws, with the
                // error built from the iterator while it still points at the first element, so the
                // loop body never runs twice.
                throw StepErrors.fromIterator(iterator)
            }
        }
    }

    /**
     * Kind 1 holds the step list that runSortedSuspend later reads back through an unchecked cast.
     */
    constructor(list: List<*>) {
        this.kind = 1
        this.value = list
    }

    constructor(kind: Int) {
        this.kind = kind
        // Each kind pairs with the method that reads it. Kind 13 falls to DataConverter(7), which
        // build casts back for kind 13. Kind 19 holds a kind-14 wrapper, which build's other
        // branch hands to HttpGlideUrlLoader.
        this.value = when (kind) {
            14 -> ModelLruCache(500L)
            19 -> TypedWrapper(14)
            21 -> AccessibilityNodeProviderApi(this)
            else -> DataConverter(7)
        }
    }

    constructor(context: Context) {
        this.kind = 11
        val locales = ContextHelper(context, 3)
        this.value = locales
    }

    constructor(info: ContentInfo) {
        this.kind = 18
        // Kind 18 wraps a finished ContentInfo; the getters below and the kind-18 toString read
        // it.
        this.value = Objects.requireNonNull(info)
    }

    constructor(clip: ClipData, flags: Int) {
        this.kind = 17
        // Kind 17 holds a platform ContentInfo.Builder, which the setters below mutate in place
        // before build.
        this.value = ContentInfoBuilderApi.createBuilder(clip, flags)
    }

    constructor(indicatorOptions: IndicatorOptions) {
        this.kind = 20
        // Kind 20 takes its value from initIndicator, so the indicator style picks the drawer
        // once, at construction.
        initIndicator(indicatorOptions)
    }

    constructor(kind: Int, booleanReference: Boolean) {
        this.kind = kind
    }

    @Throws(IOException::class)
    override fun getUInt16(): Int {
        // Reads two bytes in big-endian order: the bytes 0x12 then 0x34 give 0x1234, which is
        // 4660. End of stream in either read surfaces as the EndOfFileException from getUInt8.
        return ((this.getUInt8().toInt() shl 8) or this.getUInt8().toInt())
    }

    override fun build(): ContentInfoCompat {
        // Building wraps the new ContentInfo in a fresh kind-18 wrapper, so the result answers
        // getClip, getSource and getFlags.
        return ContentInfoCompat(TypedWrapper((this.value as ContentInfo.Builder).build()))
    }

    override fun setExtras(extras: Bundle) {
        ContentInfoBuilderApi.setExtras(this.value as ContentInfo.Builder, extras)
    }

    override fun setLinkUri(linkUri: Uri) {
        ContentInfoBuilderApi.setLinkUri(this.value as ContentInfo.Builder, linkUri)
    }

    override fun setFlags(flags: Int) {
        ContentInfoBuilderApi.setFlags(this.value as ContentInfo.Builder, flags)
    }

    override fun getClip(): ClipData {
        return (this.value as ContentInfo).clip
    }

    override fun getWrapped(): ContentInfo {
        return this.value as ContentInfo
    }

    override fun getSource(): Int {
        return (this.value as ContentInfo).source
    }

    override fun getFlags(): Int {
        return (this.value as ContentInfo).flags
    }

    override fun toString(): String {
        return when (this.kind) {
            18 -> "ContentInfoCompat{" + this.value + "}"
            else -> super.toString()
        }
    }

    override fun onDraw(canvas: Canvas) = (this.value as BaseDrawer).onDraw(canvas)
    override fun onApplyWindowInsets(view: View, n: WindowInsetsCompat): WindowInsetsCompat {
        val insets = n.mImpl
        val coordinatorLayout = this.value as CoordinatorLayout
        // Insets equal to the last ones change nothing and skip the layout request.
        if (!java.util.Objects.equals(coordinatorLayout.mLastInsets, n)) {
            coordinatorLayout.mLastInsets = n
            val z = n.getSystemWindowInsetTop() > 0
            coordinatorLayout.mDrawStatusBarBackground = z
            // The layout stays drawable while it has a status-bar background to paint or a
            // background of its own; it skips drawing only when it has neither.
            coordinatorLayout.setWillNotDraw(!z && coordinatorLayout.background == null)
            if (!insets.isConsumed()) {
                val childCount = coordinatorLayout.childCount
                var sameHost = 0
                while (sameHost < childCount) {
                    val childAt = coordinatorLayout.getChildAt(sameHost)
                    val viewMap = ViewCompat.a
                    if (childAt.fitsSystemWindows && (childAt.layoutParams as BehaviorLayoutParams).behavior != null && insets.isConsumed()) {
                        break
                    }
                    sameHost++
                }
            }
            coordinatorLayout.requestLayout()
        }
        // The same insets are returned in every case.
        return n
    }

    override fun startDifferentialMotionFling(f1: Float): Boolean {
        // A zero velocity returns false with no effect. Otherwise the running scroll animation is
        // stopped first, and the velocity is truncated to Int, so 1500.7 flings at 1500.
        if (f1 != 0.0f) {
            this.stopDifferentialMotionFling()
            (this.value as NestedScrollView).fling(f1.toInt())
            return true
        }
        return false
    }

    /**
     * The scroll factor is negated, so it points opposite to the view's vertical scroll factor.
     */
    override fun getScaledScrollFactor() = -(this.value as NestedScrollView).verticalScrollFactorCompat
    override fun stopDifferentialMotionFling() {
        (this.value as NestedScrollView).mScroller.abortAnimation()
    }

    override fun onMenuModeChange(imageView: MenuBuilder) {
    }

    override fun onMenuItemSelected(l: MenuBuilder, menuItem: MenuItem): Boolean {
        val listener = (this.value as BottomNavigationView).selectedListener ?: return false
        val browserFragment = (listener as NaviItemSelectedListener).fragment
        // Returns false once the tab was switched, true when the selection is rejected

        return true
    }

    @Throws(IOException::class)
    override fun getUInt8() = (this.value as InputStream).read().let {
        // read gives 0 to 255 or -1; -1 means the stream ended and is thrown rather than returned
        // as a byte.
        if (it != -1) it.toShort()
        else throw EndOfFileException()
    }

    override fun skip(l: Long): Long {
        var toSkip = l
        val inputStream = this.value as InputStream
        // A negative request skips nothing and returns 0.
        if (toSkip < 0) return 0
        var remain = toSkip
        while (remain > 0) {
            var skipped = inputStream.skip(remain)
            if (skipped <= 0L) {
                // skip() may make no progress before the end; read one byte to tell
                if (inputStream.read() == -1) break
                skipped = 1L
            }
            remain -= skipped
        }
        // Returns the bytes actually passed. Asking for 10 with 4 left returns 4, once the
        // single-byte read reports the end.
        return toSkip - remain
    }

    override fun encode(o: Any, file: File, options: Options): Boolean {
        val inputStream = o as InputStream
        val encoderArray = this.value as ArrayPool
        // Borrows a 64 KiB buffer from the pool; finally returns it on every path, success or
        // failure.
        val dataArray = encoderArray.get(ByteArray::class.java, 65536) as ByteArray
        var os = null as FileOutputStream?
        try {
            os = FileOutputStream(file)
            while (true) {
                val count = inputStream.read(dataArray)
                if (count == -1) break
                os.write(dataArray, 0, count)
            }
            os.close()
            return true
        } catch (e: IOException) {
            // Failures are logged only when the tag allows debug level (3) and are reported as
            // false, never thrown.
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
            return false
        } finally {
            // After a successful copy the stream is closed a second time here, and any IOException
            // from that close is dropped.
            if (os != null) {
                try {
                    os.close()
                } catch (ignored: IOException) {
                }
            }
            encoderArray.put(dataArray)
        }
    }

    override fun build(factory: MultiModelLoaderFactory): ModelLoader {
        when (this.kind) {
            // Kind 13 converts through its DataConverter; every other kind expects a nested
            // wrapper as its value.
            13 -> return ConverterModelLoader(1, (this.value as DataConverter))
            else -> return HttpGlideUrlLoader((this.value as TypedWrapper))
        }
    }

    override fun create(): Any {
        when (this.kind) {
            // Kind 8 makes decode jobs from its factory's disk-cache provider and pool; every
            // other kind must hold an EngineJobFactory whose executors, listeners and pool are
            // passed in that order.
            8 -> {
                val factory = this.value as DecodeJobFactory
                return DecodeJob(factory.diskCacheProvider as DiskCacheProvider, factory.pool as Pool)
            }
            else -> {
                val factory = this.value as EngineJobFactory
                return EngineJob(
                    factory.diskCacheExecutor as GlideExecutor,
                    factory.sourceExecutor as GlideExecutor,
                    factory.sourceUnlimitedExecutor as GlideExecutor,
                    factory.animationExecutor as GlideExecutor,
                    factory.engineJobListener as EngineJobListener,
                    factory.resourceListener as EngineJobListener,
                    factory.pool as Pool
                )
            }
        }
    }

    open fun findRecord(i: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    open fun findHolder(position: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    open fun onPerformAction(action: Int, opts: Int, sender: Bundle?): Boolean {
        return false
    }

    open fun initIndicator(indicatorOptions: IndicatorOptions) {
        // Style 2 and style 4 both draw rectangles and differ only in the second RectDrawer
        // argument; any other style draws circles.
        val indicator = when (indicatorOptions.indicatorStyle) {
            2 -> RectDrawer(indicatorOptions, 0)
            4 -> RectDrawer(indicatorOptions, 1)
            else -> CircleDrawer(indicatorOptions)
        }
        this.value = indicator
    }

    /**
     * Runs the sorted steps in turn; a failing check skips a step, a failing run
     * counts as a failure result, and a cancelled result stops the whole run.
     */
    open suspend fun runSortedSuspend(key: HostActivity): Any {
        @Suppress("UNCHECKED_CAST")
        val steps = (this.value as List<MigrationStep>).sortedWith(SortComparator(4))
        for (step in steps) {
            val shouldRun = try {
                step.shouldRun(key)
            } catch (e: Exception) {
                false
            }
            if (shouldRun) {
                val result = try {
                    step.run(key)
                } catch (e: Exception) {
                    // A failure result is not a CancelledResult, so the loop goes on to the next
                    // step.
                    StepResults.FAILURE
                }
                if (result is CancelledResult) {
                    return MigrationOutcome.CANCELLED
                }
            }
        }
        return MigrationOutcome.COMPLETED
    }
}
