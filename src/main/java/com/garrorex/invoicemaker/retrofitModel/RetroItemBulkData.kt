/*
 * Describes one item, with each property mapped to a snake_case JSON key by its SerializedName.
 * Because every property has an initializer, the class has a no-arg constructor. A key missing
 * from the JSON therefore keeps its default: zero, null, or 1 for status.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

class RetroItemBulkData {
    /**
     * The id is an Int here, not a String as in RetroItemData, so an absent id reads as 0.
     */
    @SerializedName("item_id")
    var itemId: Int = 0

    @SerializedName("item_date")
    var itemDate: String? = null

    @SerializedName("item_title")
    var itemTitle: String? = null

    @SerializedName("item_details")
    var itemDetails: String? = null

    @SerializedName("item_price")
    var itemPrice = 0.0

    @SerializedName("item_quantity")
    var itemQuantity: Int = 0

    @SerializedName("item_discount")
    var itemDiscount = 0.0

    @SerializedName("item_tax_status")
    var itemTaxStatus = 0

    @SerializedName("item_tax_percent")
    var itemTaxPercent = 0.0

    @SerializedName("item_status")
    var itemStatus: Int = 1

    /**
     * Only the "user_id" key sets the JSON name, so renaming this property doesn't change the
     * payload.
     */
    @SerializedName("user_id")
    var UserId: Int = 0

    @SerializedName("item_tax_label")
    var itemTaxLabel: String? = null

    @SerializedName("item_tax_type")
    var itemTaxType = 0

    @SerializedName("company_id")
    var companyId: Int = 0
}
