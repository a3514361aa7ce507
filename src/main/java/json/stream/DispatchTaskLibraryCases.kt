package json.stream

// The cases of DispatchTask that copy library internals (androidx, material, OkHttp, Gson, Glide, emoji2,
// kotlinx), which the decompiler merged into the switch class beside the app's own cases. The app
// never builds DispatchTask with these kinds, and the internals they reach are private to their
// libraries, so they stay out of the build (build-exclude.txt); DispatchTask keeps the app's cases.
// The lines stand here as the first commit held them.

import util.AppLog

import android.util.Log

import app.navigation.FragmentNavigatorState
import app.navigation.NavigationEntry

import logging.DebugLogging

     * Builds kind 1 from navigator and fragment only.
     */
    constructor(
        entry: NavigationEntry?,
        navigator: FragmentNavigatorState?,
        debugLogging: DebugLogging?,
        fragment: BaseFragment?
    ) : this(1, navigator, fragment)

    /**
     * kind selects the branch, and the types of x and y depend on it. Any kind outside 0 to 7

        0 -> {
            val elementDescriptor = x as SerialDescriptor
            val json = y as JsonCodec
            val alternativeNamesMap: MutableMap<String, Int> = LinkedHashMap()
            val configuration = json.registry
            // Reports an error if the descriptor is invalid
            DescriptorValidator.validate(elementDescriptor, json)
            // Maps each alternative name to its element index. For example, element 0 naming "a"
            // and "b" and element 1 naming "b" throws at element 1, citing element 0.
            for (index in 0 until elementDescriptor.e()) {
                // An element with more than one JsonNamesAnnotation yields null here, and its
                // names are skipped.
                val alternativeNames =
                    (elementDescriptor.g(index) as Iterable<*>).filterIsInstance<JsonNamesAnnotation>()
                        .singleOrNull()
                alternativeNames?.names?.forEach { name ->
                    val entity = if (elementDescriptor.kind == DescriptorKind.ENUM) "enum value" else "property"
                    if (alternativeNamesMap.containsKey(name)) {
                        throw UnknownFieldException(
                            "The suggested name '$name' for $entity ${elementDescriptor.f(index)} is already one of the names for $entity ${elementDescriptor.f(
                                alternativeNamesMap.getValue(name)
                            )} in $elementDescriptor"
                        )
                    }
                    alternativeNamesMap[name] = index
                }
            }
            // An empty result is returned as emptyMap rather than the mutable LinkedHashMap.
            if (alternativeNamesMap.isEmpty()) emptyMap<String, Int>() else alternativeNamesMap
        }
        1 -> {
            val navigator = x as FragmentNavigatorState
            val attachedFragment = y as BaseFragment
            @Suppress("UNCHECKED_CAST")
            val transitionsInProgress =
                navigator.transitionsInProgress.value as Iterable<NavigationEntry>
            // Every transition still in progress is marked complete. Logging happens only when
            // DebugLogging is enabled.
            for (entry in transitionsInProgress) {
                if (DebugLogging.isEnabled) {
                    Log.v(
                        "FragmentNavigator",
                        "Marking transition complete for entry $entry due to fragment $attachedFragment viewmodel being cleared"
                    )
                }
                navigator.markTransitionComplete(entry)
            }
            Unit
        }
