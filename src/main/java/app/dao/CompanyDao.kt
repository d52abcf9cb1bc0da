/*
 * Room DAO that stores company records and reads them back, either all at once or one by id.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.garrorex.invoicemaker.classes.ClassCompany

@Dao
interface CompanyDao {
    /**
     * The Long result is the row id of the inserted or replaced company.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(company: ClassCompany): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(company: ClassCompany)

    @Query("SELECT * FROM Companies")
    fun getAll(): List<ClassCompany>

    /**
     * A missing id returns null.
     */
    @Query("SELECT * FROM Companies WHERE id = :id")
    fun getById(id: Int): ClassCompany?
}
