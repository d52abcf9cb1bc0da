/*
 * Holds one user account record as Gson reads it, binding each property to a snake_case JSON key
 * through its annotation.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

class RetroUserData {
    /**
     * Stays false when is_register is missing, because the initializer runs in the no-argument
     * constructor.
     */
    @SerializedName("is_register") var isAlreadyRegister                  : Boolean    = false

    /**
     * Each string below starts empty rather than null, so an omitted key leaves an empty string
     * while an explicit JSON null sets null.
     */
    @SerializedName("device_id")                    var userDid         :String? = ""
    @SerializedName("user_name")                    var userName        :String? = ""
    @SerializedName("user_email")                   var userEmail       :String? = ""
    @SerializedName("user_pass")                    var userPassword    :String? = ""
    @SerializedName("user_country")                 var userCountry     :String? = ""
    @SerializedName("user_city")                    var userCity        :String? = ""
    @SerializedName("user_zip")                     var userZip         :String? = ""
    @SerializedName("user_address")                 var userAddress     :String? = ""
    @SerializedName("user_tagline")                 var userTagline     :String? = ""
    /**
     * Bound to user_cno; the property name differs from its key, so trace it by the annotation.
     */
    @SerializedName("user_cno")                     var ucno1           :String? = ""
    @SerializedName("industry_info")                var userIndustry    :String? = ""
    @SerializedName("invoice_sending_plan")         var userSendInvoice :String? = ""
    @SerializedName("invoice_sending_platform")     var userDeliverInvoicePlatform: String? = ""
    @SerializedName("user_reg_date")                var userRegDate       :String? = ""
    @SerializedName("user_status")                  var userStatus       : String? = ""
    @SerializedName("user_id")                      var userId          : String? = ""



}
