/*
 * Describes a currency by name, ISO 4217 alphabetic code, display symbol and numeric code, with US
 * Dollar as the default. An instance can be copied from another currency, read from a JSON object,
 * or read from a map; the JSON and map forms use the keys Currency, AlphabeticCode and
 * NumericCode. Those two forms look up the symbol through java.util.Currency, but only the JSON
 * form strips letters from it. The class is open, so subclasses inherit clear and initialize.
 */
package com.garrorex.invoicemaker.classes

import java.io.Serializable
import java.util.Currency
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

open class ClassCurrency(
    var name: String = "US Dollar",
    var code: String = "USD",
    var symbol: String = "$",
    var numericCode: String = "840"
): Serializable {

    constructor(currencyObj: ClassCurrency): this(){
        name = currencyObj.name
        code = currencyObj.code
        symbol = currencyObj.symbol
        numericCode = currencyObj.numericCode
    }

    @Throws(JSONException::class)
    constructor(jsonObj: JSONObject): this(){
        // The map is only a staging step; each value is read straight back out with toString.
        val hash = HashMap<String, Any>()
        hash["Currency"] = jsonObj.getString("Currency")
        hash["AlphabeticCode"] = jsonObj.getString("AlphabeticCode")
        hash["NumericCode"] = jsonObj.getString("NumericCode")
        name = hash["Currency"].toString()
        code = hash["AlphabeticCode"].toString()
        numericCode = hash["NumericCode"].toString()
        val currency = Currency.getInstance(code)
        // Currency.symbol depends on the default locale, so the same code can give "$" in one
        // locale and "US$" in another.
        val currSymbol = currency.symbol
        // Keep purely alphabetic symbols, otherwise strip the letters (e.g. "US$" -> "$")
        if(isAlpha(currSymbol)){
            // A symbol made only of letters, such as "CHF", would become empty if stripped, so it
            // is kept whole.
            symbol = currSymbol
        } else {
            symbol = delAlphabets(currSymbol)
        }
    }

    constructor(hash: HashMap<String, Any>): this(){
        // A missing key turns into the string "null" through toString, and getInstance("null")
        // then throws.
        name = hash["Currency"].toString()
        code = hash["AlphabeticCode"].toString()
        numericCode = hash["NumericCode"].toString()
        val currency = Currency.getInstance(code)
        // Unlike the JSON constructor, this uses the symbol exactly as returned, letters included.
        symbol = currency.symbol
    }

    private fun delAlphabets(s: String): String{
        val regex = "[a-zA-Z]+"
        // Removes every run of ASCII letters, e.g. "R$" becomes "$". Non-ASCII letters are kept.
        return s.replace(regex.toRegex(), "")
    }

    private fun isAlpha(s: String): Boolean {
        val regex = "[a-zA-Z]+"
        // matches requires the whole string to be letters, so both "US$" and "" give false.
        return regex.toRegex().matches(s)
    }
    /**
     * Function used to clear out class
     * values, so that it can be used for
     * preparing a new class
     */
    fun clear() {
        name = "US Dollar"
        code = "USD"
        symbol = "$"
        numericCode = "840"
    }
    /** Function to initialize a currency object
     */
    fun initialize(currencyObj: ClassCurrency) {
        name = currencyObj.name
        code = currencyObj.code
        symbol = currencyObj.symbol
        numericCode = currencyObj.numericCode
    }

}
