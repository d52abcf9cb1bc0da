/*
 * Holds the default company, currency and template chosen in the app's settings.
 */
package com.garrorex.invoicemaker.classes

class DefaultSettings: BaseFire {
    var defaultCompany: Int = 0
    var defaultCurrency: String = ""
    /**
     * The template is 1 whenever the constructor is called without it.
     */
    var defaultTemplate: Int = 1

    constructor(defaultCompany:Int,defaultCurrency:String,defaultTemplate:Int = 1)
    {
        this.defaultCompany = defaultCompany
        this.defaultCurrency = defaultCurrency
        this.defaultTemplate = defaultTemplate
    }
}
