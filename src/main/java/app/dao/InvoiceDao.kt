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

    @Query("SELECT * FROM Invoices WHERE company = :companyId")
    fun getInvoicesByCompany(companyId: Int): List<ClassRoomInvoice>

    /**
     * invoiceType 1 is an invoice and 2 an estimate; drafts are estimates with status 0.
     */
    @Query("SELECT * FROM Invoices where invoiceType = 2 AND estimateTypeOrInvoiceStatus = 0")
    fun getAllDrafts(): List<ClassRoomInvoice>

    @Query("SELECT * FROM Invoices where invoiceType = 2 AND estimateTypeOrInvoiceStatus = 1")
    fun getAllUnpaid(): List<ClassRoomInvoice>

    @Query("SELECT * FROM Invoices where invoiceType = 2 AND estimateTypeOrInvoiceStatus IN (1,0)")
    fun getAllEstimates(): List<ClassRoomInvoice>

    @Query("SELECT * FROM Invoices where invoiceType = 1 AND estimateTypeOrInvoiceStatus = 1")
    fun getAllInvoices(): List<ClassRoomInvoice>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(invoice: ClassRoomInvoice)

    /**
     * Marks an estimate as converted (estimateTypeOrInvoiceStatus = 2).
     */
    @Query("UPDATE Invoices SET estimateTypeOrInvoiceStatus = 2 WHERE id = :id")
    fun updateStatus(id: Long)

    /**
     * Counts the estimates (invoiceType 2).
     */
    @Query("SELECT count(*) from Invoices where invoiceType = 2")
    fun countEstimates(): Int

    /**
     * Returns the id when a row has it, else 0 (insert never stores id 0).
     */
    @Query("SELECT id from Invoices where id = :id")
    fun countById(id: Int): Long

    @Query("SELECT count(*) from Invoices where invoiceType = 1")
    fun countInvoices(): Int

    @Query("DELETE FROM Invoices WHERE id = :id")
    fun deleteById(id: Long)

    //get invoices of one client of one company

    @Query("SELECT * FROM Invoices WHERE invoiceType = 1 AND estimateTypeOrInvoiceStatus = 1 AND company = :companyId AND customer = :clientId")
    fun invoicesForClient(companyId: Int, clientId: Int): List<ClassRoomInvoice>


}
