package app.helpers

import ai.dorravex.app.MainActivity

/**
 * Supplies the activity's ViewModelStore (kind 0) or its default ViewModelProvider factory (any other kind).
 */
class ViewModelGetter(private val activity: MainActivity , private val kind: Int) : () -> Any {
    override fun invoke(): Any{
        // Any kind other than 0, including negatives, yields the factory rather than the store.
        if(kind==0) {
            return activity.viewModelStore
        } else {
            return activity.defaultViewModelProviderFactory
        }
    }
}
