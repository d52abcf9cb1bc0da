/*
 * Opens and caches the app's Room database, one instance per database file name for the current
 * application context. getDatabase takes the file name from AppMode and resets the cache when it
 * is handed a different application context. On a cache miss it builds the database with the chain
 * of schema migrations from version 1 onward. Because the call is synchronized and a cached
 * instance is returned first, the migration objects are only built when a file is opened.
 */
package app.database

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.common.AppMode
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R

object AppDatabaseProvider {

    // One open database per process (application) and file name: the name follows the current
    // mode (AppMode.getDatabaseName()), so switching modes opens the other file once and keeps both.
    // A new Application (a new process, or a new Robolectric test) starts a new set.
    private val instances = HashMap<String, RoomDB>()
    private var instancesOwner: Context? = null

    /**
     * JvmStatic lets Java callers call getDatabase without going through INSTANCE. Synchronized
     * keeps two threads from building the same file twice.
     */
    @JvmStatic
    @Synchronized
    fun getDatabase(context1: Context): RoomDB {
        val databaseName = AppMode.getDatabaseName()
        // This is an identity comparison, so a different application context clears every cached
        // database before the lookup below.
        if (instancesOwner !== context1.applicationContext) {
            instances.clear()
            instancesOwner = context1.applicationContext
        }
        instances[databaseName]?.let { return it }
        // With the defaults below, old rows become invoiceType 1 with status 1, so InvoiceDao's
        // getAllInvoices returns them.
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE Invoices ADD COLUMN invoiceType INTEGER NOT NULL DEFAULT 1")

                database.execSQL("ALTER TABLE Invoices ADD COLUMN estimateTypeOrInvoiceStatus INTEGER NOT NULL DEFAULT 1")

                database.execSQL("ALTER TABLE Invoices ADD COLUMN estimateId INTEGER NOT NULL DEFAULT 0")

                database.execSQL("ALTER TABLE Invoices ADD COLUMN signatureId INTEGER NOT NULL DEFAULT 0")

            }
        }
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE Invoices ADD COLUMN clientSignatureId INTEGER NOT NULL DEFAULT 0")
                // Unlike the other added columns, clientSignature may hold NULL, and existing rows
                // get an empty string.
                database.execSQL("ALTER TABLE Invoices ADD COLUMN clientSignature TEXT DEFAULT ''")
            }
        }

        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE Items ADD COLUMN quantity INTEGER NOT NULL DEFAULT 0")
            }
        }

        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE Invoices ADD COLUMN shipping TEXT DEFAULT NULL")
                database.execSQL("ALTER TABLE Invoices ADD COLUMN isShipping INT NOT NULL DEFAULT 0")
            }
        }

        // Adds the invoice flags and creates BankDetail with the columns BankDetailDao queries,
        // such as company_id.
        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE Invoices ADD COLUMN show_bank_details INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE Invoices ADD COLUMN show_previous_balance INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE Invoices ADD COLUMN bankDetail INTEGER NOT NULL DEFAULT 0")

                //BankDetail
                database.execSQL("CREATE TABLE IF NOT EXISTS BankDetail (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                        "company_id INTEGER NOT NULL DEFAULT 0, " +
                        "bank_name TEXT NOT NULL DEFAULT '', " +
                        "account_title TEXT NOT NULL DEFAULT '', " +
                        "account_number TEXT NOT NULL DEFAULT ''," +
                        "swift_code TEXT NOT NULL DEFAULT ''," +
                        "bank_status INTEGER NOT NULL DEFAULT 0)")
            }
        }

        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                //national tax columns
                database.execSQL("ALTER TABLE Companies ADD COLUMN nationalTaxName TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE Companies ADD COLUMN nationalTaxNumber TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE Customers ADD COLUMN nationalTaxName TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE Customers ADD COLUMN nationalTaxNumber TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE Invoices ADD COLUMN showNationalTaxNumber INTEGER NOT NULL DEFAULT 0")
            }
        }
        val MIGRATION_7_8 = object : Migration(7,8){
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing invoices get the default greeting.
                val greeting = context1.getString(R.string.str_thank_you_for_your_business_t)
                // itemStatus defaults to 1, so every existing item stays in the active catalogue
                // that is filtered by itemStatus = 1.
                database.execSQL("ALTER TABLE Items ADD COLUMN itemStatus INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE Invoices ADD COLUMN greeting TEXT NOT NULL DEFAULT ''")
                // Fills every existing invoice with the greeting resolved from context1's
                // resources when the migration runs, passed as a bound parameter.
                database.execSQL("UPDATE Invoices SET greeting = ?", arrayOf(greeting))
            }
        }


        val builder = Room
            .databaseBuilder(
                context1.applicationContext, RoomDB::class.java, databaseName
            )
        // Room runs these in sequence from the file's stored version. A file at version 3 runs
        // 3_4, then 4_5, and so on up to the version declared on RoomDB.
        builder.addMigrations(
            MIGRATION_1_2,
            MIGRATION_2_3,
            MIGRATION_3_4,
            MIGRATION_4_5,
            MIGRATION_5_6,
            MIGRATION_6_7,
            MIGRATION_7_8
        )
        // Without this, Room throws when a DAO method is called on the main thread.
        builder.allowMainThreadQueries()
        val database = builder.build()
        // Cached under the mode's file name, so later calls return this instance.
        instances[databaseName] = database
        return database
    }
}
