package agreement

import android.widget.LinearLayout

/** Binding of the agreement bar include (layout_agreement): its root layout. */
class LayoutAgreementBinding(val kind: Int, val layout: LinearLayout)
