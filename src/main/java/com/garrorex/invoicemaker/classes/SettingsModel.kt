/*
 * Pairs a description with a tag for one settings entry.
 */
package com.garrorex.invoicemaker.classes

class SettingsModel {
    var description: String = ""
    var tag: String = ""
    constructor(description:String,tag:String)
    {
        this.description = description
        this.tag = tag
    }
}
