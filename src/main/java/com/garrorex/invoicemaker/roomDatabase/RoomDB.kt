package com.garrorex.invoicemaker.roomDatabase

import androidx.room.RoomDatabase

import app.dao.CompanyDao
import app.dao.ClientDao
import app.dao.InvoiceDao
import app.dao.InvoiceItemDao
import app.dao.TaxDao
import app.dao.TermDao
import app.dao.BankDetailDao

/**
 * The concrete subclass is RoomDB_Impl (same package; Room finds it by that name); each accessor
 * exposes one DAO.
 */
abstract class RoomDB: RoomDatabase() {
    abstract fun companyDao(): CompanyDao
    abstract fun clientDao(): ClientDao
    abstract fun invoiceDao(): InvoiceDao
    abstract fun itemDao(): InvoiceItemDao
    abstract fun taxDao() : TaxDao
    abstract fun termDao() : TermDao
    abstract fun bankDetailDao(): BankDetailDao
}
