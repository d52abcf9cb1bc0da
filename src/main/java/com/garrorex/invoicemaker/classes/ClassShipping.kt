/*
 * Plain serializable holder of a shipping cost and status, with no id.
 */
package com.garrorex.invoicemaker.classes

import java.io.Serializable

class ClassShipping
(

    var shippingCost: Double = 0.0,

    var shipping_status: Int = 0
) : Serializable {


    fun clear() {

        shippingCost = 0.0
        shipping_status = 0

    }


}
