/*
 * Same fields as ClassShipping, with Gson reading and writing the cost under the JSON key
 * "shipping_price".
 */
package com.garrorex.invoicemaker.classes

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ClassShippingServer
(
    @SerializedName("shipping_price")
    var shippingCost: Double = 0.0,

    @SerializedName("shipping_status")
    var shipping_status: Int = 0
) : Serializable {


    fun clear() {
        shippingCost = 0.0
        shipping_status = 0

    }


}
