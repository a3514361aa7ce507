package app.ui.home

import ai.dorravex.app.ui.home.HomeFragment

// Collects the view model's shared flow; never returns normally.
internal suspend fun HomeFragment.collectHomeFlow() {
    // Each emitted event is handed to a MediaListUpdater bound to this fragment.
    homeViewModel.eventFlow.collect(MediaListUpdater(this))
}
