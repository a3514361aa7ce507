package app.lambdas

// The cases of SwitchFunction0 that copy library internals (androidx, material, OkHttp, Gson, Glide, emoji2,
// kotlinx), which the decompiler merged into the switch class beside the app's own cases. The app
// never builds SwitchFunction0 with these kinds, and the internals they reach are private to their
// libraries, so they stay out of the build (build-exclude.txt); SwitchFunction0 keeps the app's cases.
// The lines stand here as the first commit held them.

import fragments.NavDestination
import navfragment.CancelCallAction
import navfragment.DebugLogging
import navfragment.DialogFragmentNavigator
import navstate.NavArgumentsViewModel
import errors.AccessibilityUtils
import events.LiveEvent
import events.LiveEventObserver
import common.AppLog
import common.NavigationHelper

import android.os.Bundle
import android.support.v4.media.session.a_2

import androidx.lifecycle.P_2
import androidx.lifecycle.Z_2
import androidx.lifecycle.b0_2
import androidx.lifecycle.f0_2
import androidx.lifecycle.h0_2
import androidx.lifecycle.n_2

import app.navigation.DiagnosisTitleItem
import app.navigation.NavControllerViewModel
import app.navigation.NavControllerViewModelFactory
import app.navigation.NavGraphProvider
import app.navigation.NavHostController
import app.navigation.NavigationEntry
import app.navigation.NavigationEntryState
import app.navigation.PopEntryAction
import app.raldenor.UnitDescriptorFactory
import app.raldenor.computeHashCode
import app.ui.home.AccountViewModel
import app.ui.home.ChatShareDialog
import app.ui.home.HomeFragment

import app.ui2.HostActivity

import app.toolstab.FetchAuthUrlCoroutine

import kotlinx.coroutines.launch
import kotlin.collections.ArrayDeque
import kotlin.time.AbstractLongTimeSource

import m.TextMerger
import serialization.descriptors.ObjectKind
import serialization.descriptors.PluginSerialDescriptorHolder
import serialization.descriptors.SerialDescriptor
import shared.ObjectTriple
import viewmodel.EmptyCreationExtras
import bundle.getBundleList
import bundle.getBundleOrNull
import bundle.containsBundleList

            0 -> {
                (capturedValue as HostActivity).reportFullyDrawn()
                null
            }
            1 -> {
                val entryState = (capturedValue as NavigationEntry).arguments
                // The SavedStateHandle is only available between the entry being attached and its
                // lifecycle reaching DESTROYED. Outside that window it throws instead of returning
                // a handle.
                if (!entryState.isAttached) {
                    throw IllegalStateException("You cannot access the NavBackStackEntry's SavedStateHandle until it is added to the NavController's back stack (i.e., the Lifecycle of the NavBackStackEntry reaches the CREATED state).")
                }
                if (entryState.lifecycleRegistry.d == n_2.DESTROYED) {
                    throw IllegalStateException("You cannot access the NavBackStackEntry's SavedStateHandle after the NavBackStackEntry is destroyed.")
                }
                val provider = Z_2.a(f0_2.Companion, entryState.entry, entryState.defaultFactory.value as b0_2)
                val s = (NavArgumentsViewModel::class.qualifiedName ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels"))
                // The key is the default ViewModelProvider prefix plus the class's qualified name.
                // This returns the same NavArgumentsViewModel instance that a plain provider get
                // would return for this owner.
                val viewModel = provider.a.getViewModel("androidx.lifecycle.ViewModelProvider.DefaultKey:" + s, NavArgumentsViewModel::class) as NavArgumentsViewModel
                return viewModel.savedStateHandle
            }
            2 -> {
                val fragment = capturedValue as NavHostFragment
                val appContext = fragment.context
                    ?: throw IllegalStateException("NavController cannot be created before the fragment is attached")

                val navController = NavHostController(appContext)
                val state = navController.state
                val backCallback = state.lifecycleObserver
                val navigatorProvider = state.navigatorProvider
                // The back callback is moved rather than added, so it is registered on only one
                // lifecycle at a time. If the fragment is already the owner, nothing changes.
                if (fragment != state.lifecycleOwner) {
                    val previousOwner = state.lifecycleOwner
                    if (previousOwner != null) {
                        val previousLifecycle = previousOwner.h()
                        if (previousLifecycle != null) {
                            previousLifecycle.f(backCallback)
                        }
                    }
                    state.lifecycleOwner = fragment
                    fragment.O.a(backCallback)
                }
                val viewModelStore = fragment.viewModelStore
                val navViewModel = state.viewModel
                val factory = NavControllerViewModelFactory.FACTORY
                val extras = EmptyCreationExtras.INSTANCE
                val factory2 = ObjectTriple(viewModelStore, factory, extras)
                val s = (NavControllerViewModel::class.qualifiedName ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels"))
                // The view model is replaced only when it differs from the one held in the
                // fragment's store. Replacing it once entries exist would detach them, so it must
                // happen before setGraph.
                if (navViewModel != factory2.getViewModel("androidx.lifecycle.ViewModelProvider.DefaultKey:" + s, NavControllerViewModel::class) as NavControllerViewModel) {
                    if (!state.backQueue.isEmpty()) {
                        throw IllegalStateException("ViewModelStore should be set before setGraph call")
                    }
                    val factory3 = ObjectTriple(viewModelStore, factory, extras)
                    val s2 = (NavControllerViewModel::class.qualifiedName ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels"))
                    state.viewModel = factory3.getViewModel("androidx.lifecycle.ViewModelProvider.DefaultKey:" + s2, NavControllerViewModel::class) as NavControllerViewModel
                }
                val requiredContext = fragment.requireContext()
                val childFragmentManager = fragment.childFragmentManager
                // The dialog navigator is added first, then the navigator tied to the fragment's
                // container view.
                navigatorProvider.addNavigator(DialogFragmentNavigator(requiredContext, childFragmentManager))
                val requiredContext2 = fragment.requireContext()
                val childFragmentManager2 = fragment.childFragmentManager
                val containerId = fragment.w
                // Falls back to the default container id when the fragment has none
                val containerViewId = if (containerId != 0 && containerId != -1) containerId else 2131296794
                navigatorProvider.addNavigator(DebugLogging(requiredContext2, childFragmentManager2, containerViewId))
                // Saved controller state is read before a new entry is put under the same key
                // below. The order matters because that key is reused for the next save.
                val savedInstanceState = fragment.S.b.g("android-support-nav:fragment:navControllerState")
                if (savedInstanceState != null) {
                    savedInstanceState.setClassLoader(appContext.getClassLoader())
                    val backStackStates = state.backStackStates
                    state.navigatorStateToRestore = if (savedInstanceState.containsKey("android-support-nav:controller:navigatorState"))
                        getBundleOrNull(savedInstanceState, "android-support-nav:controller:navigatorState") else null
                    // Each optional key is restored only if present. A missing key leaves the
                    // matching field null rather than empty.
                    state.backStackToRestore = if (savedInstanceState.containsKey("android-support-nav:controller:backStack"))
                        getBundleList(savedInstanceState, "android-support-nav:controller:backStack").toTypedArray() else null
                    // Old back stack states are cleared so restored ones do not mix with earlier
                    // entries.
                    backStackStates.clear()
                    if (savedInstanceState.containsKey("android-support-nav:controller:backStackDestIds")) {
                        if (savedInstanceState.containsKey("android-support-nav:controller:backStackIds")) {
                            val destIds = savedInstanceState.getIntArray("android-support-nav:controller:backStackDestIds")
                            if (destIds == null) {
                                AccessibilityUtils.reportMissingKey("android-support-nav:controller:backStackDestIds")
                                throw NullPointerException()
                            }
                            val ids = savedInstanceState.getStringArrayList("android-support-nav:controller:backStackIds")
                            if (ids == null) {
                                AccessibilityUtils.reportMissingKey("android-support-nav:controller:backStackIds")
                                throw NullPointerException()
                            }
                            // destIds and ids are parallel lists matched by position. An ids list
                            // shorter than destIds throws IndexOutOfBoundsException.
                            var idIndex = 0
                            for (id in destIds) {
                                // An empty string in the saved list is stored as a null mapping.
                                state.backStackMap.put(id, if (ids[idIndex] != "") ids[idIndex] else null)
                                idIndex++
                            }
                        }
                    }
                    if (savedInstanceState.containsKey("android-support-nav:controller:backStackStates")) {
                        val stateIds = savedInstanceState.getStringArrayList("android-support-nav:controller:backStackStates")
                        if (stateIds == null) {
                            AccessibilityUtils.reportMissingKey("android-support-nav:controller:backStackStates")
                            throw NullPointerException()
                        }
                        for (id in stateIds) {
                            // An id without its own saved list is skipped rather than stored as an
                            // empty stack.
                            if (containsBundleList(savedInstanceState, "android-support-nav:controller:backStackStates:" + id)) {
                                val bundles = getBundleList(savedInstanceState, "android-support-nav:controller:backStackStates:" + id)
                                // The deque is sized to the bundle count, so restoring three
                                // bundles allocates room for three entries.
                                val backStack5 = ArrayDeque<NavigationEntryState>(bundles.size)
                                for (b in bundles) {
                                    backStack5.add(NavigationEntryState(b))
                                }
                                backStackStates.put(id, backStack5)
                            }
                        }
                    }
                    // A missing key reads as false with one default and true with the other
                    val booleanVal = savedInstanceState.getBoolean("android-support-nav:controller:deepLinkHandled", false)
                    val boolVal2: Boolean? = if (!booleanVal && savedInstanceState.getBoolean("android-support-nav:controller:deepLinkHandled", true)) null else booleanVal
                    // When the key is missing, deepLinkHandled ends up false.
                    navController.deepLinkHandled = boolVal2 ?: false
                }
                fragment.S.b.O("android-support-nav:fragment:navControllerState", NavDestination(2, navController))
                val graphBundle = fragment.S.b.g("android-support-nav:fragment:graphId")
                if (graphBundle != null) {
                    // A graph id saved from an earlier instance takes precedence over the one from
                    // the arguments.
                    fragment.Z = graphBundle.getInt("android-support-nav:fragment:graphId")
                }
                fragment.S.b.O("android-support-nav:fragment:graphId", NavDestination(3, fragment))
                val graphId = fragment.Z
                val navGraphProvider = navController.navGraphProvider
                // A graph id of 0 means none is set. The arguments are then checked, and if they
                // also give 0, no graph is set.
                if (graphId != 0) {
                    state.setGraph((navGraphProvider.value as NavGraphProvider).inflate(graphId), null)
                } else {
                    val f2Args = fragment.f_3
                    var graphIdFromArgs = 0
                    var startArgs: Bundle? = null
                    if (f2Args != null) {
                        graphIdFromArgs = f2Args.getInt("android-support-nav:fragment:graphId")
                        startArgs = f2Args.getBundle("android-support-nav:fragment:startDestinationArgs")
                    }
                    if (graphIdFromArgs != 0) {
                        state.setGraph((navGraphProvider.value as NavGraphProvider).inflate(graphIdFromArgs), startArgs)
                    }
                }
                return navController
            }
            3 -> {
                (capturedValue as PopEntryAction)()
                Unit
            }
            4 -> {
                // Only the title text is filled in; the other two fields are null.
                return DiagnosisTitleItem((capturedValue as String), null, null)
            }
            5 -> {
                val liveEvent = capturedValue as LiveEvent
                liveEvent.h().a(LiveEventObserver(liveEvent))
                Unit
            }
            6 -> return P_2.e((capturedValue as h0_2))

            8 -> {
                return AbstractLongTimeSource.a(capturedValue as AbstractLongTimeSource)
            }

            12 -> {
                val dialog = capturedValue as ChatShareDialog
                val parentFragment = dialog.parentFragment
                // The two messages separate a dialog that is not attached at all from one attached
                // directly to a host without a parent fragment.
                if (parentFragment == null) {
                    if (dialog.context == null) {
                        throw IllegalStateException("Fragment " + dialog + " is not attached to any Fragment or host")
                    }
                    throw IllegalStateException("Fragment " + dialog + " is not a child Fragment, it is directly attached to " + dialog.context)
                }
                return parentFragment
            }

            }
            17 -> {
                val pluginHolder = capturedValue as PluginSerialDescriptorHolder
                // The hash covers the holder and its type parameter descriptors.
                return computeHashCode(pluginHolder, pluginHolder.typeParameterDescriptors)
            }
            18 -> {
                val descriptorFactory = capturedValue as UnitDescriptorFactory
                // This builds a descriptor named "kotlin.Unit" with object kind and no element
                // descriptors.
                return a_2.I("kotlin.Unit", ObjectKind.INSTANCE, arrayOfNulls<SerialDescriptor>(0), CancelCallAction(13, descriptorFactory))
