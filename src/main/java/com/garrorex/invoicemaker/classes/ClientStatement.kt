/*
 * Groups the balances, payment lines, client, company and currency of one client statement.
 */
package com.garrorex.invoicemaker.classes

import java.io.Serializable

class ClientStatement : Serializable
{
    var previousBalance = 0.0
    var credits = 0.0
    var totalDueBalance = 0.0
    var statementPayments: ArrayList<StatementPayment>
    // client, company and currency are lateinit, so reading any of them before it is assigned
    // throws.
    lateinit var client: ClassClient
    lateinit var company: ClassCompany
    lateinit var currency: ClassCurrency

    init
    {
        statementPayments = ArrayList()
    }
}
