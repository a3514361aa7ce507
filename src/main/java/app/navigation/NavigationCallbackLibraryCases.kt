package app.navigation

// The cases of NavigationCallback that copy library internals (androidx, material, OkHttp, Gson, Glide, emoji2,
// kotlinx), which the decompiler merged into the switch class beside the app's own cases. The app
// never builds NavigationCallback with these kinds, and the internals they reach are private to their
// libraries, so they stay out of the build (build-exclude.txt); NavigationCallback keeps the app's cases.
// The lines stand here as the first commit held them.

import app.bridge.BridgeMessage
import app.coroutines.HandlerResumeBlock

import app.log.AppLog

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import kotlin.sequences.`SequencesKt___SequencesKt$minus$1`
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.android.HandlerContext
import kotlinx.coroutines.future.FutureKt

import java.util.concurrent.CompletableFuture

            0 -> {
                val destination = first as NavDestination
                val navController = (second as NavControllerOwner).navController
                val builder = p1 as NavOptionsBuilder
                val animBuilder = NavigationLambda(2) as (AnimBuilder) -> Unit
                val anim = AnimBuilder()
                // Enter and exit start at -1 and keep that value unless the builder lambda sets
                // them.
                anim.enter = -1
                anim.exit = -1
                animBuilder.invoke(anim)
                val config = builder.config
                config.enterAnim = anim.enter
                config.exitAnim = anim.exit
                // Pop animations are always -1, whatever the builder lambda set.
                config.popEnterAnim = -1
                config.popExitAnim = -1
                // Pops up to the start destination when the current destination's parent is outside this graph's hierarchy
                if (destination is NavGraph) {
                    val hierarchy = generateSequence<NavDestination>(
                        destination,
                        NavigationLambda(7) as (NavDestination) -> NavDestination?
                    )
                    // generateSequence never yields null, so a null current destination or parent
                    // never matches, and the pop-up step then runs.
                    if (hierarchy.none { it == navController.currentDestination?.parent }) {
                        val graph = navController.graph
                        val startId = generateSequence<NavDestination>(
                            graph,
                            NavigationLambda(8) as (NavDestination) -> NavDestination?
                        ).last().impl.id
                        val popUpToBuilder = NavigationLambda(3) as (PopUpToBuilder) -> Unit
                        // popUpToId is set before the PopUpToBuilder lambda runs; only its
                        // inclusive flag is copied back afterwards.
                        builder.popUpToId = startId
                        val popUpTo = PopUpToBuilder()
                        popUpToBuilder.invoke(popUpTo)
                        builder.popUpToInclusive = popUpTo.inclusive
                    }
                }
                return Unit
            }

            1 -> {
                val navigator = first as Navigator
                val navigatorExtras = second as NavigatorExtras
                val p1 = p1 as NavigationEntry
                // Null means nothing was navigated: the entry has no destination, or the navigator
                // returned null.
                val navDestination = p1.destination ?: return null
                val outDestination =
                    navigator.navigate(navDestination, p1.arguments.toBundle(), navigatorExtras)
                        ?: return null
                // The same destination reuses the incoming entry; a different one pushes a new
                // entry onto navigator.state and returns that.
                return if (outDestination == navDestination) {
                    p1
                } else {
                    navigator.state.push(outDestination, outDestination.addInArgs(p1.arguments.toBundle()))
                }
            }


                    val message = BridgeMessage().apply {
                        val dataStr = jsonObj.toString()
                        if (!TextUtils.isEmpty(dataStr)) {
                            data = dataStr
                        }
                        // The counter is bumped first so each message gets a new number, e.g.
                        // counter 3 gives "JAVA_CB_3_<thread time ms>".
                        bridgeWebView.e += 1L
                        val id: String = "JAVA_CB_" + bridgeWebView.e +
                                "_" + SystemClock.currentThreadTimeMillis()
                        // The JsCallback is stored under the same id that becomes callbackId.
                        bridgeWebView.a[id] = JsCallback()
                        callbackId = id
                        if (!TextUtils.isEmpty("CashDorravexResult")) {
                            handlerName = "CashDorravexResult"
                        }
                    }
                    // When d is non-null the message is queued there instead of going through
                    // a(message).
                    if (bridgeWebView.d != null) {
                        bridgeWebView.d.add(message)

            }

            3 -> {
                return `SequencesKt___SequencesKt$minus$1`.a(
                    first as Ref.BooleanRef,
                    second,
                    p1
                )
            }

            4 -> {
                return HandlerContext.A(
                    first as HandlerContext,
                    second as HandlerResumeBlock,
                    p1 as Throwable
                )
            }

            5 -> {
                return FutureKt.b(
                    first as CompletableFuture<*>,
                    second as Deferred<*>,
                    p1 as Throwable
                )
