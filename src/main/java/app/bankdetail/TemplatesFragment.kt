/*
 * Builds a scrollable preview of the draft invoice in one template, split over as many page views
 * as the items and footer sections need. Pages are made one at a time: each view is added to the
 * layout, and a posted block fills it, decides which footer sections it shows, then stops or
 * builds the next page from the returned item index. The fragments at list indexes 0 and 1 measure
 * each page and record per-page item counts and footer flags in the companion lists. Every other
 * fragment replays those records by page counter instead of measuring. Page views are also
 * collected in the host Preview's invoiceViewsByTemplate at this fragment's list index.
 */
package app.bankdetail

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.common.AppUtils
import app.common.InvoiceState
import app.util.isOne
import app.util.setVisible
import com.garrorex.invoicemaker.Preview
import com.garrorex.invoicemaker.layout.CustomInvoiceView
import com.invoice.maker.generator.R
import com.otaliastudios.zoom.ZoomLayout
import io.paperdb.Paper

class TemplatesFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onStop when the host finishes. Outside code can read it
     * but only this class can set it.
     */
    var rootView: View? = null
        private set
    /**
     * The host activity, cast in onCreateView. It holds invoiceViewsByTemplate, imageUris,
     * selectedPosition and the loader.
     */
    private var preview: Preview? = null

    /**
     * Position of the next recorded page to replay in addSimpleTemplateView. It only advances when
     * a record exists at that position.
     */
    private var countABC: Int? = 0
    /**
     * Passed to every page view and compared with the saved default. The values 24, 21 and 16 also
     * choose which recorded list set is replayed.
     */
    var templateTag: Int? = 0
        private set

    /**
     * Once a footer section has been placed on a page, later pages hide it. A null value is reset
     * to false before it is read.
     */
    private var footerShown1: Boolean? = false
    private var footerShown2: Boolean? = false
    private var footerShown3: Boolean? = false

    /**
     * Read from arguments and used only to derive listIndex.
     */
    private var layoutType: Int? = 0
    /**
     * Comes from the "H" argument. It is applied to the zoom, scroll and page layouts and to each
     * page view.
     */
    private var width: Int? = 0
    /**
     * Holds the footer flag of the last built page that decides whether the chain of pages may
     * stop.
     */
    private var finished: Boolean? = false
    /**
     * Goes from 0 to 1 on the first page and from 1 to 2 on the second, then stays at 2, so every
     * later page gets 2.
     */
    private var pageCount: Int? = 0
    /**
     * Equals number_of_templates minus layoutType. With N templates, layoutType N gives 0 and N-1
     * gives 1; only 0 and 1 measure and record.
     */
    private var listIndex: Int? = 0
    /**
     * Public so other code can refresh this fragment's button label. When no default is stored,
     * the read falls back to number_of_templates. Any exception is swallowed.
     */
    val defaultButtonUpdater: () -> Unit = {
        try {
            context?.let { ctx ->
                Paper.init(ctx)
                val tag = templateTag
                val saved = Paper.book().read(AppUtils.defaultTemplateKey, ctx.resources.getInteger(R.integer.number_of_templates))
                if (tag == saved) {
                    rootView?.findViewById<TextView>(com.garrorex.invoicemaker.R.id.templatesDefaultButton)?.text = getString(R.string.str_default_simple)
                } else {
                    rootView?.findViewById<TextView>(com.garrorex.invoicemaker.R.id.templatesDefaultButton)?.text = getString(R.string.str_set_as_default)
                }
            }
        } catch (ex: Exception) {
        }
    }


    /**
     * State is dropped only when the host activity is finishing. The shared lists are cleared so
     * the next session records afresh, and the preview check at the start of
     * addSimpleTemplateView's posted block then returns.
     */
    override fun onStop() {
        Log.e("onStopCalled", "WorkingFragment")

        preview?.let {
            if(it.isFinishing) {
                Log.e("onStopCalled", "makingValuesNull")
                layoutType = null
                width = null
                rootView = null
                finished = null
                preview = null
                pageCount = null
                listIndex = null
                templateTag = null
                countABC = null
                footerShown1 = null
                footerShown2 = null
                footerShown3 = null
                clear2()
            }
        }

        super.onStop()
    }

    /**
     * Called only by the fragment at list index 1, once its last page is finished.
     */
    interface TemplatesReadyListener {
        fun onAllTemplatesLoaded()
    }

    /**
     * Measuring builder. Each call makes one page that starts at item index number.
     */
    private fun addTemplateView(number: Int) {
        if(pageCount == 0) {
            pageCount = pageCount!! + 1
        } else if(pageCount == 1) {
            pageCount = pageCount!! + 1
        }

        // A fresh draft invoice is built for every page.
        var invoice = InvoiceState.buildDraftInvoice()
        val ctx = context
        val act = activity
        // Nothing is built once the fragment is detached or its fields were nulled in onStop.
        if (ctx != null && act != null && width != null && pageCount != null && layoutType != null) {
            val ctv = CustomInvoiceView(
                ctx,
                act,
                width!!,
                pageCount!!,
                invoice,
                number,
                templateTag!!,
                AppUtils.getScreenSizeCategory(act)
            )
            val list = preview?.invoiceViewsByTemplate
            // Needs preview to be set. The sublist at listIndex gathers this fragment's page
            // views.
            list!![listIndex!!].add(ctv)

            rootView?.findViewById<LinearLayout>(com.garrorex.invoicemaker.R.id.templatesLayout)?.addView(ctv)
            // The work waits until the view has been attached, so the resize and item split see
            // its laid-out size.
            ctv.post {

                ctv.resizeInvoiceLayoutHeight1()
                ctv.resizeEstimatedLayout()
                ctv.assignInvoiceData()
                // The result is used as the index of the first item not on this page. Once it
                // reaches the item count, all items are placed.
                val dataVal = ctv.setData()

                // Flags are appended in footer order. Positions 0 to 3 are stored as the page's
                // four footer values, and which flag lands where depends on how many entries each
                // branch adds. For example, if footer 2 was shown earlier, the list is footer 1,
                // false, then footer 3's two flags.
                val allTempFootClosed = ArrayList<Boolean>()

                if(footerShown1 == null) {
                    footerShown1 = false
                }
                val footer2Allowed: Boolean
                // Footer 1 is tried only if no earlier page showed it. Its result also decides
                // whether footer 2 may be tried.
                if(!footerShown1!!) {
                    val set_footer = ctv.setFooterVisibility(1)
                    footer2Allowed = set_footer[0]
                    footerShown1 = set_footer[0]
                    allTempFootClosed.add(set_footer[0])
                } else {
                    ctv.footerLayout?.setVisible(false)
                    allTempFootClosed.add(false)
                    footer2Allowed = true
                }

                val footer3Allowed: Boolean
                if(footer2Allowed) {
                    if(footerShown2 == null) {
                        footerShown2 = false
                    }
                    if(!footerShown2!!) {
                        val set_footer = ctv.setFooterVisibility(2)
                        footerShown2 = set_footer[0]
                        footer3Allowed = set_footer[0]
                        allTempFootClosed.addAll(set_footer)
                    } else {
                        allTempFootClosed.add(false)
                        ctv.footerLayout1?.setVisible(false)
                        footer3Allowed = true
                    }
                } else {
                    allTempFootClosed.add(false)
                    allTempFootClosed.add(false)
                    allTempFootClosed.add(true)
                    ctv.footerLayout2?.setVisible(false)
                    ctv.footerLayout1?.setVisible(false)
                    footer3Allowed = false
                }

                if(footerShown3 == null) {
                    footerShown3 = false
                }
                // Footer 3 needs bank details enabled, footer 3 not yet shown, and footer 2
                // allowed.
                if(!footerShown3!! && isOne(invoice.show_bank_details) && footer3Allowed) {
                    val set_footer = ctv.setFooterVisibility(3)
                    footerShown3 = set_footer[0]
                    allTempFootClosed.add(set_footer[0])
                    allTempFootClosed.add(set_footer[1])
                } else {
                    allTempFootClosed.add(false)
                    allTempFootClosed.add(false)
                    ctv.footerLayout2?.setVisible(false)
                }

                // Only the two measuring fragments record. Index 0 fills the first list set and
                // index 1 fills the Simple set, one entry per page.
                if(listIndex == 0) {
                    templateItems.add(dataVal)
                    templateFooter.add(allTempFootClosed[0])
                    templateFooter1.add(allTempFootClosed[1])
                    templateFooter2.add(allTempFootClosed[2])
                    templateRecycler.add(allTempFootClosed[3])
                    Log.e("TemplateValues", "start ${templateTag} ${allTempFootClosed[0]} ${allTempFootClosed[1]} ${allTempFootClosed[2]} ${allTempFootClosed[3]}")

                } else if(listIndex == 1) {
                    templateItemsSimple.add(dataVal)
                    templateFooterSimple.add(allTempFootClosed[0])
                    templateFooterSimple1.add(allTempFootClosed[1])
                    templateFooterSimple2.add(allTempFootClosed[2])
                    templateRecyclerSimple.add(allTempFootClosed[3])
                }


                // With bank details on, completion depends on the later footer flag. Otherwise it
                // depends on the earlier one.
                finished = if (isOne(invoice.show_bank_details)) allTempFootClosed[2] else allTempFootClosed[1]
                ctv.checkIfNoItem()


                // Another page is built while items remain, or when all items fit but footers are
                // still pending. For example, with 12 items, a page returning 8 leads to a page
                // from item 8. A return of 12 with finished false adds a footer-only page.
                if(dataVal >= invoice.item!!.size) {
                    if(finished!!) {
                        if(listIndex == 1) {
                            if(finished!!) {
                                readyListener?.onAllTemplatesLoaded()
                            }
                        }
                    } else {
                        addTemplateView(dataVal)
                    }
                } else {
                    addTemplateView(dataVal)
                }
            }
        }
    }

    // Replays the item split and footer states recorded by addTemplateView
    private fun addSimpleTemplateView(number: Int) {
        if(pageCount == 0) {
            pageCount = pageCount!! + 1
        } else if(pageCount == 1) {
            pageCount = pageCount!! + 1
        }

        // Page counting and view creation match addTemplateView. Only the posted block differs.
        var invoice = InvoiceState.buildDraftInvoice()
        val ctx = context
        val act = activity
        if (ctx != null && act != null && width != null && pageCount != null && layoutType != null) {
            val ctv = CustomInvoiceView(
                ctx,
                act,
                width!!,
                pageCount!!,
                invoice,
                number,
                templateTag!!,
                AppUtils.getScreenSizeCategory(act)
            )
            val list = preview?.invoiceViewsByTemplate
            list!![listIndex!!].add(ctv)

            rootView?.findViewById<LinearLayout>(com.garrorex.invoicemaker.R.id.templatesLayout)?.addView(ctv)
            ctv.post {
                // Stops when onStop has cleared the fragment's state after the view was posted.
                if (preview == null) return@post

                ctv.resizeInvoiceLayoutHeight1()
                ctv.assignInvoiceData()
                var dataVal = 0

                // Tags 24, 21 and 16 replay the records of list index 0. All other tags replay the
                // Simple records.
                if(templateTag == 24 || templateTag == 21 || templateTag == 16) {
                    val number = countABC
                    if(number != null) {
                        // If the record at this position does not exist yet, the page gets no item
                        // split or footer state and dataVal stays 0.
                        if (number < templateItems.size && number < templateFooter.size && number < templateRecycler.size) {
                            ctv.setDataNew(templateItems[number])
                            dataVal = templateItems[number]
                            ctv.setFooterVisibilityNew(
                                templateFooter[number],
                                templateFooter1[number],
                                templateFooter2[number],
                                templateRecycler[number]
                            )
                            finished = if (isOne(invoice.show_bank_details)) templateFooter2[number] else templateFooter1[number]
                            if(templateTag == 21) {
                                Log.e("TemplateValues", "${templateTag} ${templateFooter[number]} ${templateFooter1[number]} ${templateFooter2[number]} ${templateRecycler[number]}")
                            }
                            // Moves to the next recorded page only after a record has been
                            // applied.
                            countABC = countABC!! + 1
                        }
                    }
                } else {
                    val number = countABC
                    if(number != null) {
                        if (number < templateItemsSimple.size && number < templateFooterSimple.size && number < templateRecyclerSimple.size) {
                            ctv.setDataNew(templateItemsSimple[number])
                            dataVal = templateItemsSimple[number]
                            ctv.setFooterVisibilityNew(
                                templateFooterSimple[number],
                                templateFooterSimple1[number],
                                templateFooterSimple2[number],
                                templateRecyclerSimple[number]
                            )
                            finished =
                                if (isOne(invoice.show_bank_details)) templateFooterSimple2[number] else templateFooterSimple1[number]
                            if(templateTag == 20) {
                                Log.e(
                                    "TemplateValues",
                                    "${templateTag} ${templateFooterSimple[number]} ${templateFooterSimple1[number]} ${templateFooterSimple2[number]} ${templateRecyclerSimple[number]}"
                                )
                            }
                            countABC = countABC!! + 1
                        }
                    }
                }


                // Item images are applied only on replayed pages, and only when the host has any.
                preview?.let {
                    val getImageUris = it.imageUris
                    if(getImageUris.isNotEmpty()) {
                        ctv.itemImageAssignment(getImageUris)
                    }
                }
                ctv.checkIfNoItem()

                // Continues the same way as the measuring chain, using the recorded item index and
                // finished flag.
                if(dataVal >= invoice.item!!.size) {
                    if(finished!!) {
                        val selected_position = preview?.selectedPosition
                        if(listIndex != null && preview != null && finished != null && context != null && selected_position != null) {
                            // Only certain fragments hide the host loader: the one at
                            // selectedPosition + 3, the last template index, or index 4. For
                            // example, selectedPosition 1 matches listIndex 4.
                            if(listIndex == selected_position + 3 || listIndex == resources.getInteger(R.integer.number_of_templates) - 1 || listIndex == 4) {
                                if(finished!!) {
                                    preview?.hideLoader()
                                }
                            }
                            if(listIndex == 4) {
                                if(finished!! && !InvoiceState.readOnly) {
                                    preview?.hideLoader()
                                }
                            }
                        }
                    } else {
                        addSimpleTemplateView(dataVal)
                    }
                } else {
                    addSimpleTemplateView(dataVal)
                }
            }
        }
    }

    /**
     * Reads the arguments, styles the header, wires the default button, sets widths, then starts
     * the chain of pages at item 0.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(R.layout.fragment_templates, container, false)
        Paper.init(context)

        // Needs the bundle from newInstance. A missing key makes the cast to Int throw.
        layoutType = arguments!!.getSerializable("LAYOUT") as Int
        width  = arguments!!.getSerializable("H") as Int
        templateTag = arguments!!.getSerializable("TEMPLATE_TAG") as Int
        // The host activity must be a Preview, or the cast throws.
        preview = activity as Preview

        listIndex = resources.getInteger(R.integer.number_of_templates)-layoutType!!

        // The image hint text and icon colour are set only for these three tags.
        if(templateTag == 24 || templateTag == 21 || templateTag == 16) {
            rootView?.findViewById<TextView>(com.garrorex.invoicemaker.R.id.templatesImageText1)?.text =
                getString(R.string.str_tap_this_icon) + " "
            rootView?.findViewById<TextView>(com.garrorex.invoicemaker.R.id.templatesImageText2)?.text =
                " " + getString(R.string.str_to_add_item_image)
            if (templateTag == 24) {
                rootView?.findViewById<RelativeLayout>(com.garrorex.invoicemaker.R.id.templatesImageIcon)?.let { v -> v.setBackgroundColor(
                    ContextCompat.getColor(context!!, R.color.red_twenty4)
                ) }
            }
            if (templateTag == 21) {
                rootView?.findViewById<RelativeLayout>(com.garrorex.invoicemaker.R.id.templatesImageIcon)?.let { v -> v.setBackgroundColor(
                    ContextCompat.getColor(context!!, R.color.brown_twentyone)
                ) }
            }
            if (templateTag == 16) {
                rootView?.findViewById<RelativeLayout>(com.garrorex.invoicemaker.R.id.templatesImageIcon)?.let { v -> v.setBackgroundColor(
                    ContextCompat.getColor(context!!, R.color.color_blue_sixteen)
                ) }
            }
        }
        defaultButtonUpdater()

        // A tap writes this template as the default only if it is not already saved. It changes
        // only this fragment's label.
        rootView?.findViewById<TextView>(com.garrorex.invoicemaker.R.id.templatesDefaultButton)?.setOnClickListener {

            val saved = Paper.book().read(AppUtils.defaultTemplateKey, resources.getInteger(R.integer.number_of_templates))
            if (templateTag != saved && templateTag != null) {
                Paper.book().write(AppUtils.defaultTemplateKey, templateTag!!)
                rootView?.findViewById<TextView>(com.garrorex.invoicemaker.R.id.templatesDefaultButton)?.setText(R.string.str_default_simple)
            }
        }

        // All three containers take the same width that each page view receives.
        rootView?.findViewById<ZoomLayout>(com.garrorex.invoicemaker.R.id.templatesZoomLayout)?.layoutParams?.width = width!!
        rootView?.findViewById<ScrollView>(com.garrorex.invoicemaker.R.id.templatesScrollView)?.layoutParams?.width = width!!
        rootView?.findViewById<LinearLayout>(com.garrorex.invoicemaker.R.id.templatesLayout)?.layoutParams?.width = width!!

        // The measuring fragments must use addTemplateView so the Simple and first list sets get
        // filled. Every other index replays them.
        if(listIndex == 0) {
            addTemplateView(0)
        } else if(listIndex == 1) {
            addTemplateView(0)
        } else {
            addSimpleTemplateView(0)
        }

        return rootView
    }

    /**
     * Shared by all instances, so one fragment's records are read by the others until clear2 runs.
     */
    companion object {

        var readyListener: TemplatesReadyListener? = null

        /**
         * The lists are index-aligned: entry i of each describes page i of the list index 0
         * fragment. The Simple lists do the same for list index 1.
         */
        val templateItems = ArrayList<Int>()
        val templateFooter = ArrayList<Boolean>()
        val templateFooter1 = ArrayList<Boolean>()
        val templateFooter2 = ArrayList<Boolean>()
        val templateRecycler = ArrayList<Boolean>()

        val templateItemsSimple = ArrayList<Int>()
        val templateFooterSimple = ArrayList<Boolean>()
        val templateFooterSimple1 = ArrayList<Boolean>()
        val templateFooterSimple2 = ArrayList<Boolean>()
        val templateRecyclerSimple = ArrayList<Boolean>()
        /**
         * Empties all ten record lists. It runs from onStop when the host is finishing.
         */
        fun clear2() {
            templateItems.clear()
            templateFooter.clear()
            templateRecycler.clear()

            templateItemsSimple.clear()
            templateFooterSimple.clear()
            templateRecyclerSimple.clear()

            templateFooter1.clear()
            templateFooter2.clear()
            templateFooterSimple1.clear()
            templateFooterSimple2.clear()
        }

        /**
         * The size value is stored under "H" and read back as the fragment's width.
         */
        fun newInstance(size: Int , layoutType: Int, tag: Int): TemplatesFragment {
            val fragment = TemplatesFragment()
            val bundle = Bundle()
            bundle.putSerializable("H", size)
            bundle.putSerializable("LAYOUT", layoutType)
            bundle.putSerializable("TEMPLATE_TAG", tag)
            fragment.arguments = bundle
            return fragment
        }
    }
}
