/*
 * Holds one term entry: an id, a date, a title, a description and a company id. It can be
 * serialized and built from a RetroTermData record. clear resets the entry in place and initialize
 * overwrites it from another term, while the copy constructor makes a new object with the same
 * field values.
 */
package com.garrorex.invoicemaker.classes

import com.garrorex.invoicemaker.retrofitModel.RetroTermData

import java.io.Serializable

class ClassTerm: BaseFire, Serializable
{
    var date: Long? = 0
    var title: String? = ""
    var description: String? = ""
    var companyId = 0

    fun clear()
    {
        id = 0
        date = 0
        title = ""
        description = ""
        companyId = 0
    }

    fun initialize(value: ClassTerm)
    {
        id = value.id
        date = value.date
        title = value.title
        description = value.description
        companyId = value.companyId
    }

    // Only id, title and description come from the record, so date and companyId keep their
    // default of 0.
    constructor(obj: RetroTermData)
    {
        this.id = obj.termId
        this.title = obj.termTagline
        this.description = obj.termDetails
    }

    constructor(obj: ClassTerm)
    {
        this.id = obj.id
        this.date = obj.date
        this.title = obj.title
        this.description = obj.description
        this.companyId = obj.companyId
    }

    constructor(p_date:Long? = 0,p_title:String? = "",p_descreption:String? = "",p_companyId:Int = 0)
    {
        date = p_date
        title = p_title
        description = p_descreption
        companyId = p_companyId
    }

    constructor()
    {

    }
}
