/*
 * Carries a bottom-nav item id, applied by NaviFragment's subscriber; type defaults null.
 */
package ai.dorravex.app.ui.home

import androidx.annotation.Keep

@Keep
data class SwitchTabEvent(val tabId:Int,val type:Int?=null) {
}
