/*
 * Shows a list of MediaItem attachments in a RecyclerView: PDFs get a file row and every other
 * type gets an image tile loaded through Glide. getItemViewType picks the layout,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it, wires
 * tap-to-open and delete, then passes the item's upload status to applyUploadState. The backing
 * ArrayList is held by reference and exposed read-only through mediaItems, so whoever changes it
 * must notify the adapter. Retry and delete go back to the caller through the two callbacks, which
 * receive the ViewHolder rather than a position.
 */
package app.ui.home

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ai.dorravex.app.R
import app.helpers.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

class AttachmentAdapter(
    private val items: ArrayList<MediaItem>,
    @JvmField val onRetry: (RecyclerView.ViewHolder) -> Unit,
    @JvmField val onDelete: (RecyclerView.ViewHolder) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {}

    /** The attachments shown, for the preview's click (ActionClickListener 6). */
    val mediaItems: List<MediaItem> get() = items

    override fun getItemCount(): Int = items.size

    // PDFs use view type 2, everything else view type 1
    override fun getItemViewType(position: Int): Int {
        return if (items[position].type == AttachmentType.PDF) 2 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType comes from getItemViewType, so 2 always yields a TextViewHolder and the casts
        // in onBindViewHolder hold; inflating with attachToRoot false leaves attaching to the
        // RecyclerView.
        return if (viewType == 2) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_attachment_file, parent, false)
            TextViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_attachment_normal, parent, false)
            ImageViewHolder(v)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        // This checks the type for this position instead of the holder class; the cast below is
        // valid because the holder was created for the same type.
        if (getItemViewType(position) == 2) {
            holder as TextViewHolder
            val displayName = item.name.ifEmpty { "PDF" }
            // Long names keep their start and end around an ellipsis
            val shortName = if (displayName.length > 20) "${displayName.take(10)}...${displayName.takeLast(7)}" else displayName

            holder.titleView.text = shortName
            holder.iconView.setOnClickListener { onDelete(holder) }
            holder.itemView.setOnClickListener {
                // The read-URI grant lets the viewing app open this app's content URI; the item is
                // captured at bind time, so a recycled holder opens its new item.
                holder.itemView.context.startActivity(
                    Intent(Intent.ACTION_VIEW)
                        .setDataAndType(item.uri, "application/pdf")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                )
            }
            // The delete icon is also the upload-state icon, so it is hidden, and delete cannot be
            // tapped, while the item is pending or uploading.
            applyUploadState(item.status, holder.rootView, holder.progressBar, holder.actionView, holder.iconView) { onRetry(holder) }
            return
        }

        holder as ImageViewHolder
        // An 8 dp corner radius is converted to pixels; CenterCrop runs first, so the rounding
        // applies to the cropped tile.
        val dp = AppUtils.dpToPx(8f)
        Glide.with(holder.itemView.context)
            .load(item.uri)
            .transform(CenterCrop(), RoundedCorners(dp))
            .into(holder.imageView)
        holder.iconView.setOnClickListener {
            onDelete(holder)
        }
        holder.imageView.setOnClickListener {
            holder.itemView.context.startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setDataAndType(item.uri, "image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            )
        }
        applyUploadState(item.status, holder.rootView, holder.progressBar, holder.actionView, holder.iconView) { onRetry(holder) }
    }

    // Shows the overlay, progress, retry and delete views that fit the upload state
    private fun applyUploadState(status: UploadState, container: View, progress: ProgressBar, retryBtn: ImageView, iconDoc: ImageView, onRetry: () -> Unit) {
        // PENDING and UPLOADING look the same, and SUCCESS hides the overlay entirely. The retry
        // listener is set only for FAILED, and the button is GONE in every other state, so a
        // listener left from an earlier bind cannot be tapped.
        when (status) {
            UploadState.PENDING -> {
                container.visibility = View.VISIBLE
                progress.visibility = View.VISIBLE
                retryBtn.visibility = View.GONE
                iconDoc.visibility = View.GONE
            }
            UploadState.UPLOADING -> {
                container.visibility = View.VISIBLE
                progress.visibility = View.VISIBLE
                retryBtn.visibility = View.GONE
                iconDoc.visibility = View.GONE
            }
            UploadState.SUCCESS -> {
                container.visibility = View.GONE
                progress.visibility = View.GONE
                retryBtn.visibility = View.GONE
                iconDoc.visibility = View.VISIBLE
            }
            UploadState.FAILED -> {
                container.visibility = View.VISIBLE
                progress.visibility = View.GONE
                retryBtn.visibility = View.VISIBLE
                iconDoc.visibility = View.VISIBLE
                retryBtn.setOnClickListener { onRetry() }
            }
        }
    }

    /**
     * Both holders look up the same overlay, progress, action and icon ids, which lets
     * applyUploadState serve either layout.
     */
    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageViewPreview)
        val progressBar: ProgressBar = view.findViewById(R.id.progressUpload)
        val actionView: ImageView = view.findViewById(R.id.imageViewAction)
        val rootView: View = view.findViewById(R.id.viewUploadOverlay)
        val iconView: ImageView = view.findViewById(R.id.imageViewIcon)
    }

    class TextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.textViewTitle)
        val progressBar: ProgressBar = view.findViewById(R.id.progressUpload)
        val actionView: ImageView = view.findViewById(R.id.imageViewAction)
        val rootView: View = view.findViewById(R.id.viewUploadOverlay)
        val iconView: ImageView = view.findViewById(R.id.imageViewIcon)
    }
}
