package app.strict

import fragment.BaseFragment

/**
 * Creates an instance of FragmentViolation.
 *
 * @param fragment The offending fragment
 */
abstract class FragmentViolation(
    /** The offending fragment. */
    @JvmField val fragment: BaseFragment,
    message: String?
) : RuntimeException(message)
