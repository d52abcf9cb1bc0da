/*
 * Holds user ID, name, email and password strings, with no JSON annotations.
 */
package com.garrorex.invoicemaker.retrofitModel

data class UserModelClass(var UserID : String, var UserName : String, var UserEmail : String,var UserPass : String) {

}
