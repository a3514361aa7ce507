package app.strict

// The cases of DispatchRunnable that copy library internals (androidx, material, OkHttp, Gson, Glide, emoji2,
// kotlinx), which the decompiler merged into the switch class beside the app's own cases. The app
// never builds DispatchRunnable with these kinds, and the internals they reach are private to their
// libraries, so they stay out of the build (build-exclude.txt); DispatchRunnable keeps the app's cases.
// The lines stand here as the first commit held them.

import ai.dorravex.app.R
import android.graphics.Typeface
import android.util.Log

import ui.TypefaceCallback

            0 -> { // fragment strict-mode violation with PENALTY_DEATH
                val message = target as String
                val violation = payload as FragmentViolation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $message", violation)
                // Logged before throwing so the message is recorded even though the violation then
                // propagates out of run.
                throw violation
            }
            1 -> { // runs the task, then lets the executor go on with the next one
                val serialExecutor = target as SerialExecutor
                val task = payload as Runnable
                try {
                    task.run()
                } finally {
                    // In finally, so the next queued task is scheduled even when this one throws.
                    serialExecutor.scheduleNext()
                }
            }
            2 -> { // hands a loaded typeface to its callback
                (target as TypefaceCallback).onTypefaceLoaded(payload as Typeface)
            }
            3 -> { // HandlerContext continuation callback
                HandlerContext.d(target as CancellableContinuation<*>, payload as HandlerContext)
            }
