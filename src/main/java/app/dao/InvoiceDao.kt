package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.garrorex.invoicemaker.classes.ClassRoomInvoice

@Dao
interface InvoiceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(invoice: ClassRoomInvoice): Long

    @Query("SELECT * FROM Invoices")
    fun getAll(): List<ClassRoomInvoice>

    @Query("SELECT * FROM Invoices WHERE clientId = :customer")
    fun getByClient(customer: Int): List<ClassRoomInvoice>

    /**
     * Drafts are status 0 with type 0, and estimates are status 0 with type 1.
     */
    @Query("SELECT * FROM invoices where invoice_status=0 and invoice_type=0")
    fun getAllDrafts(): List<ClassRoomInvoice>

    @Query("SELECT * FROM invoices where invoice_status=1 and invoice_type=0")
    fun getAllUnpaid(): List<ClassRoomInvoice>

    @Query("SELECT * FROM invoices where invoice_status=0 and invoice_type=1")
    fun getAllEstimates(): List<ClassRoomInvoice>

    /**
     * Uses the same filter as getAllUnpaid, so both return identical rows.
     */
    @Query("SELECT * FROM invoices where invoice_status=1 and invoice_type=0")
    fun getAllInvoices(): List<ClassRoomInvoice>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(invoice: ClassRoomInvoice)

    /**
     * Returns the highest invoice_id, not the most recently inserted row; an empty table yields 0
     * or null.
     */
    @Query("SELECT invoice_id from invoices order by invoice_id DESC LIMIT 1")
    fun getLastId(): Int

    /**
     * LIMIT 1 picks an arbitrary match when several invoices share a number.
     */
    @Query("SELECT id from invoices where no=:no LIMIT 1")
    fun getIdByNumber(no: Long): Long

    @Query("SELECT COUNT(*) from invoices")
    fun getCount(): Int

    /**
     * Matches on invoice_id, not on the id column that getIdByNumber returns.
     */
    @Query("DELETE FROM Invoices WHERE invoice_id = :id")
    fun deleteById(id: Long)

    //get invoice by type/status

    @Query("SELECT * FROM invoices WHERE invoice_type=:type and invoice_status=:status")
    fun getByTypeAndStatus(type: Int, status: Int): List<ClassRoomInvoice>


}
