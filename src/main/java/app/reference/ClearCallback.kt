package app.reference

/** A callback that does nothing: passed where a re-check must not start another check. */
class ClearCallback(val kind: Int) : () -> Unit {
    override fun invoke() {}
}
