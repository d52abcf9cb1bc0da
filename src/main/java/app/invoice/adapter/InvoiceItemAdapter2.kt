/*
 * Binds invoice line items into rows of one of many invoice templates picked by layoutType, and
 * works out each row's tax, discount and total from the item's cost and tax settings. The
 * constructor copies the items and builds an itemImages list of the same length, so both are read
 * by the same position. onCreateViewHolder inflates the template and scales its column widths;
 * onBindViewHolder then fills the text, row colour and any item image. Images arrive later by item
 * id through setItemImage or updateItemImages, which write into itemImages at the matching index
 * and redraw the list. After release clears the state, the other methods fail on their !! reads,
 * so it must be the last call.
 */
package app.invoice.adapter

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.AppUtils
import app.common.InvoiceState
import app.common.ServerMessages
import app.util.loadImage
import app.util.setVisible
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.customDialogs.LogoDialog
import com.invoice.maker.generator.R

/**
 * itemWidth becomes the row's width in pixels, widthScale multiplies each column's template width,
 * and rowNumberBase is added to the 1-based row numbers.
 */
class InvoiceItemAdapter2(
    context: Context,
    var activity: Activity?,
    data: ArrayList<ClassInvoiceItem>,
    widthScale: Float,
    private var itemWidth: Int?,
    rowNumberBase: Int,
    var layoutType: Int?
) : RecyclerView.Adapter<InvoiceItemAdapter2.ItemViewHolder>() {

    var context: Context? = context
    private var inflater: LayoutInflater? = LayoutInflater.from(context)
    var items: ArrayList<ClassInvoiceItem>? = null
    /**
     * Drawable ids read only when alternateRowColors is true; init sets all three together.
     */
    private var oddRowBackground: Int? = null
    private var evenRowBackground: Int? = null
    private var alternateRowColors: Boolean? = false
    private var widthScale: Float? = 0.0f
    private var rowNumberBase: Int? = null

    /**
     * Which optional views exist and which columns are hidden is fixed when the holder is created,
     * from layoutType and InvoiceState. A later change to either reaches only holders created
     * afterwards.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rowLayout: LinearLayout = itemView.findViewById(R.id.mainLayout1)
        val nameView: TextView = itemView.findViewById(R.id.itemName)
        val descriptionView: TextView = itemView.findViewById(R.id.itemDescription)
        val taxNameView: TextView = itemView.findViewById(R.id.itemTaxName)
        val countView: TextView = itemView.findViewById(R.id.itemCount)
        val costView: TextView = itemView.findViewById(R.id.itemCost)
        val quantityView: TextView = itemView.findViewById(R.id.itemQuantity)
        val taxValueView: TextView = itemView.findViewById(R.id.itemTaxValue)
        val discountView: TextView = itemView.findViewById(R.id.itemDiscount)
        val totalView: TextView = itemView.findViewById(R.id.itemTotal)

        private val taxValueLeftSpace: TextView = itemView.findViewById(R.id.itemTaxValueLeftSpace)
        private val taxValueRightSpace: TextView = itemView.findViewById(R.id.itemTaxValueRightSpace)
        private val discountLeftSpace: TextView = itemView.findViewById(R.id.itemDiscountLeftSpace)
        private val discountRightSpace: TextView = itemView.findViewById(R.id.itemDiscountRightSpace)
        var imageLayout: RelativeLayout? = null
        var imageView: ImageView? = null
        var plusView: TextView? = null

        init {
            // Only these layouts have an item image column
            when (layoutType) {
                // For any other layoutType the three image fields stay null, and onBindViewHolder
                // then sets no click listener and loads no image.
                16 -> {
                    imageLayout = itemView.findViewById(R.id.itemImageViewLayout)
                    imageView = itemView.findViewById(R.id.itemImageView)
                    plusView = itemView.findViewById(R.id.itemPlusView)
                }
                21 -> {
                    imageLayout = itemView.findViewById(R.id.itemImageViewLayout)
                    imageView = itemView.findViewById(R.id.itemImageView)
                    plusView = itemView.findViewById(R.id.itemPlusView)
                }
                24 -> {
                    imageLayout = itemView.findViewById(R.id.itemImageViewLayout)
                    imageView = itemView.findViewById(R.id.itemImageView)
                    plusView = itemView.findViewById(R.id.itemPlusView)
                }

            }

            // The value view and both spacers are set to GONE so the column takes no width. When
            // the flag is true, the layout's own visibility is kept.
            if (!InvoiceState.getHasDiscount()) {
                discountLeftSpace.visibility = View.GONE
                discountRightSpace.visibility = View.GONE
                discountView.visibility = View.GONE
            }

            if (!InvoiceState.getHasTax()) {
                taxValueView.visibility = View.GONE
                taxValueLeftSpace.visibility = View.GONE
                taxValueRightSpace.visibility = View.GONE
                taxNameView.visibility = View.GONE
            }
        }
    }

    /**
     * This must be declared above the init block that fills it, because property initializers and
     * init blocks run in source order.
     */
    private var itemImages: ArrayList<Uri?>? = ArrayList()

    init {
        // The list is copied, so later adds or removals on the caller's list do not change what
        // this adapter shows.
        this.items = ArrayList<ClassInvoiceItem>(data)

        // One null per item keeps itemImages index-aligned with items before any image is known.
        for (i in 0 until items!!.size) {
            itemImages?.add(null)
        }

        this.widthScale = widthScale
        this.rowNumberBase = rowNumberBase

        // Only templates 3, 8, 4 and 12 alternate row backgrounds; every other layout keeps the
        // template's own background.
        when (layoutType) {
            3, 8 -> {
                this.alternateRowColors = true // rv Item Background Alternate Color
                this.oddRowBackground = R.drawable.third_odd_row
                this.evenRowBackground = R.drawable.third_even_row
            }
            4, 12 -> {
                this.alternateRowColors = true // rv Item Background Alternate Color
                this.oddRowBackground = R.drawable.forth_odd_row
                this.evenRowBackground = R.drawable.forth_even_row
            }
        }
    }

    /**
     * The map is keyed by item id. Every position whose item id is in the map gets that Uri, so
     * duplicate ids all receive it. Items missing from the map keep their current image.
     */
    fun updateItemImages(itemImagesHashMap: HashMap<Int, Uri>) {


        var changed = false
        for (i in 0 until items!!.size) {
            if (itemImagesHashMap.containsKey(items!!.get(i).id)) {
                itemImages!![i] = itemImagesHashMap[items!!.get(i).id]
                changed = true
            }
        }

        // The list is redrawn once, and only if at least one image was set.
        if (changed) {
            notifyDataSetChanged()
        }
    }

    /**
     * Every later bind, count or image call reaches a !! on a field cleared here and throws.
     */
    fun release() {
        inflater = null
        items?.clear()
        items = null
        context = null
        itemImages?.clear()
        itemImages = null
        widthScale = null
        itemWidth = null
        oddRowBackground = null
        evenRowBackground = null
        rowNumberBase = null
        alternateRowColors = null
        layoutType = null
        activity = null
    }

    /**
     * With formatted amount A and symbol S: format 0 gives "S A", 1 gives "A S", 2 gives "SA", and
     * any other value gives "AS".
     */
    fun formatAmount(amount: Double): String = when (InvoiceState.currencyFormat) {
        0 ->
            InvoiceState.currency!!.symbol + " " + ServerMessages.formatDecimal(amount)
        1 ->
            ServerMessages.formatDecimal(amount) + " " + InvoiceState.currency!!.symbol
        2 ->
            InvoiceState.currency!!.symbol + ServerMessages.formatDecimal(amount)
        else ->
            ServerMessages.formatDecimal(amount) + InvoiceState.currency!!.symbol
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The holder is kept out of the recycled pool. State set here that is never reset, such as
        // a zero description height or a loaded image, therefore cannot carry over to another row.
        holder.setIsRecyclable(false);
        var total: Double

        // Position 0, shown as row 1, gets oddRowBackground. Position 1 gets evenRowBackground.
        if (alternateRowColors!!) if (position % 2 == 0) holder.rowLayout.setBackgroundResource(oddRowBackground!!) else holder.rowLayout.setBackgroundResource(evenRowBackground!!)

        var tax: Double
        var discount: Double
        var rawCost: Double
        var discountedCost: Double

        // For tax-inclusive items the tax is taken out of the cost. Cost 110 at 10% gives base
        // 110/110 = 1, tax 10 and rawCost 100.
        if (items!!.get(position).tax!!.inclusive) {
            val fullCost = items!!.get(position).cost
            val base = items!!.get(position).cost / (100 + items!!.get(position).tax.percentage!!)
            tax = base * items!!.get(position).tax.percentage!!
            rawCost = fullCost - tax
            rawCost = ServerMessages.roundToPrecision(rawCost)
        } else {
            tax = 0.0
            rawCost = ServerMessages.roundToPrecision(items!!.get(position).cost)
        }

        if (items!!.get(position).discount == 0.0) {
            discount = 0.0
            discountedCost = rawCost
        } else {
            // A discount of 10 with rawCost 100 gives discount 10 and discountedCost 90.
            val discountRate = items!!.get(position).discount / 100
            discount = discountRate * rawCost
            discountedCost = rawCost - discount
            discountedCost = ServerMessages.roundToPrecision(discountedCost)
        }

        // Exclusive tax applies to the discounted cost. At 5% on 90 it is 4.5, so the total is
        // 94.5. Inclusive tax stays as computed from the full cost above.
        if (!items!!.get(position).tax.inclusive)
            tax = items!!.get(position).tax.percentage!! / 100 * discountedCost

        // This gives the same value as the branch above, so the discount column shows the
        // unrounded per-unit amount.
        if (items!!.get(position).discount != 0.0)
            discount = rawCost * (items!!.get(position).discount / 100)

        val model = items!!.get(position)
        // total, tax and discount are per unit; they are multiplied by count only when displayed.
        total = discountedCost + tax

        // With rowNumberBase 5, position 0 shows "6".
        holder.countView.text = "${rowNumberBase!! + 1 + position}"
        holder.nameView.text = model.name
        if (model.description == "") {
            holder.descriptionView.text = ""
            // A zero height collapses the empty description so the row does not keep a blank line.
            holder.descriptionView.height = 0
        } else {
            holder.descriptionView.text = model.description
        }

        holder.taxNameView.text =
            "${context?.getString(R.string.str_tax_capital)}: ${(model.tax.title)}(${ServerMessages.formatOrEmpty(
                model.tax.percentage)}%)"
        // The cost column shows the pre-tax, pre-discount unit price. The tax, discount and total
        // columns show line amounts.
        holder.costView.text = formatAmount(rawCost)
        holder.quantityView.text = "${model.count}"
        holder.taxValueView.text = formatAmount(tax * model.count)
        holder.discountView.text = formatAmount(discount * model.count)
        holder.totalView.text = formatAmount(total * model.count)

        if (holder.imageLayout != null) {
            holder.imageLayout!!.setOnClickListener {
                val dialog = LogoDialog(activity!!, context!!,
                    context!!.getString(R.string.str_add_item_image))
                // The row's item id is stored in shared AppUtils.noValue before the dialog opens.
                // setItemImage and updateItemImages match images to rows by this same id.
                AppUtils.noValue = items!!.get(position).id
                dialog.show()
            }
        }

        val uri: Uri? = itemImages!!.get(position)
        // Without a Uri the template's placeholder background and plus view stay as inflated.
        if (uri != null && holder.imageView != null) {
            if (holder.imageView != null)
                holder.imageView!!.background = null
            if (holder.imageView != null)
                loadImage(holder.imageView!!, uri.toString())
            if (holder.plusView != null)
                holder.plusView!!.setVisible(false)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Layouts 10, 11 and 12 share one template. The else branch covers 24 and any other value,
        // including null.
        val resourceId = when (layoutType) {
            1 -> R.layout.rv_first_template
            2 -> R.layout.rv_second_template
            3 -> R.layout.rv_third_template
            4 -> R.layout.rv_forth_template
            5 -> R.layout.invoice_t_rv_five
            6 -> R.layout.invoice_t_rv_six
            7 -> R.layout.invoice_t_rv_seven
            8 -> R.layout.invoice_t_rv_eight
            9 -> R.layout.invoice_t_rv_nine
            10, 11, 12 -> R.layout.invoice_t_rv_ten
            13 -> R.layout.invoice_t_rv_seventeen
            14 -> R.layout.invoice_t_rv_fourteen
            15 -> R.layout.invoice_t_rv_fifteen
            16 -> R.layout.invoice_t_rv_sixteen_image
            17 -> R.layout.invoice_t_rv_thirteen
            18 -> R.layout.invoice_t_rv_eighteen
            19 -> R.layout.invoice_t_rv_nineteen
            20 -> R.layout.invoice_t_rv_twenty
            21 -> R.layout.invoice_t_rv_twentyone_image
            22 -> R.layout.invoice_t_rv_twentytwo
            23 -> R.layout.invoice_t_rv_twentythree
            else -> R.layout.invoice_t_rv_twentyfour_image
        }

        val viewHolder = ItemViewHolder(inflater!!.inflate(resourceId, parent, false))

        // applyColumnWidths multiplies the current widths, so it must run exactly once per
        // inflated row; a second call would scale the columns again.
        applyColumnWidths(viewHolder)

        return viewHolder
    }

    /**
     * The row is set to itemWidth, and each child's width is scaled and truncated. A 101 px column
     * with scale 0.5 becomes 50 px.
     */
    fun applyColumnWidths(holder: ItemViewHolder) {
        holder.rowLayout.layoutParams.width = itemWidth!!

        for (i in 0 until holder.rowLayout.childCount) {
            val child: View = holder.rowLayout.getChildAt(i)
            // A child is left unscaled only when it is both the itemDescriptionWhole view and a
            // RelativeLayout.
            if (child.id != R.id.itemDescriptionWhole || child !is RelativeLayout) {
                child.layoutParams.width =
                    (child.layoutParams.width.toFloat() * widthScale!!).toInt()
            }
        }
    }

    override fun getItemCount(): Int {
        return items!!.size
    }

    /**
     * Unlike updateItemImages, only the first item with this id is updated before the loop stops.
     * An unknown id changes nothing and causes no redraw.
     */
    fun setItemImage(uri: Uri, itemId: Int) {
        var changed = false
        for (i in 0 until items!!.size) {
            if (items!!.get(i).id == itemId) {
                Log.e("ItemImageView1", "${items!!.get(i).id} $itemId")
                itemImages!![i] = uri
                changed = true
                break
            }
        }

        if (changed) {
            notifyDataSetChanged()
        }
    }
}
