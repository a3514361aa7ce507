package app.ui

// The cases of DelegatingCallbacks that copy library internals (androidx, material, OkHttp, Gson, Glide, emoji2,
// kotlinx), which the decompiler merged into the switch class beside the app's own cases. The app
// never builds DelegatingCallbacks with these kinds, and the internals they reach are private to their
// libraries, so they stay out of the build (build-exclude.txt); DelegatingCallbacks keeps the app's cases.
// The lines stand here as the first commit held them.

import accessibility.ViewCommand


import android.os.Build


import androidx.drawerlayout.widget.DrawerLayout


import bus.MessageBus

import cancel.CancelListener

import compat.CompatUtils

import construction.InstanceFactory
import construction.UnsafeInstantiator

import controls.ViewAnchor

import fragment.CancelTarget

import graphics.ColorMath

import helper.MarkdownRenderer

import home.HomeFragment


import insets.Api30BarController
import insets.Api35BarController
import insets.BarController
import insets.InsetsListener
import insets.InsetsState



import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException



import logging.Logger

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.Util
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources

import reflect.ReflectionHelper

import refresh.RefreshListener

import refreshing.RefreshSource

import screen.EdgeToEdgeActivity

import util.ThemeColors

    override fun closeDrawerIfOpen(drawerView: View): Boolean {
        val drawerLayout = processTarget as DrawerLayout
        // Returns true only when the drawer was actually closed, so the caller can tell the
        // command was handled.
        if (DrawerLayout.l(drawerView) && drawerLayout.getDrawerLockMode(drawerView) != 2) {
            drawerLayout.closeDrawer(drawerView, true)
            return true
        }
        return false
    }

    override fun onRequestRefresh(layout: RefreshSource) {

    override fun construct(): Any? {
        // Selector 11 calls the no-arg constructor; every other value allocates the class through
        // UnsafeInstantiator.
        when (switching_field) {
            11 -> {
                val defaultConstructor = processTarget as Constructor<*>
                try {
                    return defaultConstructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException("Failed to invoke constructor '" + ReflectionHelper.describe(defaultConstructor)
                            + "' with no args", e)
                } catch (e: InvocationTargetException) {
                    // The exception is unwrapped so the reported cause is what the constructor
                    // itself threw.
                    throw RuntimeException("Failed to invoke constructor '" + ReflectionHelper.describe(defaultConstructor)
                            + "' with no args", e.cause)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                            e)
                }
            }
            else -> {
                val cls = processTarget as Class<*>
                try {
                    return UnsafeInstantiator.INSTANCE.newInstance(cls)
                } catch (e: Exception) {
                    throw RuntimeException("Unable to create instance of " + cls
                            + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                            e)
                }
            }
        }
    }

    override fun applyInsets(view: View, insets: InsetsState): InsetsState {
        val activity = processTarget as EdgeToEdgeActivity
        val impl = insets.impl
        val systemBars = impl.insetsOf(519)
        val imeVisible = impl.isVisible(8)
        // The bottom padding starts from the keyboard inset.
        var bottom = impl.insetsOf(8).bottom
        // The decor no longer fits system windows, so the insets are applied here as padding.
        CompatUtils.setDecorFitsSystemWindows(activity.window, false)
        val themeColor = ThemeColors.resolve(activity, R.attr.colorSurfaceContainer)
        val window = activity.window
        val decorView = activity.window.decorView
        val anchor = ViewAnchor(13, decorView)
        // The bar controller is chosen by SDK level. A light status-bar appearance is requested
        // when the surface colour's luminance exceeds 0.5.
        val sdk = Build.VERSION.SDK_INT
        (if (sdk >= 35) Api35BarController(window, anchor)
        else if (sdk >= 30) Api30BarController(window, anchor)
        else BarController(window, anchor)).setLightStatusBars(ColorMath.luminance(themeColor) > 0.5)
        val left = systemBars.left
        // ignoreTopInset lets content extend under the status bar.
        val top = if (activity.ignoreTopInset) 0 else systemBars.top
        val right = systemBars.right
        // Bottom padding applies only while the keyboard shows. Example: keyboard 900, bars 48,
        // offset 20 gives 832 when subtractNavBar is set.
        if (imeVisible) {
            if (activity.subtractNavBar) {
                bottom = bottom - systemBars.bottom - activity.navBarOffset
            }
        } else {
            bottom = 0
        }
        view.setPadding(left, top, right, bottom)
        return insets
    }

    override fun onCancel() {
        (processTarget as CancelTarget).cancel()
    }

    override fun newEventSource(request: Request, listener: EventSourceListener): EventSource {
        return EventSources.a(
                processTarget as OkHttpClient,
                request,
                listener
        )
    }


    }

    override fun create(call: Call): EventListener {
        return Util.a(processTarget as EventListener, call)
