/*
 * Shows a subscription picker dialog with four plans: weekly, monthly, three-month and yearly.
 * They sit at indices 0 to 3 of three parallel lists. onCreate inflates the layout, wires the plan
 * tiles, close and done to onClick, and preselects monthly by simulating a click. assignData,
 * which needs the views from onCreate, then fills in prices, per-month equivalents, savings
 * against the weekly price and trial texts. Tapping a tile stores its index in selectedUI and
 * restyles all four tiles through changeUI, and done hands the chosen plan's values to the static
 * updateUpgradeUiInterface listener.
 */
package com.garrorex.invoicemaker.customDialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.common.ServerMessages
import com.invoice.maker.generator.R

/**
 * The activity c is passed to Dialog as its context, so context and getString below resolve
 * through it.
 */
class UpgradeToProDialog(
    var c: Activity,
) : Dialog(c), View.OnClickListener {
    var d: Dialog? = null
    /**
     * Loaded in onCreate and null before then; passed to changeUI only for the tile being
     * selected, so only that tile's trial text animates.
     */
    var scaleAnimationG: Animation?=null
    /**
     * Parallel to currencyListG and trialPeriodListG, with index 0 weekly, 1 monthly, 2
     * three-month and 3 yearly, the same indices selectedUI takes in onClick.
     */
    var priceListG= ArrayList<Double>()
    var currencyListG= ArrayList<String>()
    var trialPeriodListG= ArrayList<String>()
    /**
     * Index into the three lists of the plan currently highlighted; starts at 1 (monthly),
     * matching the tile onCreate clicks on open.
     */
    private var selectedUI=1

    companion object{
        @JvmStatic
        var updateUpgradeUiInterface: UpdateUpgradeScreenUI?= null
    }

    /**
     * Each list needs at least four entries, or the index reads below throw
     * IndexOutOfBoundsException; the views must already exist, so call this after onCreate has set
     * the layout.
     */
    fun assignData(
        priceList: ArrayList<Double>,
        currencyList: ArrayList<String>,
        trialPeriodList: ArrayList<String>
    ) {
        // addAll appends, so a second call leaves the first call's values at indices 0 to 3 and
        // those are the ones shown and returned.
        priceListG.addAll(priceList);
        currencyListG.addAll(currencyList);
        trialPeriodListG.addAll(trialPeriodList);
        // A negative weekly price skips every price, per-month and saving text, while the trial
        // texts below are still filled.
        if(priceListG[0]>=0){
            // Each bottom text scales its plan to a monthly figure: weekly times 4, monthly
            // divided by 1, three-month divided by 3, yearly divided by 12; weekly 2.0 gives 8.0
            // per month.
            findViewById<TextView>(R.id.upgradeDialogWeeklybottomText).text="${currencyListG[0]+ ServerMessages.formatDecimal(priceListG[0]*4)} ${context.getString(R.string.str_per_month_small)}"
            findViewById<TextView>(R.id.upgradeDialogYearlybottomText).text="${currencyListG[3]+ ServerMessages.formatDecimal(priceListG[3]/12)} ${context.getString(R.string.str_per_month_small)}"

            findViewById<TextView>(R.id.upgradeDialog3MonthbottomText).text="${currencyListG[2]+ ServerMessages.formatDecimal(priceListG[2]/3)} ${context.getString(R.string.str_per_month_small)}"
            findViewById<TextView>(R.id.upgradeDialogMonthlybottomText).text="${currencyListG[1]+ ServerMessages.formatDecimal(priceListG[1]/1)} ${context.getString(R.string.str_per_month_small)}"

            // Unlike the bottom texts, the tile price is the raw Double joined with a space, so
            // 2.0 prints as "2.0" rather than through formatDecimal.
            findViewById<TextView>(R.id.upgradeDialogWeeklyPrice).text=currencyListG[0]+" "+priceListG[0]


            if(priceListG[1]>=0){
                findViewById<TextView>(R.id.upgradeDialogMonthlyPrice).text=currencyListG[1]+" "+priceListG[1]

                // Saving compares the monthly price with four weekly prices: weekly 2.0 and
                // monthly 6.0 give 100 − (6/8)·100 = 25.0.
                val savePer=(100-((priceListG[1]/(priceListG[0]*4))*100))
                // Multiplying by 100, truncating with toInt and dividing by 100.0 cuts to two
                // decimals without rounding (12.345 becomes 12.34); a negative result, meaning the
                // plan costs more than the weekly equivalent, shows as 0.0.
                val savePerr=((savePer*100).toInt() / 100.0).let {
                    if(it<0) 0.0
                    else it
                }
                findViewById<TextView>(R.id.upgradeDialogMonthlySaveMoneyPercentage).text=""+"${savePerr.toString()} %"

            }
            if(priceListG[2]>=0){
                findViewById<TextView>(R.id.upgradeDialog3MonthPrice).text=currencyListG[2]+" "+priceListG[2]

                // Compared against twelve weekly prices: weekly 2.0 and three-month 18.0 give 100
                // − (18/24)·100 = 25.0.
                val savePer=(100-((priceListG[2]/(priceListG[0]*12))*100))
                val savePerr=((savePer*100).toInt() / 100.0).let {
                    if(it<0) 0.0
                    else it
                }
                findViewById<TextView>(R.id.upgradeDialog3MonthSaveMoneyPercentage).text=""+"${savePerr.toString()} %"

            }
            if(priceListG[3]>=0){
                findViewById<TextView>(R.id.upgradeDialogYearlyPrice).text=currencyListG[3]+" "+priceListG[3]

                // Compared against 48 weekly prices: weekly 2.0 and yearly 48.0 give 100 −
                // (48/96)·100 = 50.0.
                val savePer=(100-((priceListG[3]/(priceListG[0]*48))*100))
                val savePerr=((savePer*100).toInt() / 100.0).let {
                    if(it<0) 0.0
                    else it
                }
                findViewById<TextView>(R.id.upgradeDialogYearlySaveMoneyPercentage).text=""+"${savePerr.toString()} %"

            }
        }

        // Trial texts are set even when prices were skipped; an empty period string leaves the
        // label blank.
        findViewById<TextView>(R.id.upgradeDialogWeeklyTrial).text=getSubscriptionTextForDialog(trialPeriodListG[0])
        findViewById<TextView>(R.id.upgradeDialogMonthlyTrial).text=getSubscriptionTextForDialog(trialPeriodListG[1])
        findViewById<TextView>(R.id.upgradeDialog3MonthTrial).text=getSubscriptionTextForDialog(trialPeriodListG[2])
        findViewById<TextView>(R.id.upgradeDialogYearlyTrial).text=getSubscriptionTextForDialog(trialPeriodListG[3])

    }
    /**
     * layoutType selects the tile (1 weekly, 2 monthly, 3 three-month, 4 yearly) and any other
     * value changes nothing. background and saveMoneyTagBG are drawable resource ids, the three
     * colour arguments are colour resource ids resolved through ContextCompat, and a null
     * animation restyles without animating.
     */
    fun changeUI(background:Int,textColor:Int,bottomTextColor:Int,saveMoneyTagBG:Int,CommanColor:Int,layoutType:Int,animation:Animation?){
       // The weekly tile has no savings percentage view to colour, so this branch touches one view
       // fewer than the others.
       if(layoutType==1){
            findViewById<RelativeLayout>(R.id.upgradeDialogWeeklySubLayout).setBackgroundResource(background)
            findViewById<TextView>(R.id.upgradeDialogWeeklyPlanText).setTextColor(ContextCompat.getColor(context,textColor))
            findViewById<TextView>(R.id.upgradeDialogWeeklybottomText).setTextColor(ContextCompat.getColor(context,bottomTextColor))
            findViewById<TextView>(R.id.upgradeDialogWeeklyPrice).setTextColor(ContextCompat.getColor(context,textColor))
            findViewById<RelativeLayout>(R.id.upgradeDialogWeeklySaveMoneyTag).setBackgroundResource(saveMoneyTagBG)
            findViewById<TextView>(R.id.upgradeDialogWeeklySaveMoneyText).setTextColor(ContextCompat.getColor(context,CommanColor))
            findViewById<TextView>(R.id.upgradeDialogWeeklyTrial).setTextColor(ContextCompat.getColor(context,CommanColor))
           animation?.let { findViewById<TextView>(R.id.upgradeDialogWeeklyTrial).startAnimation(it) }
        }
        else if(layoutType==2){
            findViewById<RelativeLayout>(R.id.upgradeDialogMonthlySubLayout).setBackgroundResource(background)
            findViewById<TextView>(R.id.upgradeDialogMonthlyPlanText).setTextColor(ContextCompat.getColor(context,textColor))
            findViewById<TextView>(R.id.upgradeDialogMonthlybottomText).setTextColor(ContextCompat.getColor(context,bottomTextColor))
            findViewById<TextView>(R.id.upgradeDialogMonthlyPrice).setTextColor(ContextCompat.getColor(context,textColor))
            findViewById<RelativeLayout>(R.id.upgradeDialogMonthlySaveMoneyTag).setBackgroundResource(saveMoneyTagBG)
            findViewById<TextView>(R.id.upgradeDialogMonthlySaveMoneyText).setTextColor(ContextCompat.getColor(context,CommanColor))
            findViewById<TextView>(R.id.upgradeDialogMonthlySaveMoneyPercentage).setTextColor(ContextCompat.getColor(context,CommanColor))
            findViewById<TextView>(R.id.upgradeDialogMonthlyTrial).setTextColor(ContextCompat.getColor(context,CommanColor))
            animation?.let { findViewById<TextView>(R.id.upgradeDialogMonthlyTrial).startAnimation(it)  }
        }
       else if(layoutType==3){
            findViewById<RelativeLayout>(R.id.upgradeDialog3MonthSubLayout).setBackgroundResource(background)
            findViewById<TextView>(R.id.upgradeDialog3MonthPlanText).setTextColor(ContextCompat.getColor(context,textColor))
            findViewById<TextView>(R.id.upgradeDialog3MonthbottomText).setTextColor(ContextCompat.getColor(context,bottomTextColor))
            findViewById<TextView>(R.id.upgradeDialog3MonthPrice).setTextColor(ContextCompat.getColor(context,textColor))
            findViewById<RelativeLayout>(R.id.upgradeDialog3MonthSaveMoneyTag).setBackgroundResource(saveMoneyTagBG)
            findViewById<TextView>(R.id.upgradeDialog3MonthSaveMoneyText).setTextColor(ContextCompat.getColor(context,CommanColor))
            findViewById<TextView>(R.id.upgradeDialog3MonthSaveMoneyPercentage).setTextColor(ContextCompat.getColor(context,CommanColor))
            findViewById<TextView>(R.id.upgradeDialog3MonthTrial).setTextColor(ContextCompat.getColor(context,CommanColor))
            animation?.let { findViewById<TextView>(R.id.upgradeDialog3MonthTrial).startAnimation(it)  }
        }
       else if(layoutType==4){
            findViewById<RelativeLayout>(R.id.upgradeDialogYearlySubLayout).setBackgroundResource(background)
            findViewById<TextView>(R.id.upgradeDialogYearlyPlanText).setTextColor(ContextCompat.getColor(context,textColor))
            findViewById<TextView>(R.id.upgradeDialogYearlybottomText).setTextColor(ContextCompat.getColor(context,bottomTextColor))
            findViewById<TextView>(R.id.upgradeDialogYearlyPrice).setTextColor(ContextCompat.getColor(context,textColor))
            findViewById<RelativeLayout>(R.id.upgradeDialogYearlySaveMoneyTag).setBackgroundResource(saveMoneyTagBG)
            findViewById<TextView>(R.id.upgradeDialogYearlySaveMoneyText).setTextColor(ContextCompat.getColor(context,CommanColor))
            findViewById<TextView>(R.id.upgradeDialogYearlySaveMoneyPercentage).setTextColor(ContextCompat.getColor(context,CommanColor))
            findViewById<TextView>(R.id.upgradeDialogYearlyTrial).setTextColor(ContextCompat.getColor(context,CommanColor))
            animation?.let { findViewById<TextView>(R.id.upgradeDialogYearlyTrial).startAnimation(it)  }
        }
    }
    /**
     * Turns a period string shaped like P1W or P3M into a plan label. Empty input gives the
     * upgrade-now text, and a period naming more than one unit gives "---".
     */
    fun getSubscriptionText(trialDetails: String):String{

        if(trialDetails=="") return context.getString(R.string.str_upgrade_now)

        // Keeps only digits and dots, so "P3M" becomes "3"; a value of exactly "1" picks the
        // singular label, and anything else is prefixed to the plural one ("3 " plus the
        // month-plan string).
        val numbersonly:String=trialDetails.replace("[^0-9.]".toRegex(),"")
        Log.e("trialDetails",trialDetails)
        // Counts how many of the unit letters D, W, M and Y appear; "P1M2W" counts 2.
        val plans:Int=(if (trialDetails.contains("D")) 1 else 0) +
        (if (trialDetails.contains("W")) 1 else 0) +
        (if (trialDetails.contains("M")) 1 else 0) +
                (if (trialDetails.contains("Y")) 1 else 0)
        return if (plans > 1) {
            "---"
        } else {
            // Only W, M and Y are matched here, so a single-unit day period such as "P7D" falls
            // through to "---".
            if (trialDetails.contains("W")) {
                if (numbersonly=="1"){
                    context.getString(R.string.str_weekly_plan)
                }
                else {
                    numbersonly + " " + context.getString(R.string.str_week_plan)
                }
            } else if (trialDetails.contains("M")) {
                if (numbersonly=="1"){
                    context.getString(R.string.str_monthly_plan)
                }
               else {
                    numbersonly + " " + context.getString(R.string.str_month_plan)
                }
            } else if (trialDetails.contains("Y")) {
                if (numbersonly=="1"){
                    context.getString(R.string.str_yearly_plan)
                }
                else {
                    numbersonly + " " + context.getString(R.string.str_year_plan)
                }
            } else if (trialDetails.contains("W")) {
                if (numbersonly=="1"){
                    context.getString(R.string.str_week)
                }
                else {
                    numbersonly + " " + context.getString(R.string.str_weeks_norma)
                }
            }
            else {
                "---"
            }
        }

    }
    /**
     * Builds the trial line from the with-string, the count, the unit and the free-trial string,
     * joined by spaces; an empty period returns an empty string so the label shows nothing.
     */
    fun getSubscriptionTextForDialog(trialDetails: String):String{

        if(trialDetails=="") return ""

        var numbersonly:String=trialDetails.replace("[^0-9.]".toRegex(),"")
        Log.e("trialDetails",trialDetails)
        val plans:Int=(if (trialDetails.contains("D")) 1 else 0) +
                (if (trialDetails.contains("W")) 1 else 0) +
                (if (trialDetails.contains("M")) 1 else 0) +
                (if (trialDetails.contains("Y")) 1 else 0)
        // "---" appears only as the unit word when the single-unit branch finds none of D, M, Y or
        // W.
        val unitText = if (plans > 1) {
            // Periods with several units are summed up as a number of days
            val active=trialDetails.split("P")[1]
            var daysTotal=0
            var activeLeft=active
            // Units are taken in the order Y, M, W, D, the order they appear in the period. Each
            // split consumes the leading number and keeps the remainder, which is why the order
            // matters. For "1M2W": M adds 1·30, leaving "2W", then W adds 2·7, giving 44.
            if(activeLeft.contains("Y")){
                val list=activeLeft.split("Y")
                daysTotal+=list[0].toInt()*365
                activeLeft=list[1]
            }
            if(activeLeft.contains("M")){
                val list=activeLeft.split("M")
                // Months count as 30 days and years as 365, so the total is an approximation
                // rather than a calendar span.
                daysTotal+=list[0].toInt()*30
                activeLeft=list[1]
            }
            if(activeLeft.contains("W")){
                val list=activeLeft.split("W")
                daysTotal+=list[0].toInt()*7
                activeLeft=list[1]
            }
            if(activeLeft.contains("D")){
                val list=activeLeft.split("D")
                daysTotal+=list[0].toInt()
            }
            // The day total replaces the stripped digits, so the final line reads the summed days
            // (44 in the example) with the plural day unit.
            numbersonly=daysTotal.toString()
            if(numbersonly=="1")
                context.getString(R.string.str_day)
            else
                context.getString(R.string.str_days)



        } else {
            // With one unit, the digits stripped earlier are the count: "P7D" gives "7" and the
            // plural day string.
            if (trialDetails.contains("D")) {
                if (numbersonly=="1"){
                    context.getString(R.string.str_day)
                }else {
                    context.getString(R.string.str_days)
                }
            } else if (trialDetails.contains("M")) {
                if (numbersonly=="1"){
                    context.getString(R.string.str_month)
                }
               else {
                    context.getString(R.string.str_months)
                }
            } else if (trialDetails.contains("Y")) {
                if (numbersonly=="1"){
                    context.getString(R.string.str_year)
                }
                else {
                    context.getString(R.string.str_years)
                }
            } else if (trialDetails.contains("W")) {
                if (numbersonly=="1"){
                    context.getString(R.string.str_week)
                }
                else {
                   context.getString(R.string.str_weeks_norma)
                }
            }
            else {
                "---"
            }
        }
        return context.getString(R.string.str_with_small) + " " + numbersonly + " " + unitText + " " + context.getString(R.string.str_free_trial)

    } override fun onClick(v: View) {
        // Each tile case sets selectedUI to that plan's list index, highlights the tile with the
        // selected style and scale animation, and resets the other three to the plain style with
        // no animation. Tapping an already selected tile repeats this and replays the animation.
        when (v.id) {
            R.id.upgradeDialogClose -> {
                dismiss()
            }
            R.id.upgradeDialog3MonthLayout -> {
                selectedUI=2
                changeUI(
                    R.drawable.border_upgrade_shape_selected,
                    R.color.white,
                    R.color.white,
                    R.drawable.svg_save_mony_background_selected,
                    R.color.white,
                    3,
                    scaleAnimationG
                )

                changeUI(R.drawable.border_upgrade_shape, R.color.black,R.color.light_grey_text,R.drawable.svg_save_money_background,
                    R.color.purple,2,null)
                changeUI(R.drawable.border_upgrade_shape, R.color.black,R.color.light_grey_text,R.drawable.svg_save_money_background,
                    R.color.purple,1,null)
                changeUI(R.drawable.border_upgrade_shape, R.color.black,R.color.light_grey_text,R.drawable.svg_save_money_background,
                    R.color.purple,4,null)

            }
            R.id.upgradeDialogYearlyLayout -> {
                selectedUI=3
                changeUI(R.drawable.border_upgrade_shape_selected, R.color.white,R.color.white,R.drawable.svg_save_mony_background_selected,
                    R.color.white,4,scaleAnimationG)

                changeUI(R.drawable.border_upgrade_shape, R.color.black,R.color.light_grey_text,R.drawable.svg_save_money_background,
                    R.color.purple,2,null)
                changeUI(R.drawable.border_upgrade_shape, R.color.black,R.color.light_grey_text,R.drawable.svg_save_money_background,
                    R.color.purple,3,null)
                changeUI(R.drawable.border_upgrade_shape, R.color.black,R.color.light_grey_text,R.drawable.svg_save_money_background,
                    R.color.purple,1,null)

            }
            R.id.upgradeDialogMonthlyLayout -> {
                selectedUI=1
                changeUI(R.drawable.border_upgrade_shape_selected, R.color.white,R.color.white,R.drawable.svg_save_mony_background_selected,
                    R.color.white,2,scaleAnimationG)

                changeUI(R.drawable.border_upgrade_shape, R.color.black,R.color.light_grey_text,R.drawable.svg_save_money_background,
                    R.color.purple,1,null)
                changeUI(R.drawable.border_upgrade_shape, R.color.black,R.color.light_grey_text,R.drawable.svg_save_money_background,
                    R.color.purple,3,null)
                changeUI(R.drawable.border_upgrade_shape, R.color.black,R.color.light_grey_text,R.drawable.svg_save_money_background,
                    R.color.purple,4,null)

            }
            R.id.upgradeDialogWeeklyLayout -> {
                selectedUI=0
                changeUI(R.drawable.border_upgrade_shape_selected, R.color.white,R.color.white,R.drawable.svg_save_mony_background_selected,
                    R.color.white,1,scaleAnimationG)

                changeUI(R.drawable.border_upgrade_shape, R.color.black,R.color.light_grey_text,R.drawable.svg_save_money_background,
                    R.color.purple,2,null)
                changeUI(R.drawable.border_upgrade_shape, R.color.black,R.color.light_grey_text,R.drawable.svg_save_money_background,
                    R.color.purple,3,null)
                changeUI(R.drawable.border_upgrade_shape, R.color.black,R.color.light_grey_text,R.drawable.svg_save_money_background,
                    R.color.purple,4,null)

            }
            // With no listener set, done does nothing and the dialog stays open.
            R.id.upgradeDialogDone -> {
                if(updateUpgradeUiInterface!=null){
                    // The size check keeps the indexed reads in range when assignData never ran.
                    // The dialog still dismisses without a callback in that case.
                    if(priceListG.size>3){
                        updateUpgradeUiInterface?.updateDataOngradeScreen(priceListG[selectedUI], currencyListG[selectedUI],trialPeriodListG[selectedUI],selectedUI)
                    }
                    dismiss()
                }
            }
            else -> {
            }
        }
    }
    /**
     * requestWindowFeature has to run before setContentView, since Android refuses window features
     * once content is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.upgrade_dialog_layout)
        // The animation is loaded before the performClick below so that the initial monthly
        // selection animates too.
        scaleAnimationG = AnimationUtils.loadAnimation(context, R.anim.scale)
        findViewById<RelativeLayout>(R.id.upgradeDialogClose).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.upgradeDialogWeeklyLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.upgradeDialogMonthlyLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.upgradeDialog3MonthLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.upgradeDialogYearlyLayout).setOnClickListener(this)
        findViewById<Button>(R.id.upgradeDialogDone).setOnClickListener(this)
        // Clicking monthly runs onClick, which sets selectedUI to 1 and styles all four tiles
        // before assignData fills them.
        findViewById<RelativeLayout>(R.id.upgradeDialogMonthlyLayout).performClick()

    }

    /**
     * Receives the chosen plan's price, currency symbol, trial period string and its index 0 to 3
     * when done is tapped.
     */
    interface UpdateUpgradeScreenUI{
        fun updateDataOngradeScreen(
            price: Double,
            currency: String,
            trialPeriodG: String,
            selectedPlan: Int
        )
    }
}
