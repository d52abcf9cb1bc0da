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

    @Query("SELECT * FROM Items WHERE invoiceId = :invoiceId")
    fun getByInvoice(invoiceId: Int): List<ClassInvoiceItem>

    /**
     * Rewrites only the quantity column; the other fields of the row stay unchanged.
     */
    @Query("UPDATE items set quantity=:quantity where id=:id")
    fun updateQuantity(quantity: Int, id: Long)

    /**
     * Despite its name, this removes every item of the given invoice, not one item by id.
     */
    @Query("DELETE FROM Items WHERE invoiceId = :id")
    fun deleteById(id: Long)

    /**
     * Returns ids only, so callers can act on the items without loading full rows.
     */
    @Query("Select id from items where invoiceId=:invoiceId")
    fun getIdsByInvoice(invoiceId: Int): List<Int>
}
