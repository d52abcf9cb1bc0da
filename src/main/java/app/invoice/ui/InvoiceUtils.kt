/*
 * Splits the amount into groups of three digits from the right. Each group is worded by
 * belowThousand and followed by the scale word for its position. Groups that are zero are skipped.
 */
package app.invoice.ui

import android.content.Context

/**
 * Spells receipt amounts in words (English), as printed on payment receipts: 1250 gives
 * "One Thousand Two Hundred Fifty Only".
 */
object InvoiceUtils {

    private var units: Array<String> = emptyArray()
    private var tens: Array<String> = emptyArray()
    private var scales: Array<String> = emptyArray()

    /** Loads the number words; amountInWords loads them itself when this was not called. */
    fun setup(context: Context) {
        // Once loaded, the arrays are kept, so later calls return at once.
        if (units.isNotEmpty()) return
        units = arrayOf("Zero", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten",
            "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen")
        tens = arrayOf("", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety")
        scales = arrayOf("", "Thousand", "Million", "Billion", "Trillion", "Quadrillion", "Quintillion")
    }

    /** Words for 0..999. */
    private fun belowThousand(n: Int): String {
        val parts = ArrayList<String>()
        if (n >= 100) parts.add(units[n / 100] + " Hundred")
        val rest = n % 100
        // Below 20, each number has its own word; 45 becomes tens[4] plus units[5], "Forty Five".
        if (rest in 1..19) parts.add(units[rest])
        else if (rest >= 20) parts.add(if (rest % 10 == 0) tens[rest / 10] else tens[rest / 10] + " " + units[rest % 10])
        return parts.joinToString(" ")
    }

    fun amountInWords(context: Context, amount: Long): String {
        setup(context)
        // Zero produces no groups, so it is handled before the loop.
        if (amount == 0L) return units[0] + " Only"
        val negative = amount < 0
        var rest = Math.abs(amount)
        val groups = ArrayList<Int>()
        // 1250 gives groups [250, 1]; read in reverse, these become "One Thousand" and then "Two
        // Hundred Fifty".
        while (rest > 0) {
            groups.add((rest % 1000).toInt())
            rest /= 1000
        }
        val words = ArrayList<String>()
        for (i in groups.indices.reversed()) {
            // 1000005 gives groups [5, 0, 1]; the zero group is skipped, giving "One Million
            // Five".
            if (groups[i] == 0) continue
            // The largest Long has seven groups, which scales covers up to Quintillion.
            words.add(belowThousand(groups[i]) + if (scales[i].isNotEmpty()) " " + scales[i] else "")
        }
        return (if (negative) "Minus " else "") + words.joinToString(" ") + " Only"
    }
}
