/*
 * Shows invoice items in a RecyclerView with per-row selection and, when not read-only and
 * AppUtils.isSubModeActive() is true, native ads loaded into every fifth row. adapterData is the
 * visible list that filter() rebuilds, and savedItems is the full list. Both hold the same item
 * objects, so a quantity change made through either list shows in both. Selection is kept as item
 * ids in selectedIds, not as positions, so it survives filtering. Each method that changes
 * quantities or selection calls notifyDataSetChanged(), so the whole list is redrawn.
 */
package app.invoice.adapter

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.AppUtils
import app.common.InvoiceState
import app.util.isOne
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.invoice.maker.generator.R
import java.util.Locale

class InvoiceItemAdapter(
    val activity: Activity,
    private val context: Context,
    selectedItems: ArrayList<ClassInvoiceItem>,
    repoItems: ArrayList<ClassInvoiceItem>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Ad slots share rows with items rather than adding rows. With 7 items, positions 0 and 5 get
     * ads.
     */
    private val adInterval: Int = 5 // Inject ad every 5 items
    /**
     * Rows on screen; a subset of savedItems after filter().
     */
    private val adapterData = ArrayList<ClassInvoiceItem>()
    /**
     * Every item regardless of filter, searched by id lookups and by filter().
     */
    val savedItems = ArrayList<ClassInvoiceItem>()
    /**
     * Ids, not indices, so positions shifted by filtering still map to the right items.
     */
    private val selectedIds = ArrayList<Int>()
    private var itemClickListener: OnItemClickListener? = null

    /**
     * A null repoItems starts both lists empty; only the ids of selectedItems are kept.
     */
    init {
        if (repoItems != null) {
            adapterData.addAll(repoItems)
            savedItems.addAll(repoItems)
        }
        for (item in selectedItems) {
            selectedIds.add(item.id)
        }
    }

    /**
     * The item is placed at the same index in both lists, so the index must be valid for each.
     */
    fun insertItem(position: Int, data1: ClassInvoiceItem) {
        adapterData.add(position, data1)
        savedItems.add(position, data1)
        notifyDataSetChanged()
    }

    fun insertItemAt(position: Int, data1: ClassInvoiceItem) {
        adapterData.add(position, data1)
        savedItems.add(position, data1)
        notifyDataSetChanged()
    }

    /**
     * Selects only when stock remains; for example, a quantity of 0 returns false and changes
     * nothing.
     */
    fun selectItemIfAvailable(index: Int): Boolean {
        if (adapterData[index].quantity > 0) {
            selectedIds.add(adapterData[index].id)
            notifyDataSetChanged()
            return true
        }
        return false
    }

    fun selectItem(index: Int) {
        selectedIds.add(adapterData[index].id)
        notifyDataSetChanged()
    }

    fun isSelected(index: Int): Boolean {
        return selectedIds.contains(adapterData[index].id)
    }

    /**
     * The match ignores case. An empty query restores the full list. A null name throws.
     */
    fun filter(str1: CharSequence) {
        // Rebuilds from savedItems each time, so narrowing and then widening a query brings items
        // back.
        adapterData.clear()
        if (str1 == "") {
            adapterData.addAll(savedItems)
        } else {
            for (item in savedItems) {
                // Substring match: for example, "ab" matches "Cable".
                if (item.name!!.lowercase(Locale.ROOT).contains(str1, true)) {
                    adapterData.add(item)
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * The index is into the visible list; an index past its end returns null.
     */
    fun getItemCopy(index: Int): ClassInvoiceItem? {
        if (index < adapterData.size) {
            val copy = ClassInvoiceItem()
            copy.initialize(adapterData[index])
            return copy
        }
        return null
    }

    /**
     * Subtracts before copying, so the result shows the new stock: 10 minus 3 returns an item with
     * 7. No refresh is requested here.
     */
    fun takeItem(index: Int, amount: Int): ClassInvoiceItem? {
        if (index < adapterData.size) {
            adapterData[index].quantity = adapterData[index].quantity - amount
            val copy = ClassInvoiceItem()
            copy.initialize(adapterData[index])
            return copy
        }
        return null
    }

    /**
     * Searches the full list, so items hidden by the filter are still found.
     */
    fun getItemById(id: Int): ClassInvoiceItem? {
        for (i in savedItems.indices) {
            if (savedItems[i].id == id) {
                val copy = ClassInvoiceItem()
                copy.initialize(savedItems[i])
                return copy
            }
        }
        return null
    }

    fun getSelectedCount(): Int {
        return selectedIds.size
    }

    private fun isAdPosition(position: Int): Boolean {
        // Ad slot at positions 0, adInterval, 2 * adInterval, ...
        return (position % adInterval == 0)
    }

    /**
     * Undoes takeItem for the visible row at index: it deselects the row and puts the amount back.
     */
    fun restoreItem(index: Int, amount: Int) {
        selectedIds.remove(adapterData[index].id)
        adapterData[index].quantity = adapterData[index].quantity + amount
        notifyDataSetChanged()
    }

    /**
     * Returns true only when the id was selected and found in savedItems. If it was selected but
     * not found, it is still deselected, the list is refreshed and the result is false.
     */
    fun restoreSavedItem(itemId: Int, amount: Int): Boolean {
        if (selectedIds.contains(itemId)) {
            selectedIds.remove(itemId)
            for (i in savedItems.indices) {
                if (savedItems[i].id == itemId) {
                    savedItems[i].quantity = savedItems[i].quantity + amount
                    notifyDataSetChanged()
                    return true
                }
            }
            notifyDataSetChanged()
        }
        return false
    }

    fun setItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    /**
     * The copy is taken before the change, so it shows the old quantity: 4 with amount 2 leaves 6
     * stored but returns 4. An amount of 0, or a negative amount when the quantity is already 0 or
     * less, changes nothing. An unknown id returns null.
     */
    fun adjustItemQuantity(itemId: Int, amount: Int): ClassInvoiceItem? {
        for (i in savedItems.indices) {
            if (savedItems[i].id == itemId) {
                val copy: ClassInvoiceItem
                if ((amount < 0 && savedItems[i].quantity > 0) || amount > 0) {
                    copy = ClassInvoiceItem()
                    copy.initialize(savedItems[i])
                    savedItems[i].quantity = savedItems[i].quantity + amount
                    notifyDataSetChanged()
                } else {
                    copy = ClassInvoiceItem()
                    copy.initialize(savedItems[i])
                }
                return copy
            }
        }
        return null
    }

    /**
     * Uses the same three conditions as bindItemViewHolder, so the view type and the ad load
     * agree.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isAdPosition(position) && !InvoiceState.isReadOnly && AppUtils.isSubModeActive()) {
            VIEW_TYPE_AD
        } else {
            VIEW_TYPE_ITEM
        }
    }

    override fun getItemCount(): Int {
        return adapterData.size
    }

    /**
     * adContainer is looked up only in holders built for ad slots, and is null otherwise.
     */
    inner class ItemViewHolder(itemView: View, isAdSlot: Boolean) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.rvInvoiceItemName)
        val countText: TextView = itemView.findViewById(R.id.rvItemsCount)
        val selectImage: ImageView = itemView.findViewById(R.id.rvInvoiceItemSelectImage)
        val adContainer: FrameLayout? = if (isAdSlot) itemView.findViewById(R.id.stockItemsAdContainerView) else null
        private val selectLayout: RelativeLayout = itemView.findViewById(R.id.rvInvoiceItemSelect)

        init {
            selectLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Passes the tick image, so the listener can restyle it without a full rebind.
                    itemClickListener?.onItemClick(selectImage, adapterPosition)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The choice of layout and of ad container depends on isOne(viewType).
        return if (isOne(viewType)) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.ad_layout_stock_items, parent, false)
            ItemViewHolder(view, isOne(viewType))
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.re_view_item_invoice1, parent, false)
            ItemViewHolder(view, isOne(viewType))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            bindItemViewHolder(holder, position)
        }
    }

    private fun bindItemViewHolder(holder: ItemViewHolder, position: Int) {
        // The holder is never reused for another position, so ad content put into it stays with
        // its row.
        holder.setIsRecyclable(false)
        if (isAdPosition(position) && !InvoiceState.isReadOnly && AppUtils.isSubModeActive()) {
            // A new ad request is sent on each bind of an ad row. The item fields below are bound
            // on ad rows too.
            loadNativeAd(holder.adContainer)
        }
        val item = adapterData[position]
        holder.nameText.text = item.name
        holder.countText.text = item.quantity.toString()
        // Selection is checked by id through isSelected, so it matches after filtering.
        if (isSelected(position)) {
            holder.selectImage.setBackgroundResource(R.drawable.svg_item_seletcted)
        } else {
            holder.selectImage.setBackgroundResource(R.drawable.svg_item_not_selected)
        }
    }

    /**
     * Binds the ad's media into the inflated view. Video callbacks are added only when the media
     * has video.
     */
    private fun populateNativeAd(nativeAd: NativeAd, adView: NativeAdView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media))
        adView.getMediaView()!!.setMediaContent(nativeAd.getMediaContent())
        adView.setNativeAd(nativeAd)
        val mediaContent: com.google.android.gms.ads.MediaContent? = nativeAd.getMediaContent()
        val vc = mediaContent!!.getVideoController()
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(NativeAdVideoCallback())
        }
    }

    /**
     * The load is asynchronous. The container is filled later in onNativeAdLoaded, replacing
     * whatever it held.
     */
    private fun loadNativeAd(adContainer: View?) {
        val builder = AdLoader.Builder(context, AppUtils.adUnitId7)

        builder.forNativeAd(object : NativeAd.OnNativeAdLoadedListener {
            override fun onNativeAdLoaded(nativeAd: NativeAd) {
                val adView: NativeAdView = activity.getLayoutInflater()
                    .inflate(R.layout.unified_native_ad_view, null) as NativeAdView

                populateNativeAd(nativeAd, adView)

                (adContainer as FrameLayout).removeAllViews()
                (adContainer as FrameLayout).addView(adView)
            }
        })

        builder.withAdListener(object : AdListener() {
            // A failure is only logged, so the ad row keeps whatever its container already shows.
            override fun onAdFailedToLoad(errorCode: Int) {
                Log.e("AdERROR", "Failed to load native ad: " + errorCode)
            }
        })

        val adRequest = AdRequest.Builder().build()
        builder.build().loadAd(adRequest)
    }

    class NativeAdVideoCallback : VideoController.VideoLifecycleCallbacks() {
        override fun onVideoEnd() {
            super.onVideoEnd()
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: ImageView, position: Int)
    }

    companion object {
        /**
         * VIEW_TYPE_AD is returned by getItemViewType for ad slots.
         */
        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_AD = 1
    }
}
