/*
 * Room DAO for bank detail rows. It inserts and updates ClassBankDetail records and reads them
 * all, by id, or by company through the company_id column.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.garrorex.invoicemaker.classes.ClassBankDetail

@Dao
interface BankDetailDao {
    /**
     * Returns the new row id. With REPLACE, a row whose key already exists is deleted and
     * reinserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(taxAssign: ClassBankDetail): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(taxAssign: ClassBankDetail)

    /**
     * Nullable: the implementation returns null when no row has this id.
     */
    @Query("SELECT * FROM BankDetail WHERE id= :id")
    fun getById(id: Int): ClassBankDetail?

    @Query("SELECT * FROM BankDetail")
    fun getAll(): List<ClassBankDetail>

    @Query("SELECT * FROM BankDetail where company_id=:companyId")
    fun getByCompany(companyId: Int): List<ClassBankDetail>
}
