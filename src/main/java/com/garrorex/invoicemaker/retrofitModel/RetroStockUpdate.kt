/*
 * Pairs a token with the RetroStock entries serialized under item_stock. Both start empty.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

class RetroStockUpdate {
    @SerializedName("token")
    var token: String = ""
    @SerializedName("item_stock")
    var itemStock:ArrayList<RetroStock> = ArrayList<RetroStock>()

}
