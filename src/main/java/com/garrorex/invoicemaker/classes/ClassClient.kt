/*
 * Holds a client's contact and tax details, built with defaults, from a RetroClientData record, or
 * by copying another client through initialize. clear wipes every field, including date and
 * companyId. initializeContact wipes the same contact fields but keeps date and companyId, so a
 * new client can be entered under the same company.
 */
package com.garrorex.invoicemaker.classes

import com.garrorex.invoicemaker.retrofitModel.RetroClientData

import java.io.Serializable

class ClassClient(
    var date: Long = 0,
    var name: String? = "",
    var email: String? = "",
    var phoneNum: String? = "",
    var companyId: Int = 0,
    var buildingAddress: String? = "",
    var nationalTaxNumber: String = "",
    var nationalTaxName: String = "",
    var postalCode: String? = "",
    var city: String? = "",
    var country: String? = ""
) : BaseFire(), Serializable {

    /**
     * Runs the no-argument primary constructor first, then overwrites fields from the record. The
     * record's clientId becomes the inherited id, and date is not copied, so it keeps its default
     * of 0.
     */
    constructor(obj: RetroClientData): this(){
        companyId = obj.companyId
        id = obj.clientId
        name = obj.clientName
        email = obj.clientEmail
        phoneNum = obj.clientNo
        buildingAddress = obj.clientAddress
        postalCode = obj.clientPostalcode
        city = obj.clientCity
        country = obj.clientCountry
        nationalTaxName = obj.nationalTaxName
        nationalTaxNumber = obj.nationalTaxNumber
    }

    /**
     * Function used to clear out class
     * values, so that it can be used for
     * preparing a new class
     */
    fun clear() {
        id = 0
        date = 0
        name = ""
        email = ""
        phoneNum = ""
        buildingAddress = ""
        companyId = 0
        postalCode = ""
        city = ""
        country = ""
        nationalTaxName = ""
        nationalTaxNumber = ""
    }

    /** Function to initialize a client object
     */
    fun initialize(client: ClassClient?) {
        // The !! makes a null argument throw NullPointerException before any field is changed.
        id = client!!.id
        date = client.date
        name = client.name
        email = client.email
        companyId = client.companyId
        phoneNum = client.phoneNum
        buildingAddress = client.buildingAddress
        postalCode = client.postalCode
        city = client.city
        country = client.country
        nationalTaxName = client.nationalTaxName
        nationalTaxNumber = client.nationalTaxNumber
    }

    /**
     * Unlike clear, this leaves date and companyId untouched.
     */
    fun initializeContact() {
        id = 0
        name = ""
        email = ""
        phoneNum = ""
        buildingAddress = ""
        postalCode = ""
        city = ""
        country = ""
        nationalTaxName = ""
        nationalTaxNumber = ""
    }



}
