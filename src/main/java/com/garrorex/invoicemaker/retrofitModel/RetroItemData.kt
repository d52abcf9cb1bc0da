/*
 * Describes an item as returned by the item responses. It has the same keys as RetroItemBulkData,
 * minus "user_id" and "company_id". Absent keys keep the initializer values, since the class has a
 * no-arg constructor.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

class RetroItemData {
    /**
     * The id is a nullable String, so it stays null when the JSON has no "item_id".
     */
    @SerializedName("item_id")
    var itemId: String? = null

    @SerializedName("item_date")
    var itemDate: String? = null

    @SerializedName("item_title") var itemTitle: String? = null

    @SerializedName("item_details") var itemDetails: String? = null

    @SerializedName("item_price") var itemPrice:Double =0.0

    @SerializedName("item_quantity") var itemQuantity: Int = 0

    @SerializedName("item_discount") var itemDiscount:Double =0.0

    /**
     * Starts at 1, so an item decoded without "item_status" has status 1, not 0.
     */
    @SerializedName("item_status") var itemStatus: Int = 1

    @SerializedName("item_tax_status") var itemTaxStatus:Int =0

    @SerializedName("item_tax_percent") var itemTaxPercent:Double = 0.0


    @SerializedName("item_tax_label") var itemTaxLabel: String? = null


    @SerializedName("item_tax_type") var itemTaxType:Int =0


}
