/*
 * Serializable record pairing an inherited id with a count.
 */
package com.garrorex.invoicemaker.classes

import java.io.Serializable

class ClassRoomInvoiceItems(
    var count: Int = 0
) : BaseFire(), Serializable
