package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.garrorex.invoicemaker.classes.ClassTerm

@Dao
interface TermDao {
    /**
     * On a primary-key conflict, REPLACE deletes the old term and inserts this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(term: ClassTerm): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(term: ClassTerm)

    @Query("SELECT * FROM Terms")
    fun getAll(): List<ClassTerm>

    /**
     * Filters on companyId; an unknown company yields an empty list.
     */
    @Query("SELECT * FROM Terms WHERE companyId=:companyId")
    fun getTermsByCompany(companyId: Int): List<ClassTerm>

    /**
     * Returns null for a missing id.
     */
    @Query("SELECT * FROM Terms WHERE id=:id")
    fun getTermById(id: Int): ClassTerm?
}
