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
     * Matches on the companyId column, unlike the company_id used by BankDetail.
     */
    @Query("SELECT * FROM Customers WHERE companyId = :companyId")
    fun getClientsByCompany(companyId: Int): List<ClassClient>

    /**
     * With no matching row the result is null.
     */
    @Query("SELECT * FROM Customers WHERE id = :id")
    fun getById(id: Int): ClassClient?

}
