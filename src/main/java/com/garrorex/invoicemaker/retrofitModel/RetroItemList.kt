/*
 * Holds a list of RetroItemData under "data". The list is nullable, so an absent or null key gives
 * null rather than an empty list.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroItemList(
    @SerializedName("code") var resposeCode: String,
    @SerializedName("msg") var responseMessage: String,
    @SerializedName("data") var responseData: List<RetroItemData>?


)
