/*
 * A no-argument action that changes a NavBackStack when run. Kind 0 removes one entry from
 * pendingEntries; kind 1 cuts the entry list before a given entry, under the stack's lock. The
 * public constructors choose the kind.
 */
package app.navigation

import kotlin.jvm.functions.Function0

class PopEntryAction private constructor(
    val kind: Int,
    val backStack: NavBackStack,
    val entry: NavigationEntry
) : Function0<Any?> {

    constructor(backStack: NavBackStack, entry: NavigationEntry) : this(0, backStack, entry)

    constructor(backStack: NavBackStack, entry: NavigationEntry, truncate: Boolean) : this(1, backStack, entry)

    override fun invoke(): Any?  {
        when (kind) {
            0 -> {
                val content = backStack
                val navigationEntry = entry
                content.pendingEntries.value = content.pendingEntries.value - navigationEntry
            }

            else -> {
                val popUpTo = entry
                // If popUpTo is not in the list, takeWhile keeps every entry and the list stays
                // the same.
                synchronized(backStack.lock)  {
                    // Keeps only the entries that come before popUpTo
                    backStack.entries.value = backStack.entries.value.takeWhile { it != popUpTo }
                }
            }
        }
        return Unit
    }
}
