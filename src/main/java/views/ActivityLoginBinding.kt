package views

import androidx.constraintlayout.widget.ConstraintLayout

/** Binding of activity_login (layout 2131492894): its root; the NavHost inside is looked up by id. */
class ActivityLoginBinding(val root: ConstraintLayout, val kind: Int)
