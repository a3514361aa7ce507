package activitybindings

import androidx.constraintlayout.widget.ConstraintLayout

/** Binding of SettingsActivity's layout (activity_settings): the nav host only. */
class ActivitySettingsBinding(val root: ConstraintLayout)
