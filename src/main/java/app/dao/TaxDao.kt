package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.garrorex.invoicemaker.classes.ClassTax

@Dao
interface TaxDao {
    /**
     * REPLACE replaces an existing tax row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(taxAssign: ClassTax): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(taxAssign: ClassTax)

    @Query("SELECT * FROM Taxes")
    fun getAll(): List<ClassTax>

    /**
     * Returns the tax rows of this company; an unknown company gives an empty list.
     */
    @Query("SELECT * FROM Taxes WHERE companyId = :companyId")
    fun getTaxesByCompanyId(companyId: Int): List<ClassTax>
}
