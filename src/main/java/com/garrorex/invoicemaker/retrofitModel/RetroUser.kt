/*
 * Maps a response of code and msg strings with one user record under the data key.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroUser(
    @SerializedName("code") var resposeCode : String,
    @SerializedName("msg") var responseMessage : String,
    @SerializedName("data") var ResponseData : RetroUserData
)
{}
