/*
 * Holds the url field from a server reply, exposed as imageServerUrl.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroFileURL(
        @SerializedName("url")
        var imageServerUrl: String
)
