package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.garrorex.invoicemaker.classes.ClassClient

@Dao
interface ClientDao {

    /**
     * REPLACE overwrites a client that has the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(client: ClassClient): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(client: ClassClient)

    @Query("SELECT * FROM Customers")
    fun getAll(): List<ClassClient>

    /**
     * Matches on the company column, unlike the company_id used by BankDetail and Terms.
     */
    @Query("SELECT * FROM Customers WHERE company = :companyId")
    fun getByCompany(companyId: Int): List<ClassClient>

    /**
     * With no matching row the result is null despite the non-null type.
     */
    @Query("SELECT * FROM Customers WHERE id = :id")
    fun getById(id: Int): ClassClient

}
