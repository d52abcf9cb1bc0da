/*
 * Holds the paid and unpaid totals, and their currency, for one pie chart.
 */
package com.garrorex.invoicemaker.classes

import java.io.Serializable

class PieChartData : Serializable {
    var currency = ClassCurrency()
    var paidValue = 0.0
    var unpaidValue = 0.0

    constructor(
        paidValue: Double,
        unpaidValue: Double,
        currencyObj: ClassCurrency
    ) {
        this.paidValue = paidValue
        this.unpaidValue = unpaidValue
        // Fills this object's own currency instance through initialize instead of storing the
        // passed object.
        currency.initialize(currencyObj)
    }

    constructor() {

    }
}
