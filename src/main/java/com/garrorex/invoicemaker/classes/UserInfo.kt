/*
 * Holds a user's industry and two sending preferences, each of which defaults to an empty string.
 */
package com.garrorex.invoicemaker.classes

import java.io.Serializable

class UserInfo : BaseFire, Serializable {
    var industry: String? = ""
    var sendingBehaviour: String? = ""
    var sendingMedium: String? = ""

    /**
     * Every parameter has a default, so callers can pass only the leading values and leave the
     * rest empty.
     */
    constructor(p_industry:String? = "",
                p_sendingBehaviour:String? = "",
                p_sendingMedium:String? = "")
    {
        this.industry = p_industry
        this.sendingBehaviour = p_sendingBehaviour
        this.sendingMedium = p_sendingMedium
    }

    constructor()
    {

    }
}
