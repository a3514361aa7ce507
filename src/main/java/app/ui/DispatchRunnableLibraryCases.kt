package app.ui

// The cases of DispatchRunnable that copy library internals (androidx, material, OkHttp, Gson, Glide, emoji2,
// kotlinx), which the decompiler merged into the switch class beside the app's own cases. The app
// never builds DispatchRunnable with these kinds, and the internals they reach are private to their
// libraries, so they stay out of the build (build-exclude.txt); DispatchRunnable keeps the app's cases.
// The lines stand here as the first commit held them.


import activity.DeferredRunner
import activity.DrawnNotifier


import base.BaseActivity

import callback.PendingCall

import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.e_2
import com.zhpan.bannerview.BannerViewPager

import compat.CompatUtils

import emoji.EmojiMetadata
import emoji.FontMetadataLoader

import fragment.HostFragment

import graphics.TypefaceFactory

import helper.ConditionalTask

import home.HomeSseListener



import listener.ItemEntry
import listener.ItemListener

import logging.Logger

import metadata.MetadataReader

import settling.SettleTracker

import sse.EventSourceHub

import textfield.ClearIconController
import textfield.DropdownIconController


import util.ViewUtils

            0 -> {
                (processTarget as DrawerLayout).e(false)
            }
            1 -> {
                val callback = processTarget as DrawerDragCallback
                val drawer = callback.drawer
                val edgeSize = callback.dragHelper.edgeSize
                val gravity = callback.gravity
                // Gravity 3 is treated as the left edge; any other value takes the right-edge
                // path.
                val leftEdge = gravity == 3
                val view: View?
                val targetLeft: Int
                if (leftEdge) {
                    view = drawer.findDrawerWithGravity(3)
                    // The drawer slides until only edgeSize pixels show. Example: width 300 and
                    // edgeSize 20 give left -280; on the right, parent width 1080 gives 1060.
                    targetLeft = (if (view != null) -view.width else 0) + edgeSize
                } else {
                    view = drawer.findDrawerWithGravity(5)
                    targetLeft = drawer.width - edgeSize
                }
                // It slides only if the drawer is less exposed than the peek position and its lock
                // mode is 0.
                if (view != null && (leftEdge && view.left < targetLeft || !leftEdge && view.left > targetLeft)
                        && drawer.getDrawerLockMode(view) == 0) {
                    val layoutParams = view.layoutParams as DrawerParams
                    callback.dragHelper.smoothSlideViewTo(view, targetLeft, view.top)
                    layoutParams.peeking = true
                    drawer.invalidate()
                    // The opposite drawer is closed so that only one drawer peeks at a time.
                    val otherDrawer = drawer.findDrawerWithGravity(if (gravity == 3) 5 else 3)
                    if (otherDrawer != null) {
                        drawer.closeDrawer(otherDrawer, true)
                    }
                    // While drawer.s is true the cancel is not sent again; the single event is
                    // dispatched to every child, then recycled.
                    if (!drawer.s) {
                        // Cancel any touch the children are currently handling.
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val event = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0)
                        val childCount = drawer.childCount
                        for (i in 0 until childCount) {
                            drawer.getChildAt(i).dispatchTouchEvent(event)
                        }
                        event.recycle()
                        drawer.s = true
                    }
                }
            }
            2 -> {
                val loader = processTarget as FontMetadataLoader
                // Without a callback there is nobody to report to, so the font is never fetched.
                synchronized(loader.lock) {
                    if (loader.callback == null) {
                        return
                    }
                }
                try {
                    val fontInfo = loader.retrieveFontInfo()
                    val resultCode = fontInfo.resultCode
                    if (resultCode == 2) {
                        synchronized(loader.lock) {}
                    }
                    // Any non-zero result is thrown and reported through onFailed in the catch
                    // below.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    // The two trace sections are nested; each finally closes one, so begin and end
                    // stay paired even when building throws.
                    val metadata: EmojiMetadata = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val typeface = TypefaceFactory.create(loader.context, arrayOf(fontInfo), 0)
                        val buffer = CompatUtils.mapFile(loader.context, fontInfo.uri)
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            EmojiMetadata(typeface, MetadataReader.read(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is reread under the lock and may be null by now; ?. then skips
                    // the report.
                    synchronized(loader.lock) {
                        loader.callback?.onLoaded(metadata)
                    }
                    // cleanUp runs on both the success and the failure path.
                    loader.cleanUp()
                } catch (t: Throwable) {
                    synchronized(loader.lock) {
                        loader.callback?.onFailed(t)
                    }
                    loader.cleanUp()
                }
            }
            3 -> {
                (processTarget as BaseActivity).invalidateOptionsMenu()
            }
            4 -> {
                val runner = processTarget as DeferredRunner
                val pending = runner.pending
                // pending is cleared only after it runs without throwing, so a later run does
                // nothing.
                if (pending != null) {
                    pending.run()
                    runner.pending = null
                }
            }
            5 -> {
                DrawnNotifier.dispatch(processTarget as DrawnNotifier)
            }
            6 -> {
                val fragment = processTarget as HostFragment
                val viewOwner = fragment.viewOwner
                val bundle = fragment.savedState
                // savedState is cleared after restoring, so the same bundle is applied only once.
                viewOwner.stateController.restore(bundle)
                fragment.savedState = null
            }
            7 -> {
                (processTarget as CarouselLayoutManager).p0()
            }
            8 -> {
                val owner = processTarget as ProcessLifecycleOwner
                val registry = owner.registry
                // ON_PAUSE is sent only if resumedCounter is still zero when this runs.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP requires pauseSent, so STOP never precedes PAUSE.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }
            9 -> {
                val view: View = processTarget as EditText
                ViewUtils.hideKeyboard(view)
                view.clearFocus()
            }
            10 -> {
                (processTarget as e_2).m()
            }
            11 -> {
                val view = processTarget as View
                view.context.getSystemService(InputMethodManager::class.java).showSoftInput(view, 1)
            }
            12 -> {
                val call = processTarget as PendingCall
                val listener = call.target as ItemListener?
                listener?.onItem(call.item as ItemEntry?, call.view as View?, true)
            }
            13 -> {
                val task = processTarget as ConditionalTask
                // A disabled task is skipped, not deferred.
                if (task.enabled) {
                    task.execute()
                }
            }
            14 -> {
                @Suppress("UNCHECKED_CAST")
                (processTarget as () -> Any?).invoke()
            }
            15 -> {
                BannerViewPager.a(processTarget as BannerViewPager)
            }

            }
            17 -> {
                val tracker = processTarget as SettleTracker
                tracker.posted = false
                val behavior = tracker.behavior as SideSheetBehavior<*>
                val dragHelper = behavior.i
                if (dragHelper != null && dragHelper.continueSettling()) {
                    tracker.settleTo(tracker.targetState)
                } else if (behavior.h == 2) {
                    behavior.w(tracker.targetState)
                }
            }
            18 -> {
                (processTarget as ClearIconController).animateIcon(true)
            }
            19 -> {
                val controller = processTarget as DropdownIconController
                // The icon and the stored flag both follow the popup state at the moment this
                // runs.
                val popupShowing = controller.autoCompleteView.isPopupShowing
                controller.updateIcon(popupShowing)
                controller.popupShowing = popupShowing
            }
            20 -> {
                (processTarget as TextInputLayout).d.requestLayout()
