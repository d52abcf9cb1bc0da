/*
 * Defines the SQLite schema of nine tables behind a Room database and hands out the data-access
 * objects that work on it. createOpenHelper wraps a delegate in RoomOpenHelper, which calls back
 * into that delegate on open to create, drop, check or announce the tables; the factory held in
 * the configuration then builds the helper around it. createInvalidationTracker names the same
 * nine tables so change notices cover them, and onOpen connects that tracker to the live database.
 * clearAllTables empties every table in a transaction and then compacts the file. Each DAO
 * accessor builds one implementation bound to this database on first use and reuses it afterwards.
 */
package com.garrorex.invoicemaker.roomDatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dao.BankDetailDao;
import app.dao.ClientDao;
import app.dao.CompanyDao;
import app.dao.InvoiceDao;
import app.dao.InvoiceItemDao;
import app.dao.TaxDao;
import app.dao.TermDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The class supplies RoomDB's abstract schema hooks and DAO accessors, and each DAO it builds
 * receives this instance as its constructor argument.
 */
@SuppressWarnings("unchecked")
public final class RoomDB_Impl extends RoomDB {
  /**
   * All seven DAO fields are volatile because each accessor reads them outside the lock. That lets
   * one thread see a DAO created by another without a half-built object.
   */
  public volatile TaxDao taxDao;

  /**
   * Backs termDao() and stays null until that accessor is first called.
   */
  public volatile TermDao termDao;

  /**
   * Backs clientDao() despite the different name; that accessor reads and writes only this field.
   */
  public volatile ClientDao customerDao;

  /**
   * Backs invoiceDao(); null until the first call.
   */
  public volatile InvoiceDao invoiceDao;

  /**
   * Holds the InvoiceItemDao that itemDao() returns, filled in with an ItemDaoImpl.
   */
  public volatile InvoiceItemDao itemDao;

  /**
   * Backs companyDao(); null until the first call.
   */
  public volatile CompanyDao companyDao;

  /**
   * Backs bankDetailDao(); null until the first call.
   */
  public volatile BankDetailDao bankDetailDao;

  /**
   * The base class calls this during setup. The result is the helper through which every
   * connection to the file is opened. Context, file name and helper factory all come from the
   * configuration, so nothing here fixes where or how the file is stored. The 8 passed to the
   * delegate is the schema version that RoomOpenHelper compares with the version stored in the
   * file.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The callback object built here bundles table creation, dropping, opening and schema checking
    // for the nine tables; the two string literals passed after it at its closing line belong to
    // the same definition.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      // Runs when the file has no schema yet. Every statement uses IF NOT EXISTS, so a table that
      // is already present is kept as it is and does not raise an error. Column order inside a
      // statement does not matter to onValidateSchema, because that check matches columns by name
      // through a map.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Text columns declared NOT NULL DEFAULT '' get an empty string when an insert leaves them
        // out, so such rows still satisfy the constraint.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Companies` (`date` INTEGER NOT NULL, `name` TEXT, `tagLine` TEXT, `email` TEXT, `phonenum` TEXT, `buildingAddress` TEXT, `postalCode` TEXT, `city` TEXT, `country` TEXT, `logo` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nationalTaxName` TEXT NOT NULL DEFAULT '', `nationalTaxNumber` TEXT NOT NULL DEFAULT '')");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Customers` (`date` INTEGER NOT NULL, `name` TEXT, `email` TEXT, `phonenum` TEXT, `companyId` INTEGER NOT NULL, `buildingAddress` TEXT, `postalCode` TEXT, `city` TEXT, `country` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nationalTaxName` TEXT NOT NULL DEFAULT '', `nationalTaxNumber` TEXT NOT NULL DEFAULT '')");
        // The trailing flag columns default to 0 and greeting defaults to an empty string, so
        // inserts that omit them still satisfy NOT NULL. The earlier NOT NULL columns have no
        // default, so every insert must supply them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Invoices` (`date` INTEGER, `number` TEXT, `color` TEXT, `currency` TEXT, `currencyformat` INTEGER, `signature` TEXT, `clientSignature` TEXT, `logo` TEXT, `templateid` INTEGER, `invoicedate` TEXT, `company` INTEGER NOT NULL, `customer` INTEGER NOT NULL, `term` INTEGER NOT NULL, `shipping` TEXT, `isShipping` INTEGER NOT NULL, `shipto` TEXT, `item` TEXT, `tax` TEXT, `status` INTEGER, `paid` TEXT, `discount` TEXT, `pdf` TEXT, `companyId` TEXT NOT NULL, `invoiceType` INTEGER NOT NULL, `estimateTypeOrInvoiceStatus` INTEGER NOT NULL, `estimateId` INTEGER NOT NULL, `signatureId` INTEGER NOT NULL, `clientSignatureId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `show_bank_details` INTEGER NOT NULL DEFAULT 0, `show_previous_balance` INTEGER NOT NULL DEFAULT 0, `bankDetail` INTEGER NOT NULL DEFAULT 0, `showNationalTaxNumber` INTEGER NOT NULL DEFAULT 0, `greeting` TEXT NOT NULL DEFAULT '')");
        // itemStatus is the only column here whose default is 1; every other defaulted integer
        // column in this schema defaults to 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Items` (`count` INTEGER NOT NULL, `date` INTEGER, `name` TEXT, `description` TEXT, `quantity` INTEGER NOT NULL, `companyId` INTEGER NOT NULL, `cost` REAL NOT NULL, `tax` TEXT NOT NULL, `discount` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itemStatus` INTEGER NOT NULL DEFAULT 1)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Taxes` (`title` TEXT, `date` INTEGER NOT NULL, `percentage` REAL, `inclusive` INTEGER NOT NULL, `companyId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Terms` (`date` INTEGER, `title` TEXT, `description` TEXT, `companyId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserInfo` (`industry` TEXT, `sendingBehaviour` TEXT, `sendingMedium` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // All three data columns are NOT NULL with no default, so every insert must supply
        // defaultCompany, defaultCurrency and defaultTemplate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DefaultSettings` (`defaultCompany` INTEGER NOT NULL, `defaultCurrency` TEXT NOT NULL, `defaultTemplate` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Same definition as MIGRATION_5_6 in AppDatabaseProvider, and the v6-v8 columns above are
        // appended after `id` with the migrations' definitions, so fresh and migrated files match.
        _db.execSQL("CREATE TABLE IF NOT EXISTS BankDetail (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, company_id INTEGER NOT NULL DEFAULT 0, bank_name TEXT NOT NULL DEFAULT '', account_title TEXT NOT NULL DEFAULT '', account_number TEXT NOT NULL DEFAULT '', swift_code TEXT NOT NULL DEFAULT '', bank_status INTEGER NOT NULL DEFAULT 0)");
        // RoomOpenHelper reads the hash stored in this single-row table on later opens and
        // compares it with the hash given to its constructor.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This literal must stay identical to the first string passed at the end of the callback
        // constructor below, since both describe the same schema; changing any CREATE statement
        // above without updating both leaves them out of step. Row id 42 is fixed, so INSERT OR
        // REPLACE keeps exactly one row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8488d50591411c88f58592ddd872e16e')");
      }

      // Used when the framework rebuilds the schema destructively instead of migrating. IF EXISTS
      // lets a table that was never created be skipped without stopping the rest.
      // room_master_table is not in this list.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Companies`");
        _db.execSQL("DROP TABLE IF EXISTS `Customers`");
        _db.execSQL("DROP TABLE IF EXISTS `Invoices`");
        _db.execSQL("DROP TABLE IF EXISTS `Items`");
        _db.execSQL("DROP TABLE IF EXISTS `Taxes`");
        _db.execSQL("DROP TABLE IF EXISTS `Terms`");
        _db.execSQL("DROP TABLE IF EXISTS `UserInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `DefaultSettings`");
        _db.execSQL("DROP TABLE IF EXISTS `BankDetail`");
        // The listener list may be null, so it is checked before looping. The tables are dropped
        // first, and each listener is called afterwards.
        if (RoomDB_Impl.this.mCallbacks != null) {
          // The size is read once before the first pass, so a listener added while the loop runs
          // is not called this time.
          for (int _i = 0, _size = RoomDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) RoomDB_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      // On a fresh file RoomOpenHelper calls this after createAllTables, so each listener's
      // onCreate already finds the nine tables in place.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // The same null guard is used here; with no listeners this step does nothing.
        if (RoomDB_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = RoomDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) RoomDB_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      // Runs on every open, after RoomOpenHelper has finished creating or migrating and has
      // checked the stored hash.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // keep a reference to the opened database
        RoomDB_Impl.this.mDatabase = _db;
        // The opened database is stored and passed to internalInitInvalidationTracker before any
        // listener runs, so listeners see
        // a fully set up instance.
        RoomDB_Impl.this.internalInitInvalidationTracker(_db);
        // Listeners run last, after mDatabase is set and the tracker is initialised.
        if (RoomDB_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = RoomDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) RoomDB_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Removes any FTS sync triggers before migration code touches the tables. No statement above
      // creates an FTS table, so on this schema the call finds nothing of its own to remove.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // This runs before the table check in onValidateSchema, using the same database handle.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Every column entry below must mirror the CREATE statement for its table exactly: type
      // name, NOT NULL as true in the third argument, and 1 in the fourth argument only for the
      // primary key.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity equals the column count, for example 13 for Companies: twelve data columns plus
        // id.
        final HashMap<String, TableInfo.Column> _columnsCompanies = new HashMap<String, TableInfo.Column>(13);
        // The last three arguments are the default value, the column's origin, and the primary-key
        // position before them. Because the default is null on this expected side, the DEFAULT
        // clauses in the SQL are not compared. The final 1 marks the column as described from the
        // entity, as opposed to read from the file.
        _columnsCompanies.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsCompanies.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsCompanies.put("tagLine", new TableInfo.Column("tagLine", "TEXT", false, 0, null, 1));
        _columnsCompanies.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, 1));
        _columnsCompanies.put("phonenum", new TableInfo.Column("phonenum", "TEXT", false, 0, null, 1));
        _columnsCompanies.put("buildingAddress", new TableInfo.Column("buildingAddress", "TEXT", false, 0, null, 1));
        _columnsCompanies.put("postalCode", new TableInfo.Column("postalCode", "TEXT", false, 0, null, 1));
        _columnsCompanies.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, 1));
        _columnsCompanies.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, 1));
        _columnsCompanies.put("logo", new TableInfo.Column("logo", "TEXT", false, 0, null, 1));
        // The 1 is the column's position in the primary key. A single-column key uses 1, and every
        // other column passes 0.
        _columnsCompanies.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCompanies.put("nationalTaxName", new TableInfo.Column("nationalTaxName", "TEXT", true, 0, null, 1));
        _columnsCompanies.put("nationalTaxNumber", new TableInfo.Column("nationalTaxNumber", "TEXT", true, 0, null, 1));
        // Both sets are empty because no CREATE statement declares a foreign key or an index. A
        // stored table that has either one will fail the match.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCompanies = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCompanies = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCompanies = new TableInfo("Companies", _columnsCompanies, _foreignKeysCompanies, _indicesCompanies);
        // TableInfo.read asks SQLite for the table's current columns, keys and indices, which
        // gives the side to compare against. A table that is missing reads back with no columns
        // and so fails the match.
        final TableInfo _existingCompanies = TableInfo.read(_db, "Companies");
        // The first table whose stored layout differs from the expected one ends the check with
        // false, and the message carries both descriptions. Tables later in this method are then
        // not examined.
        if (! _infoCompanies.equals(_existingCompanies)) {
          // The class name in this message is a plain literal and serves only as diagnostic text.
          // RoomOpenHelper receives the false result and decides how to report it.
          return new RoomOpenHelper.ValidationResult(false, "Companies(com.garrorex.invoicemaker.classes.ClassCompany).\n"
                  + " Expected:\n" + _infoCompanies + "\n"
                  + " Found:\n" + _existingCompanies);
        }
        // Customers drops Companies' tagLine and logo and adds companyId, which gives 12 columns:
        // eleven data columns plus id.
        final HashMap<String, TableInfo.Column> _columnsCustomers = new HashMap<String, TableInfo.Column>(12);
        _columnsCustomers.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsCustomers.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsCustomers.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, 1));
        _columnsCustomers.put("phonenum", new TableInfo.Column("phonenum", "TEXT", false, 0, null, 1));
        _columnsCustomers.put("companyId", new TableInfo.Column("companyId", "INTEGER", true, 0, null, 1));
        _columnsCustomers.put("buildingAddress", new TableInfo.Column("buildingAddress", "TEXT", false, 0, null, 1));
        _columnsCustomers.put("postalCode", new TableInfo.Column("postalCode", "TEXT", false, 0, null, 1));
        _columnsCustomers.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, 1));
        _columnsCustomers.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, 1));
        _columnsCustomers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCustomers.put("nationalTaxName", new TableInfo.Column("nationalTaxName", "TEXT", true, 0, null, 1));
        _columnsCustomers.put("nationalTaxNumber", new TableInfo.Column("nationalTaxNumber", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomers = new TableInfo("Customers", _columnsCustomers, _foreignKeysCustomers, _indicesCustomers);
        final TableInfo _existingCustomers = TableInfo.read(_db, "Customers");
        if (! _infoCustomers.equals(_existingCustomers)) {
          return new RoomOpenHelper.ValidationResult(false, "Customers(com.garrorex.invoicemaker.classes.ClassClient).\n"
                  + " Expected:\n" + _infoCustomers + "\n"
                  + " Found:\n" + _existingCustomers);
        }
        // 34 entries: 33 data columns plus id, matching the long Invoices CREATE statement column
        // for column.
        final HashMap<String, TableInfo.Column> _columnsInvoices = new HashMap<String, TableInfo.Column>(34);
        // date is nullable here while Companies and Customers mark it NOT NULL, so each flag must
        // copy its own table's statement and not a neighbour's.
        _columnsInvoices.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, 1));
        _columnsInvoices.put("number", new TableInfo.Column("number", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("currency", new TableInfo.Column("currency", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("currencyformat", new TableInfo.Column("currencyformat", "INTEGER", false, 0, null, 1));
        _columnsInvoices.put("signature", new TableInfo.Column("signature", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("clientSignature", new TableInfo.Column("clientSignature", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("logo", new TableInfo.Column("logo", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("templateid", new TableInfo.Column("templateid", "INTEGER", false, 0, null, 1));
        _columnsInvoices.put("invoicedate", new TableInfo.Column("invoicedate", "TEXT", false, 0, null, 1));
        // company, customer and term are the only NOT NULL integers among the first twenty-two
        // columns. The SQL gives them no default, and the check requires the same flag.
        _columnsInvoices.put("company", new TableInfo.Column("company", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("customer", new TableInfo.Column("customer", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("term", new TableInfo.Column("term", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("shipping", new TableInfo.Column("shipping", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("isShipping", new TableInfo.Column("isShipping", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("shipto", new TableInfo.Column("shipto", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("item", new TableInfo.Column("item", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("tax", new TableInfo.Column("tax", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, 1));
        _columnsInvoices.put("paid", new TableInfo.Column("paid", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("discount", new TableInfo.Column("discount", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("pdf", new TableInfo.Column("pdf", "TEXT", false, 0, null, 1));
        // Here companyId is declared TEXT, matching the Invoices CREATE statement; the other
        // tables declare it INTEGER, and each map must follow its own table's SQL.
        _columnsInvoices.put("companyId", new TableInfo.Column("companyId", "TEXT", true, 0, null, 1));
        _columnsInvoices.put("invoiceType", new TableInfo.Column("invoiceType", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("estimateTypeOrInvoiceStatus", new TableInfo.Column("estimateTypeOrInvoiceStatus", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("estimateId", new TableInfo.Column("estimateId", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("signatureId", new TableInfo.Column("signatureId", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("clientSignatureId", new TableInfo.Column("clientSignatureId", "INTEGER", true, 0, null, 1));
        // As in every table here, id is the only column with primary-key position 1.
        _columnsInvoices.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        // These five columns were declared with defaults in SQL. Only their type and NOT NULL flag
        // take part in the match, because the expected default is null.
        _columnsInvoices.put("show_bank_details", new TableInfo.Column("show_bank_details", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("show_previous_balance", new TableInfo.Column("show_previous_balance", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("bankDetail", new TableInfo.Column("bankDetail", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("showNationalTaxNumber", new TableInfo.Column("showNationalTaxNumber", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("greeting", new TableInfo.Column("greeting", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInvoices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInvoices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInvoices = new TableInfo("Invoices", _columnsInvoices, _foreignKeysInvoices, _indicesInvoices);
        final TableInfo _existingInvoices = TableInfo.read(_db, "Invoices");
        if (! _infoInvoices.equals(_existingInvoices)) {
          return new RoomOpenHelper.ValidationResult(false, "Invoices(com.garrorex.invoicemaker.classes.ClassRoomInvoice).\n"
                  + " Expected:\n" + _infoInvoices + "\n"
                  + " Found:\n" + _existingInvoices);
        }
        // Items has 11 entries: ten data columns plus id.
        final HashMap<String, TableInfo.Column> _columnsItems = new HashMap<String, TableInfo.Column>(11);
        _columnsItems.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
        _columnsItems.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, 1));
        _columnsItems.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsItems.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsItems.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, null, 1));
        _columnsItems.put("companyId", new TableInfo.Column("companyId", "INTEGER", true, 0, null, 1));
        // cost and discount are REAL NOT NULL, while percentage in Taxes is REAL but nullable. The
        // flag follows each table's own statement.
        _columnsItems.put("cost", new TableInfo.Column("cost", "REAL", true, 0, null, 1));
        _columnsItems.put("tax", new TableInfo.Column("tax", "TEXT", true, 0, null, 1));
        _columnsItems.put("discount", new TableInfo.Column("discount", "REAL", true, 0, null, 1));
        _columnsItems.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        // itemStatus must stay INTEGER NOT NULL with position 0. Its SQL default of 1 is not
        // checked here.
        _columnsItems.put("itemStatus", new TableInfo.Column("itemStatus", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItems = new TableInfo("Items", _columnsItems, _foreignKeysItems, _indicesItems);
        final TableInfo _existingItems = TableInfo.read(_db, "Items");
        if (! _infoItems.equals(_existingItems)) {
          return new RoomOpenHelper.ValidationResult(false, "Items(com.garrorex.invoicemaker.classes.ClassInvoiceItem).\n"
                  + " Expected:\n" + _infoItems + "\n"
                  + " Found:\n" + _existingItems);
        }
        // Taxes has 6 entries: five data columns plus id.
        final HashMap<String, TableInfo.Column> _columnsTaxes = new HashMap<String, TableInfo.Column>(6);
        _columnsTaxes.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsTaxes.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        // percentage is the only nullable numeric column in Taxes; a null value is allowed to be
        // stored.
        _columnsTaxes.put("percentage", new TableInfo.Column("percentage", "REAL", false, 0, null, 1));
        _columnsTaxes.put("inclusive", new TableInfo.Column("inclusive", "INTEGER", true, 0, null, 1));
        _columnsTaxes.put("companyId", new TableInfo.Column("companyId", "INTEGER", true, 0, null, 1));
        _columnsTaxes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaxes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaxes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaxes = new TableInfo("Taxes", _columnsTaxes, _foreignKeysTaxes, _indicesTaxes);
        final TableInfo _existingTaxes = TableInfo.read(_db, "Taxes");
        if (! _infoTaxes.equals(_existingTaxes)) {
          return new RoomOpenHelper.ValidationResult(false, "Taxes(com.garrorex.invoicemaker.classes.ClassTax).\n"
                  + " Expected:\n" + _infoTaxes + "\n"
                  + " Found:\n" + _existingTaxes);
        }
        // Terms has 5 entries: four data columns plus id.
        final HashMap<String, TableInfo.Column> _columnsTerms = new HashMap<String, TableInfo.Column>(5);
        _columnsTerms.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, 1));
        _columnsTerms.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsTerms.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsTerms.put("companyId", new TableInfo.Column("companyId", "INTEGER", true, 0, null, 1));
        _columnsTerms.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTerms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTerms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTerms = new TableInfo("Terms", _columnsTerms, _foreignKeysTerms, _indicesTerms);
        final TableInfo _existingTerms = TableInfo.read(_db, "Terms");
        if (! _infoTerms.equals(_existingTerms)) {
          return new RoomOpenHelper.ValidationResult(false, "Terms(com.garrorex.invoicemaker.classes.ClassTerm).\n"
                  + " Expected:\n" + _infoTerms + "\n"
                  + " Found:\n" + _existingTerms);
        }
        // UserInfo has 4 entries and, unlike most tables, no companyId or date column.
        final HashMap<String, TableInfo.Column> _columnsUserInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsUserInfo.put("industry", new TableInfo.Column("industry", "TEXT", false, 0, null, 1));
        _columnsUserInfo.put("sendingBehaviour", new TableInfo.Column("sendingBehaviour", "TEXT", false, 0, null, 1));
        _columnsUserInfo.put("sendingMedium", new TableInfo.Column("sendingMedium", "TEXT", false, 0, null, 1));
        _columnsUserInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserInfo = new TableInfo("UserInfo", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
        final TableInfo _existingUserInfo = TableInfo.read(_db, "UserInfo");
        if (! _infoUserInfo.equals(_existingUserInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "UserInfo(com.garrorex.invoicemaker.classes.UserInfo).\n"
                  + " Expected:\n" + _infoUserInfo + "\n"
                  + " Found:\n" + _existingUserInfo);
        }
        // DefaultSettings has 4 entries, and every one of them is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsDefaultSettings = new HashMap<String, TableInfo.Column>(4);
        _columnsDefaultSettings.put("defaultCompany", new TableInfo.Column("defaultCompany", "INTEGER", true, 0, null, 1));
        _columnsDefaultSettings.put("defaultCurrency", new TableInfo.Column("defaultCurrency", "TEXT", true, 0, null, 1));
        _columnsDefaultSettings.put("defaultTemplate", new TableInfo.Column("defaultTemplate", "INTEGER", true, 0, null, 1));
        _columnsDefaultSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDefaultSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDefaultSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDefaultSettings = new TableInfo("DefaultSettings", _columnsDefaultSettings, _foreignKeysDefaultSettings, _indicesDefaultSettings);
        final TableInfo _existingDefaultSettings = TableInfo.read(_db, "DefaultSettings");
        if (! _infoDefaultSettings.equals(_existingDefaultSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "DefaultSettings(com.garrorex.invoicemaker.classes.DefaultSettings).\n"
                  + " Expected:\n" + _infoDefaultSettings + "\n"
                  + " Found:\n" + _existingDefaultSettings);
        }
        // BankDetail is created with unquoted snake_case names and a DEFAULT on id. Only the
        // names, the types, the NOT NULL flags and the key position are matched here.
        final HashMap<String, TableInfo.Column> _columnsBankDetail = new HashMap<String, TableInfo.Column>(7);
        _columnsBankDetail.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBankDetail.put("company_id", new TableInfo.Column("company_id", "INTEGER", true, 0, null, 1));
        _columnsBankDetail.put("bank_name", new TableInfo.Column("bank_name", "TEXT", true, 0, null, 1));
        _columnsBankDetail.put("account_title", new TableInfo.Column("account_title", "TEXT", true, 0, null, 1));
        _columnsBankDetail.put("account_number", new TableInfo.Column("account_number", "TEXT", true, 0, null, 1));
        _columnsBankDetail.put("swift_code", new TableInfo.Column("swift_code", "TEXT", true, 0, null, 1));
        _columnsBankDetail.put("bank_status", new TableInfo.Column("bank_status", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBankDetail = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBankDetail = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBankDetail = new TableInfo("BankDetail", _columnsBankDetail, _foreignKeysBankDetail, _indicesBankDetail);
        final TableInfo _existingBankDetail = TableInfo.read(_db, "BankDetail");
        if (! _infoBankDetail.equals(_existingBankDetail)) {
          return new RoomOpenHelper.ValidationResult(false, "BankDetail(com.garrorex.invoicemaker.classes.ClassBankDetail).\n"
                  + " Expected:\n" + _infoBankDetail + "\n"
                  + " Found:\n" + _existingBankDetail);
        }
        // This point is reached only when all nine tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8488d50591411c88f58592ddd872e16e", "2d21fc99c64fdd37345334630d735266");
    // The builder gets the name and callback from the configuration, and the helper is produced by
    // the factory that the configuration holds.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    // A null name here makes the framework helper open an in-memory database rather than a file.
    _sqliteConfig.name(configuration.name);
    _sqliteConfig.callback(_openCallback);
    // The factory picks the concrete helper class. RoomOpenHelper, set as its callback, receives
    // the create, upgrade, downgrade and open events and routes them to the delegate above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig.build());
    return _helper;
  }

  /**
   * The base class calls this while it initialises. The tracker records writes to the listed
   * tables so that observers of those tables can be told of changes.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The nine names must be the same set as in the CREATE and DELETE statements; a new table
    // needs adding in all three places. No shadow tables or views are registered, so both maps are
    // empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Companies","Customers","Invoices","Items","Taxes","Terms","UserInfo","DefaultSettings","BankDetail");
  }

  /**
   * Empties all nine tables but keeps their structure and the hash row in room_master_table, then
   * compacts the file. assertNotMainThread fails on the main thread unless main-thread queries
   * were allowed when the database was built.
   */
  @Override
  public void clearAllTables() {
    // super.assertNotMainThread() runs before the database handle is taken.
    super.assertNotMainThread();
    // getWritableDatabase opens the file if it is not open yet, and that can run createAllTables
    // or a migration before any delete happens.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes sit between super.beginTransaction() and super.setTransactionSuccessful(). If
      // any DELETE throws, the latter is skipped, while super.endTransaction() in the finally block
      // still runs.
      super.beginTransaction();
      // The deletes go one table at a time, in the order the tables were created.
      _db.execSQL("DELETE FROM `Companies`");
      _db.execSQL("DELETE FROM `Customers`");
      _db.execSQL("DELETE FROM `Invoices`");
      _db.execSQL("DELETE FROM `Items`");
      _db.execSQL("DELETE FROM `Taxes`");
      _db.execSQL("DELETE FROM `Terms`");
      _db.execSQL("DELETE FROM `UserInfo`");
      _db.execSQL("DELETE FROM `DefaultSettings`");
      _db.execSQL("DELETE FROM `BankDetail`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached. Otherwise all nine
      // deletes roll back together, and the exception continues after the finally block.
      super.endTransaction();
      // Because it sits in finally, the checkpoint runs even after a failed delete. The cursor is
      // closed at once since only the side effect is wanted: pages in the write-ahead log move
      // into the main file, so the VACUUM that follows can shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside an open transaction, so it runs only when none is active.
      if (!_db.inTransaction()) {
        // VACUUM rebuilds the file and releases the space the deletes freed. When a caller's outer
        // transaction is still open, inTransaction stays true and this step is skipped.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Lazily creates one TaxDao per database and then returns the same instance. Two threads that
   * both see null first are serialized by the lock, and the second re-check keeps a second
   * instance from being made.
   */
  @Override
  public TaxDao taxDao() {
    // Once the field is set, this is the lock-free fast path, and each later call returns here.
    if (taxDao != null) {
      return taxDao;
    } else {
      synchronized(this) {
        if(taxDao == null) {
          taxDao = new app.dao.TaxDaoImpl(this);
        }
        // The return sits inside the lock, so it gives back the value just written or the one
        // another thread stored before this thread acquired the lock.
        return taxDao;
      }
    }
  }

  /**
   * Same double-checked creation as taxDao(): a single TermDao, built on first use.
   */
  @Override
  public TermDao termDao() {
    if (termDao != null) {
      return termDao;
    } else {
      synchronized(this) {
        if(termDao == null) {
          termDao = new app.dao.TermDaoImpl(this);
        }
        // Either way the caller gets the single TermDao held in termDao.
        return termDao;
      }
    }
  }

  /**
   * The accessor clientDao and field customerDao hold a ClientDao built from ClientDao_Impl;
   * one instance is created on first use.
   */
  @Override
  public ClientDao clientDao() {
    if (customerDao != null) {
      return customerDao;
    } else {
      synchronized(this) {
        if(customerDao == null) {
          // The stored object is an app.dao.ClientDaoImpl, built with this database.
          customerDao = new app.dao.ClientDaoImpl(this);
        }
        return customerDao;
      }
    }
  }

  /**
   * Same double-checked creation for the single InvoiceDao.
   */
  @Override
  public InvoiceDao invoiceDao() {
    if (invoiceDao != null) {
      return invoiceDao;
    } else {
      synchronized(this) {
        if(invoiceDao == null) {
          invoiceDao = new app.dao.InvoiceDaoImpl(this);
        }
        // Every caller receives this same InvoiceDao once it has been set.
        return invoiceDao;
      }
    }
  }

  /**
   * The accessor and field are named itemDao and hold the single InvoiceItemDao.
   */
  @Override
  public InvoiceItemDao itemDao() {
    if (itemDao != null) {
      return itemDao;
    } else {
      synchronized(this) {
        if(itemDao == null) {
          // An ItemDaoImpl is what itemDao() hands out as the InvoiceItemDao.
          itemDao = new app.dao.ItemDaoImpl(this);
        }
        return itemDao;
      }
    }
  }

  /**
   * Same double-checked creation for the single CompanyDao.
   */
  @Override
  public CompanyDao companyDao() {
    if (companyDao != null) {
      return companyDao;
    } else {
      synchronized(this) {
        if(companyDao == null) {
          companyDao = new app.dao.CompanyDaoImpl(this);
        }
        // Every caller receives this same CompanyDao once it has been set.
        return companyDao;
      }
    }
  }

  /**
   * Same double-checked creation for the single BankDetailDao.
   */
  @Override
  public BankDetailDao bankDetailDao() {
    if (bankDetailDao != null) {
      return bankDetailDao;
    } else {
      synchronized(this) {
        if(bankDetailDao == null) {
          bankDetailDao = new app.dao.BankDetailDaoImpl(this);
        }
        // The lock is the database object itself, the same one the other six accessors use, so
        // only one DAO is being created at any moment.
        return bankDetailDao;
      }
    }
  }
}
