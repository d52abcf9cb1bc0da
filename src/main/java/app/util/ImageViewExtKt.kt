/*
 * Loads an image path into an ImageView with Glide. A loading drawable shows until the image
 * arrives, and a fallback drawable shows on failure. The outcome is passed to an optional
 * ResultCallback. The load is asynchronous, so the view is made visible at once, before the image
 * is ready. Images are cached on disk in source and resized form but skip the memory cache.
 */
package app.util

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.invoice.maker.generator.R

/**
 * An empty path starts no load and leaves visibility unchanged.
 */
fun ImageView.loadImage(path: String) {
    if (path != "") {
        loadImage(path, null)
    }
}

fun ImageView.loadImage(path: String, callback: ResultCallback<Drawable>?) {
    Glide.with(context)
            .load(path)
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .placeholder(R.drawable.svg_image_loading)
            .error(R.drawable.svg_image_not_loading)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    callback?.onResult(null, e)
                    e?.logRootCauses("ImageView:loadThumbnail")
                    Log.e("ImageView:loadThumbnail", "failed: ${e?.localizedMessage}")
                    // Returning false lets Glide still apply the error drawable.
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    callback?.onResult(resource, null)
                    invalidate()
                    Log.e("ImageView:loadThumbnail", "success")
                    // Returning false lets Glide set the drawable itself; the callback has already
                    // run.
                    return false
                }

            })
            .into(this)
    invalidate()
    visibility = View.VISIBLE
}

fun ImageView.setImageResourceCustom(resId: Int?) {
    if (resId != null) {
        setImageResource(resId)
    }
}
