/*
 * Room type converters that turn list, money, date and invoice detail values into JSON text
 * columns and back with Gson. Each pair writes a value with toJson and reads it with fromJson
 * under a TypeToken. The stored text for a value is therefore whatever Gson produces for that
 * class, and each call makes a new Gson instance.
 */
package app.database

import androidx.room.TypeConverter
import com.garrorex.invoicemaker.classes.ClassCurrency
import com.garrorex.invoicemaker.classes.ClassDiscount
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.classes.ClassInvoicePayment
import com.garrorex.invoicemaker.classes.ClassShipTo
import com.garrorex.invoicemaker.classes.ClassShipping
import com.garrorex.invoicemaker.classes.ClassTax
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date

class Converters {

    /**
     * A null list is written as the text null, and an ArrayList of 1 and 2 becomes [1,2].
     */
    @TypeConverter
    fun intListToJson(list: ArrayList<Int>?): String? {
        return Gson().toJson(list)
    }

    /**
     * Reads [1,2] back to an ArrayList of 1 and 2. The text null also gives null.
     */
    @TypeConverter
    fun jsonToIntList(value: String?): ArrayList<Int>? {
        // The TypeToken keeps the element type at run time, which Gson needs to build Int elements
        // rather than its default numeric type.
        val listType = object : TypeToken<ArrayList<Int?>?>() {}.type
        // A null or empty column makes fromJson return null, hence the nullable return type.
        return Gson().fromJson(value,listType)
    }

    @TypeConverter
    fun invoiceItemListToJson(list: ArrayList<ClassInvoiceItem>?): String? {
        return Gson().toJson(list)
    }

    @TypeConverter
    fun jsonToInvoiceItemList(value: String?): ArrayList<ClassInvoiceItem>? {
        // Each element is rebuilt from the JSON field names Gson wrote, so renaming a
        // ClassInvoiceItem field leaves stored values for it unread.
        val listType = object : TypeToken<ArrayList<ClassInvoiceItem?>?>() {}.type
        return Gson().fromJson(value,listType)
    }

    /**
     * ClassTax has both this list converter and the single-value pair further down, so a field of
     * either type can be stored.
     */
    @TypeConverter
    fun taxListToJson(list: ArrayList<ClassTax>?): String? {
        return Gson().toJson(list)
    }

    @TypeConverter
    fun jsonToTaxList(value: String?): ArrayList<ClassTax>? {
        val listType = object : TypeToken<ArrayList<ClassTax?>?>() {}.type
        return Gson().fromJson(value,listType)
    }

    @TypeConverter
    fun currencyToJson(currency: ClassCurrency?): String? {
        return Gson().toJson(currency)
    }

    @TypeConverter
    fun jsonToCurrency(json: String?): ClassCurrency? {
        val type = object : TypeToken<ClassCurrency?>() {}.type
        return Gson().fromJson(json,type)
    }
    /**
     * Gson writes a Date in its default text format, and jsonToDate parses that same format back.
     */
    @TypeConverter
    fun dateToJson(date: Date?): String? {
        return Gson().toJson(date)
    }



    @TypeConverter
    fun jsonToDate(json: String?): Date? {
        val type = object : TypeToken<Date?>() {}.type
        return Gson().fromJson(json,type)
    }

    @TypeConverter
    fun discountToJson(discount: ClassDiscount?): String? {
        return Gson().toJson(discount)
    }

    @TypeConverter
    fun jsonToDiscount(json: String?): ClassDiscount? {
        val type = object : TypeToken<ClassDiscount?>() {}.type
        return Gson().fromJson(json,type)
    }

    @TypeConverter
    fun paymentToJson(payment: ClassInvoicePayment?): String? {
        return Gson().toJson(payment)
    }

    @TypeConverter
    fun jsonToPayment(json: String?): ClassInvoicePayment? {
        val type = object : TypeToken<ClassInvoicePayment?>() {}.type
        return Gson().fromJson(json,type)
    }

    @TypeConverter
    fun taxToJson(tax: ClassTax?): String? {
        return Gson().toJson(tax)
    }

    @TypeConverter
    fun jsonToTax(json: String?): ClassTax? {
        val type = object : TypeToken<ClassTax?>() {}.type
        return Gson().fromJson(json,type)
    }

    @TypeConverter
    fun shipToToJson(tax: ClassShipTo?): String? {
        return Gson().toJson(tax)
    }

    @TypeConverter
    fun jsonToShipTo(json: String?): ClassShipTo? {
        val type = object : TypeToken<ClassShipTo?>() {}.type
        return Gson().fromJson(json,type)
    }

    @TypeConverter
    fun shippingToJson(shipping: ClassShipping?): String? {
        return Gson().toJson(shipping)
    }

    @TypeConverter
    fun jsonToShipping(json: String?): ClassShipping? {
        val type = object : TypeToken<ClassShipping?>() {}.type
        return Gson().fromJson(json,type)
    }

}
