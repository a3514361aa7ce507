/*
 * Holds one drawer item's view together with its DrawerMenuAdapter.
 */
package app.ui.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder(val owner: DrawerMenuAdapter, itemView: View) : RecyclerView.ViewHolder(itemView)
