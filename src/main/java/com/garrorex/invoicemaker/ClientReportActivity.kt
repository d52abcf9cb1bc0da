/*
 * Shows one client's paid and unpaid totals for a chosen currency, both as figures and as a
 * two-slice pie chart. The launching intent supplies a serialized list of PieChartData, one per
 * currency, and the client's name. A spinner lists a prompt followed by one entry per currency.
 * Each selection calls updateSummary with the position shifted down by one, which either fills the
 * text views and calls drawPieChart or, for the prompt, resets everything to zero. setupPieChart
 * styles the chart once, apart from the data.
 */
package com.garrorex.invoicemaker

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import app.common.AppUtils
import app.common.ServerMessages.formatFixedDecimal
import app.common.ServerMessages.formatOrEmpty
import app.util.asDouble
import app.util.setDisplayText
import app.util.setupBackImage
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.garrorex.invoicemaker.classes.PieChartData
import com.github.mikephil.charting.charts.PieChart
import com.invoice.maker.generator.R
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.MPPointF

class ClientReportActivity : AppCompatActivity() {

    /**
     * Filled from the intent in onCreate; spinner position p maps to index p - 1 of this list.
     */
    private lateinit var pieChartDataArray: ArrayList<PieChartData>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_report)

        AppUtils.logFirebaseEvent(getString(R.string.event_client_report_actv_s_view),
                                        applicationContext)

        findViewById<ImageView>(R.id.clientReportBackImage)
            .setupBackImage()
        findViewById<RelativeLayout>(R.id.clientReportBack).setOnClickListener {
            finish()
        }

        // Chart styling does not depend on the data, so it can run before the extras are read.
        setupPieChart()

        // Must be assigned before setupCurrencySpinner, which iterates it. The extra must be
        // present and hold an ArrayList of PieChartData, otherwise the cast throws.
        pieChartDataArray = intent.getSerializableExtra("PieChartData") as ArrayList<PieChartData>

        val clientName = intent.getSerializableExtra("ClientName") as String

        findViewById<TextView>(R.id.clientReportClientName)
            .text = clientName
        setupCurrencySpinner()
        // With exactly one currency, that currency is preselected at position 1 so its summary
        // appears without user action. Otherwise the prompt at position 0 is selected, which maps
        // to -1 and shows the placeholder.
        if(pieChartDataArray.size == 1){
            findViewById<Spinner>(R.id.clientReportCurrencySpinner).setSelection(1)
        }else{
            findViewById<Spinner>(R.id.clientReportCurrencySpinner).setSelection(0)
        }
    }


    private fun setupPieChart() {
        findViewById<PieChart>(R.id.clientReportPieChart).setUsePercentValues(false)
        findViewById<PieChart>(R.id.clientReportPieChart).description.isEnabled = false
        // The extra offsets add left, top, right and bottom padding around the chart.
        findViewById<PieChart>(R.id.clientReportPieChart).setExtraOffsets(5f, 10f, 5f, 5f)

        findViewById<PieChart>(R.id.clientReportPieChart).setDragDecelerationFrictionCoef(0.95f)

        findViewById<PieChart>(R.id.clientReportPieChart).setDrawHoleEnabled(true)
        findViewById<PieChart>(R.id.clientReportPieChart).setHoleColor(Color.WHITE)

        findViewById<PieChart>(R.id.clientReportPieChart).setTransparentCircleColor(Color.WHITE)
        findViewById<PieChart>(R.id.clientReportPieChart).setTransparentCircleAlpha(110)

        // The hole and the transparent circle share the same radius, leaving no band between them.
        findViewById<PieChart>(R.id.clientReportPieChart).holeRadius = 65f
        findViewById<PieChart>(R.id.clientReportPieChart).transparentCircleRadius = 65f

        findViewById<PieChart>(R.id.clientReportPieChart).setDrawCenterText(true)

        // Slices start from 90 degrees, the chart can be rotated by touch, and tapping a slice
        // highlights it.
        findViewById<PieChart>(R.id.clientReportPieChart).rotationAngle = 90f
        // enable rotation of the chart by touch
        findViewById<PieChart>(R.id.clientReportPieChart).isRotationEnabled = true
        findViewById<PieChart>(R.id.clientReportPieChart).isHighlightPerTapEnabled = true

        // Runs a 1400 ms vertical animation with ease-in-out easing.
        findViewById<PieChart>(R.id.clientReportPieChart).animateY(1400, Easing.EaseInOutQuad)


        // entry label styling
        findViewById<PieChart>(R.id.clientReportPieChart).legend.isEnabled = false
        // With the legend off and entry labels given a text size of 0, the figures are carried by
        // the text views rather than by the chart.
        findViewById<PieChart>(R.id.clientReportPieChart).setEntryLabelColor(Color.WHITE)
        findViewById<PieChart>(R.id.clientReportPieChart).setEntryLabelTextSize(0f)



    }

    private fun setupCurrencySpinner(){
        // Index 0 holds the prompt, so each currency sits one position after its PieChartData
        // index; the labels read as name(code).
        val tempArr = arrayListOf<String>()
        tempArr.add(getString(R.string.str_select_a_currency))
        for(i in pieChartDataArray){
            tempArr.add(i.currency.name + "(" +i.currency.code +")")
        }
        val adapter = ArrayAdapter(this , R.layout.often_menu, tempArr)
        findViewById<Spinner>(R.id.clientReportCurrencySpinner).adapter = adapter
        findViewById<Spinner>(R.id.clientReportCurrencySpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parentView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Shifts the spinner position back to a list index, so the prompt becomes -1 and
                // clears the summary. The chosen entry's label is also copied into the currency
                // text view.
                updateSummary(position - 1)
                findViewById<TextView>(R.id.clientReportCurrency).text = parentView.getItemAtPosition(position).toString()
            }

            override fun onNothingSelected(parentView: AdapterView<*>?){

            }
        }
        // Tapping the surrounding layout opens the spinner's dropdown.
        findViewById<RelativeLayout>(R.id.clientReportCurrencyLayout).setOnClickListener { view ->
            findViewById<Spinner>(R.id.clientReportCurrencySpinner).performClick()
        }

    }
    /**
     * Expects an index into pieChartDataArray, or a negative value for the prompt. Each amount is
     * shown as the currency symbol, a space and the fixed-decimal value. Each share is that value
     * divided by the paid-plus-unpaid total, times 100; for example, paid 25.0 and unpaid 75.0
     * give a total of 100.0 and shares of 25 and 75 percent.
     */
    private fun updateSummary(position: Int) {

        if (position >= 0) {
            findViewById<PieChart>(R.id.clientReportPieChart).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.clientReportPieChartPlaceholder).visibility = View.GONE
            val currentItem = pieChartDataArray[position]
            val totalSales = currentItem.paidValue + currentItem.unpaidValue

            currentItem.paidValue.asDouble()
            findViewById<TextView>(R.id.clientReportPaidValue)
                .setDisplayText(currentItem.currency.symbol + " " + formatFixedDecimal(currentItem.paidValue) )
            findViewById<TextView>(R.id.clientReportPaidPercentage)
                .setDisplayText("(" + formatOrEmpty((currentItem.paidValue / totalSales) * 100) + "%)")
            currentItem.unpaidValue.asDouble()
            findViewById<TextView>(R.id.clientReportUnpaidValue)
                .setDisplayText(currentItem.currency.symbol + " " + formatFixedDecimal(currentItem.unpaidValue) )
            findViewById<TextView>(R.id.clientReportUnpaidPercentage)
                .setDisplayText("(" + formatOrEmpty((currentItem.unpaidValue / totalSales) * 100) + "%)")

            totalSales.asDouble()
            findViewById<TextView>(R.id.clientReportClientTotalSale)
                .setDisplayText(currentItem.currency.symbol + " " + formatFixedDecimal(totalSales) )

            // Paid is passed first and unpaid second, matching the color order in drawPieChart.
            val paidValue = pieChartDataArray[position].paidValue
            paidValue.asDouble()
            val unpaidValue = pieChartDataArray[position].unpaidValue
            unpaidValue.asDouble()
            drawPieChart(
                paidValue.toFloat(),
                unpaidValue.toFloat()
            )
        } else {
            // A negative index hides the chart behind the placeholder and shows zero in every
            // figure.
            findViewById<ImageView>(R.id.clientReportPieChartPlaceholder).visibility = View.VISIBLE
            findViewById<PieChart>(R.id.clientReportPieChart).visibility = View.GONE

            findViewById<TextView>(R.id.clientReportPaidValue).setText("0")
            findViewById<TextView>(R.id.clientReportPaidPercentage).setText("(0%)")
            findViewById<TextView>(R.id.clientReportUnpaidValue).setText("0")
            findViewById<TextView>(R.id.clientReportUnpaidPercentage).setText("(0%)")
            findViewById<TextView>(R.id.clientReportClientTotalSale).setText("0")


            // Redrawing with zero values replaces the previous currency's data on the hidden
            // chart.
            drawPieChart(0f, 0f)
        }
    }

    /**
     * Builds exactly two entries, paid then unpaid, colored yellow and purple in that order. The
     * value text is given a size of 0, and highlightValues(null) clears any slice highlighted
     * under the previous selection before invalidate redraws the chart.
     */
    private fun drawPieChart(paidValue: Float, unPaidValue: Float) {

        val entries = ArrayList<PieEntry>()
        entries.add(PieEntry(paidValue, "$ "+formatOrEmpty(paidValue.toDouble())))
        entries.add(PieEntry(unPaidValue, "$ "+formatOrEmpty(unPaidValue.toDouble())))
        val dataSet: PieDataSet = PieDataSet(entries, "")
        dataSet.setDrawIcons(true)
        dataSet.sliceSpace = 0f
        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 5f
        val colors = java.util.ArrayList<Int>()
        colors.add(ResourcesCompat.getColor(resources , R.color.yellow , null ))
        colors.add(ResourcesCompat.getColor(resources , R.color.purple , null))
        dataSet.colors = colors
        val data: PieData = PieData(dataSet)
        data.setValueFormatter(PercentFormatter(findViewById<PieChart>(R.id.clientReportPieChart)))
        data.setValueTextSize(0f)
        data.setValueTextColor(Color.WHITE)
        findViewById<PieChart>(R.id.clientReportPieChart).data = data
        findViewById<PieChart>(R.id.clientReportPieChart).highlightValues(null)
        findViewById<PieChart>(R.id.clientReportPieChart).invalidate()
    }
}
