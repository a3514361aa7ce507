package provider

/**
 * The notice blocker WebActivity adds while a deep-research page is open (type 4): the "report done"
 * bar stays hidden there.
 */
class ProviderFactory(private val type: Int) : () -> Boolean {
    override fun invoke(): Boolean = false
}
