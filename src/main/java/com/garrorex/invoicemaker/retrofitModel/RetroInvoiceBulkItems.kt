/*
 * Describes one invoice line item in bulk invoice data, with Gson mapping each property to the
 * snake_case JSON key named beside it.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

/**
 * Price, discount, quantity, tax type and tax status are required, while itemId starts at 0 and
 * itemStatus at 1 when a constructor call leaves them out.
 */
class RetroInvoiceBulkItems(
        @SerializedName("item_id")
        var itemId: Int = 0,
        @SerializedName("item_details")
        var itemDetails: String?,
        @SerializedName("item_title")
        var itemTitle: String?,
        @SerializedName("item_price")
        var itemPrice: Double,
        @SerializedName("item_tax_percent")
        var itemTaxPercent: Double?,
        @SerializedName("item_tax_type")
        var itemTaxType: Int,
        @SerializedName("item_tax_status")
        var itemTaxStatus: Int,
        @SerializedName("item_discount")
        var itemDiscount: Double,
        @SerializedName("item_quantity")
        var itemQuantity: Int,
        @SerializedName("extra_info")
        var extraInfo: String?,
        @SerializedName("item_total_price")
        var itemTotalPrice: Double?,

        @SerializedName("item_status")
        var itemStatus: Int = 1

)
