/*
 * Shows patient rows in a recycler list, each with a name and a summary line of sex, age and
 * disease. It marks the row whose id equals selectedId. submitList replaces the whole backing list
 * and redraws every row. Each holder keeps this adapter, so binding reads the selection from it.
 */
package app.ui.home

import ai.dorravex.app.R

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.model.PatientItem

class PatientListAdapter(val onItemClick: (PatientItem) -> Unit) : RecyclerView.Adapter<PatientViewHolder>() {

    val items = ArrayList<PatientItem>()
    var selectedId: String? = null

    /** Shows the given rows in place of the current ones (null: none). */
    fun submitList(list: List<PatientItem>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: PatientViewHolder, position: Int) {
        val item = items[position]
        holder.titleTextView.text = item.userName ?: "未命名"
        val tags = mutableListOf<String?>()
        val gender = item.sex
        // Sex 1 shows 男 and 0 shows 女; null or any other value shows a dash.
        tags.add(if (gender != null && gender == 1) "男" else if (gender != null && gender == 0) "女" else "-")
        // Age is turned into an integer before the 岁 suffix.
        val ageStr = if (item.age == null) "-" else "${item.age.toInt()}岁"
        tags.add(ageStr)
        // A null or empty disease name shows a dash, so the line always has three parts.
        tags.add(item.diseaseName?.takeIf { it.isNotEmpty() } ?: "-")
        holder.subtitleTextView.text = tags.joinToString(separator = " | ")
        holder.statusIcon.isSelected = item.patientId == holder.adapter.selectedId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PatientViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.patient_item_layout, parent, false)
        return PatientViewHolder(this, view)
    }
}
