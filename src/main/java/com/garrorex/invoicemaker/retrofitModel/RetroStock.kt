/*
 * Models one stock change for an item: its id, a quantity and an integer action code, all
 * defaulting to zero.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RetroStock(
    @SerializedName("item_id")
    var itemID:Int=0,
    @SerializedName("item_quantity")
    var itemQuantity:Int=0,
    @SerializedName("stock_action")
    var stockAction:Int=0,
):Serializable
