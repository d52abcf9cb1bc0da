/*
 * Mirrors RetroInvoiceBulkItems for one invoice line item, using the same snake_case JSON keys but
 * with no item_status field.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

/**
 * No property has a default here, so every argument must be passed, including itemId, which the
 * bulk form sets to 0.
 */
class RetroInvoiceItems(
        @SerializedName("item_id")
        var itemId: Int,
        @SerializedName("item_title")
        var itemTitle: String?,
        @SerializedName("item_details")
        var itemDetails: String?,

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
        var itemTotalPrice: Double?
)
