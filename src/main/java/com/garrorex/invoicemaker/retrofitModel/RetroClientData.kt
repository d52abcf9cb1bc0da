/*
 * Gson maps one client record, used both in single-client responses and in the bulk request's
 * client list.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

class RetroClientData {
@SerializedName("client_address")
var clientAddress: String? = null
@SerializedName("client_city")
var clientCity: String? = null
@SerializedName("client_country")
var clientCountry: String? = null
@SerializedName("client_date")
var clientDate:String? = null
@SerializedName("client_email")
var clientEmail:String? = null
/**
 * The ids default to 0 and the status to 1 when the JSON leaves them out.
 */
@SerializedName("client_id")
var clientId:Int = 0
@SerializedName("client_name")
var clientName:String? = null
@SerializedName("client_no")
var clientNo:String? = null
@SerializedName("client_postalcode")
var clientPostalcode:String? = null
@SerializedName("company_id")
var companyId:Int = 0
/**
 * Unlike clientId and companyId, the user id is a nullable string here.
 */
@SerializedName("user_id")
var userId:String? = null
@SerializedName("client_status")
var clientStatus:Int = 1
/**
 * These two start as empty strings rather than null.
 */
@SerializedName("client_ntn")
var nationalTaxName:String = ""
@SerializedName("client_gst_number")
var nationalTaxNumber:String = ""
}
