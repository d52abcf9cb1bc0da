/*
 * Gives a grid of signature image choices, with a fixed camera tile at position 0 and device image
 * paths after it. The init block puts a placeholder entry at index 0, so position n > 0 maps
 * straight to list index n. Taps are passed to the listener with the holder's current adapter
 * position, and callers turn that into a path through getImageUri.
 */
package app.invoice.adapter

import android.app.Activity
import android.content.Context
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.util.loadImage
import com.invoice.maker.generator.R

class SignatureImageAdapter(context: Context) :
    RecyclerView.Adapter<SignatureImageAdapter.ImageViewHolder>() {

    private var listener: OnImageClickListener? = null
    var context: Context = context
    val inflater = LayoutInflater.from(context)

    private var imageUris: ArrayList<String> = ArrayList()

    init {
        // Placeholder for the camera tile shown at position 0
        imageUris.add("abc")
    }

    /**
     * Replaces the device images after the camera tile with file paths of all external images, in
     * the order the query returns them.
     */
    fun loadDeviceImages(activity: Activity) {
        // Keeps index 0 and drops any earlier results, so calling this again does not duplicate
        // paths.
        imageUris.subList(1, imageUris.size).clear()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)

        val cursor = activity.contentResolver.query(uri, projection, null, null, null)
        // Throws if the query returns a null cursor; otherwise it reads only the file path column
        // from each row.
        val columnIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)

        while (cursor.moveToNext()) {
            val imagePath = cursor.getString(columnIndex)
            imageUris.add(imagePath)
        }

        cursor.close()
    }

    /**
     * For position 0 this returns the placeholder, not a file path.
     */
    fun getImageUri(position: Int): String {
        return imageUris[position]
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val imageUri = imageUris[position]

        // Position 0 always shows the camera drawable and never loads its placeholder value.
        if (position == 0) {
            holder.getImageView().setImageResource(R.drawable.svg_white_cam_black_background)
        } else {
            holder.getImageView().loadImage(imageUri)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder =
        ImageViewHolder(inflater.inflate(R.layout.re_view_signature_image, parent, false))

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView: ImageView = itemView.findViewById(R.id.rvSignatureImage)

        init {
            // Uses adapterPosition at tap time instead of a position captured during binding.
            itemView.setOnClickListener {
                listener?.onItemClick(it, adapterPosition)
            }
        }

        fun getImageView(): ImageView {
            return imageView
        }
    }


    fun setOnItemClickListener(itemClickListener: OnImageClickListener) {
        this.listener = itemClickListener
    }


    interface OnImageClickListener {
        fun onItemClick(view: View, position: Int)
    }


    override fun getItemCount(): Int = imageUris.size
}
