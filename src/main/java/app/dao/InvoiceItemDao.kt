package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.garrorex.invoicemaker.classes.ClassInvoiceItem

@Dao
interface InvoiceItemDao {
    /**
     * REPLACE overwrites an item that has the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: ClassInvoiceItem): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(item: ClassInvoiceItem)

    @Query("SELECT * FROM Items")
    fun getAll(): List<ClassInvoiceItem>

    @Query("SELECT * FROM Items WHERE companyId = :companyId AND itemStatus = 1")
    fun getItemsByCompany(companyId: Int): List<ClassInvoiceItem>

    /**
     * Adds the (signed) quantity to the stock column; the other fields of the row stay unchanged.
     */
    @Query("UPDATE Items SET quantity = quantity + :quantity WHERE id = :id")
    fun updateItemStock(quantity: Int, id: Int)

    /**
     * Soft delete: sets itemStatus to 0, so the item leaves the catalogue but old invoices keep it.
     */
    @Query("UPDATE Items SET itemStatus = 0 WHERE id = :id")
    fun deleteById(id: Int)

    /**
     * Returns ids only, so callers can act on the items without loading full rows.
     */
    @Query("Select id from Items where companyId = :companyId AND itemStatus = 1")
    fun getIdsByInvoice(companyId: Int): List<Int>
}
