package com.example.roomdbexample.RoomDatabase

import androidx.room.RoomDatabase

import app.data.room.dao.CompanyDao
import app.data.room.dao.ClientDao
import app.data.room.dao.InvoiceDao
import app.data.room.dao.InvoiceItemDao
import app.data.room.dao.TaxDao
import app.data.room.dao.ProductDao

/**
 * Room generates the concrete subclass; each accessor exposes one DAO, and the ordinal names do
 * not follow the DAO types.
 */
abstract class RoomDB: RoomDatabase() {
    abstract fun primaryDao(): CompanyDao
    abstract fun secondaryDao(): ClientDao
    abstract fun tertiaryDao(): InvoiceDao
    abstract fun quaternaryDao(): InvoiceItemDao
    abstract fun quinaryDao() : TaxDao
    abstract fun senaryDao() : ProductDao
}
