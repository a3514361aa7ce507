package app.ui.home

import kotlinx.coroutines.coroutineScope

/** The home's state from the server on the first reload (the deep-research sample data), then [onLoaded]. */
internal suspend fun HomeViewModel.loadHomeState(onLoaded: () -> Unit) {
    coroutineScope { DeepResearchSampleLoader(this, this@loadHomeState) }
    onLoaded()
}
