/*
 * Holds a company profile, including a logo string and a tag line. It can be built from a
 * RetroCompanyData record, copied from another ClassCompany, or refilled in place with clear and
 * initialize. The copy constructor and initialize copy the same fields except date: initialize
 * copies it, while the copy constructor leaves it at 0. All copies are plain field assignments, so
 * string values are shared rather than duplicated.
 */
package com.garrorex.invoicemaker.classes

import com.garrorex.invoicemaker.retrofitModel.RetroCompanyData

import java.io.Serializable

class ClassCompany(
    var date: Long = 0,
    var name: String? = "",
    var tagLine: String? = "",
    var email: String? = "",
    var phoneNum: String? = "",
    var buildingAddress: String? = "",
    var nationalTaxNumber: String = "",
    var nationalTaxName: String = "",
    var postalCode: String? = "",
    var city: String? = "",
    var country: String? = "",
    var logo: String? = ""
) : BaseFire(), Serializable {

    /**
     * The record's cm-prefixed fields map one-to-one onto this class. date is not taken from the
     * record and stays 0.
     */
    constructor(obj: RetroCompanyData): this(){
        logo = obj.cmLogo
        id = obj.companyId
        name = obj.cmTitle
        tagLine = obj.cmTagline
        email = obj.cmEmail
        phoneNum = obj.cmNumber
        buildingAddress = obj.cmAddress
        postalCode = obj.cmZip
        city = obj.cmCity
        country = obj.cmCountry
        nationalTaxName = obj.nationalTaxName
        nationalTaxNumber = obj.nationalTaxNumber
    }

    /**
     * Unlike initialize, this does not copy date, so a copy of a company with date 5 has date 0.
     */
    constructor(obj: ClassCompany): this(){
        logo = obj.logo
        id = obj.id
        name = obj.name
        tagLine = obj.tagLine
        email = obj.email
        phoneNum = obj.phoneNum
        buildingAddress = obj.buildingAddress
        postalCode = obj.postalCode
        city = obj.city
        country = obj.country
        nationalTaxName = obj.nationalTaxName
        nationalTaxNumber = obj.nationalTaxNumber
    }

    /** Function used to clear out class
     * values, so that it can be used for
     * preparing a new class
     */
    fun clear() {
        id = 0
        date = 0
        name = ""
        tagLine = ""
        email = ""
        phoneNum = ""
        buildingAddress = ""
        postalCode = ""
        city = ""
        country = ""
        logo = ""
        nationalTaxName = ""
        nationalTaxNumber = ""
    }

    /** Function to initialize a company object
     */
    fun initialize(company: ClassCompany?) {
        // A null argument throws NullPointerException on this first line, before any field is
        // overwritten.
        id = company!!.id
        date = company.date
        name = company.name
        tagLine = company.tagLine
        email = company.email
        phoneNum = company.phoneNum
        buildingAddress = company.buildingAddress
        postalCode = company.postalCode
        city = company.city
        country = company.country
        logo = company.logo
        nationalTaxName = company.nationalTaxName
        nationalTaxNumber = company.nationalTaxNumber
    }


}
