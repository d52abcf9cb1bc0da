package com.example.roomdbexample.RoomDatabase;

import c.u.j_2;
import c.u.l_2;

import app.invoice.data.dao.ClientDao;
import app.invoice.data.dao.CompanyDao;
import app.invoice.data.dao.InvoiceDao;
import app.invoice.data.dao.InvoiceItemDao;
import app.invoice.data.dao.TaxDao;
import app.invoice.data.dao.TermDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class RoomDB_Impl extends RoomDB {
  /**
   * All six DAO fields are volatile because each accessor reads them outside the lock. That lets
   * one thread see a DAO created by another without a half-built object.
   */
  public volatile TaxDao taxDao;

  public volatile TermDao termDao;

  public volatile ClientDao customerDao;

  public volatile InvoiceDao invoiceDao;

  public volatile InvoiceItemDao itemDao;

  public volatile CompanyDao companyDao;

  @Override
  public c.w.a.c_2 g(c.u.a configuration) {
    // The callback object built here bundles table creation, dropping, opening and schema checking
    // for the eight tables; the two string literals passed after it at its closing line belong to
    // the same definition.
    final l_2 _openCallback = new l_2(configuration, new l_2.a(5) {
      @Override
      public void a(c.w.a.b_2 _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Companies` (`date` INTEGER NOT NULL, `name` TEXT, `tagLine` TEXT, `email` TEXT, `phonenum` TEXT, `buildingAddress` TEXT, `postalCode` TEXT, `city` TEXT, `country` TEXT, `logo` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Customers` (`date` INTEGER NOT NULL, `name` TEXT, `email` TEXT, `phonenum` TEXT, `companyId` INTEGER NOT NULL, `buildingAddress` TEXT, `postalCode` TEXT, `city` TEXT, `country` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Invoices` (`date` INTEGER, `number` TEXT, `color` TEXT, `currency` TEXT, `currencyformat` INTEGER, `signature` TEXT, `clientSignature` TEXT, `logo` TEXT, `templateid` INTEGER, `invoicedate` TEXT, `company` INTEGER NOT NULL, `customer` INTEGER NOT NULL, `term` INTEGER NOT NULL, `shipping` TEXT, `isShipping` INTEGER NOT NULL, `shipto` TEXT, `item` TEXT, `tax` TEXT, `status` INTEGER, `paid` TEXT, `discount` TEXT, `pdf` TEXT, `companyId` TEXT NOT NULL, `invoiceType` INTEGER NOT NULL, `estimateTypeOrInvoiceStatus` INTEGER NOT NULL, `estimateId` INTEGER NOT NULL, `signatureId` INTEGER NOT NULL, `clientSignatureId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Items` (`count` INTEGER NOT NULL, `date` INTEGER, `name` TEXT, `description` TEXT, `quantity` INTEGER NOT NULL, `companyId` INTEGER NOT NULL, `cost` REAL NOT NULL, `tax` TEXT NOT NULL, `discount` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Taxes` (`title` TEXT, `date` INTEGER NOT NULL, `percentage` REAL, `inclusive` INTEGER NOT NULL, `companyId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Terms` (`date` INTEGER, `title` TEXT, `description` TEXT, `companyId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserInfo` (`industry` TEXT, `sendingBehaviour` TEXT, `sendingMedium` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DefaultSettings` (`defaultCompany` INTEGER NOT NULL, `defaultCurrency` TEXT NOT NULL, `defaultTemplate` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This literal must stay identical to the first string passed at the end of the callback
        // constructor below, since both describe the same schema; changing any CREATE statement
        // above without updating both leaves them out of step. Row id 42 is fixed, so INSERT OR
        // REPLACE keeps exactly one row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7204508e410692c13194801dcc226944')");
      }

      @Override
      public void b(c.w.a.b_2 _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Companies`");
        _db.execSQL("DROP TABLE IF EXISTS `Customers`");
        _db.execSQL("DROP TABLE IF EXISTS `Invoices`");
        _db.execSQL("DROP TABLE IF EXISTS `Items`");
        _db.execSQL("DROP TABLE IF EXISTS `Taxes`");
        _db.execSQL("DROP TABLE IF EXISTS `Terms`");
        _db.execSQL("DROP TABLE IF EXISTS `UserInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `DefaultSettings`");
        // The listener list may be null, so it is checked before looping. The tables are dropped
        // first, and each listener is called afterwards.
        if (RoomDB_Impl.this.g != null) {
          for (int _i = 0, _size = RoomDB_Impl.this.g.size(); _i < _size; _i++) {
            ((j_2.b_2) RoomDB_Impl.this.g.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void c(c.w.a.b_2 _db) {
        // The same null guard is used here; with no listeners this step does nothing.
        if (RoomDB_Impl.this.g != null) {
          for (int _i = 0, _size = RoomDB_Impl.this.g.size(); _i < _size; _i++) {
            ((j_2.b_2) RoomDB_Impl.this.g.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(c.w.a.b_2 _db) {
        // keep a reference to the opened database
        RoomDB_Impl.this.a_4 = _db;
        // The opened database is stored and passed to n before any listener runs, so listeners see
        // a fully set up instance.
        RoomDB_Impl.this.n(_db);
        if (RoomDB_Impl.this.g != null) {
          for (int _i = 0, _size = RoomDB_Impl.this.g.size(); _i < _size; _i++) {
            ((j_2.b_2) RoomDB_Impl.this.g.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void e(c.w.a.b_2 _db) {
      }

      @Override
      public void f(c.w.a.b_2 _db) {
        // This runs before the table check in g, using the same database handle.
        c.u.s.c_2.a(_db);
      }

      // Every column entry below must mirror the CREATE statement for its table exactly: type
      // name, NOT NULL as true in the third argument, and 1 in the fourth argument only for the
      // primary key.
      @Override
      public l_2.b_2 g(c.w.a.b_2 _db) {
        // Capacity equals the column count, for example 11 for Companies: ten data columns plus
        // id.
        final HashMap<String, c.u.s.e_2.a> _columnsCompanies = new HashMap<String, c.u.s.e_2.a>(11);
        _columnsCompanies.put("date", new c.u.s.e_2.a("date", "INTEGER", true, 0, null, 1));
        _columnsCompanies.put("name", new c.u.s.e_2.a("name", "TEXT", false, 0, null, 1));
        _columnsCompanies.put("tagLine", new c.u.s.e_2.a("tagLine", "TEXT", false, 0, null, 1));
        _columnsCompanies.put("email", new c.u.s.e_2.a("email", "TEXT", false, 0, null, 1));
        _columnsCompanies.put("phonenum", new c.u.s.e_2.a("phonenum", "TEXT", false, 0, null, 1));
        _columnsCompanies.put("buildingAddress", new c.u.s.e_2.a("buildingAddress", "TEXT", false, 0, null, 1));
        _columnsCompanies.put("postalCode", new c.u.s.e_2.a("postalCode", "TEXT", false, 0, null, 1));
        _columnsCompanies.put("city", new c.u.s.e_2.a("city", "TEXT", false, 0, null, 1));
        _columnsCompanies.put("country", new c.u.s.e_2.a("country", "TEXT", false, 0, null, 1));
        _columnsCompanies.put("logo", new c.u.s.e_2.a("logo", "TEXT", false, 0, null, 1));
        _columnsCompanies.put("id", new c.u.s.e_2.a("id", "INTEGER", true, 1, null, 1));
        final HashSet<c.u.s.e_2.b_2> _foreignKeysCompanies = new HashSet<c.u.s.e_2.b_2>(0);
        final HashSet<c.u.s.e_2.d_2> _indicesCompanies = new HashSet<c.u.s.e_2.d_2>(0);
        final c.u.s.e_2 _infoCompanies = new c.u.s.e_2("Companies", _columnsCompanies, _foreignKeysCompanies, _indicesCompanies);
        final c.u.s.e_2 _existingCompanies = c.u.s.e_2.a(_db, "Companies");
        // The first table whose stored layout differs from the expected one ends the check with
        // false, and the message carries both descriptions. Tables later in this method are then
        // not examined.
        if (! _infoCompanies.equals(_existingCompanies)) {
          return new l_2.b_2(false, "Companies(com.garrorex.invoicemaker.classes.ClassCompany).\n"
                  + " Expected:\n" + _infoCompanies + "\n"
                  + " Found:\n" + _existingCompanies);
        }
        final HashMap<String, c.u.s.e_2.a> _columnsCustomers = new HashMap<String, c.u.s.e_2.a>(10);
        _columnsCustomers.put("date", new c.u.s.e_2.a("date", "INTEGER", true, 0, null, 1));
        _columnsCustomers.put("name", new c.u.s.e_2.a("name", "TEXT", false, 0, null, 1));
        _columnsCustomers.put("email", new c.u.s.e_2.a("email", "TEXT", false, 0, null, 1));
        _columnsCustomers.put("phonenum", new c.u.s.e_2.a("phonenum", "TEXT", false, 0, null, 1));
        _columnsCustomers.put("companyId", new c.u.s.e_2.a("companyId", "INTEGER", true, 0, null, 1));
        _columnsCustomers.put("buildingAddress", new c.u.s.e_2.a("buildingAddress", "TEXT", false, 0, null, 1));
        _columnsCustomers.put("postalCode", new c.u.s.e_2.a("postalCode", "TEXT", false, 0, null, 1));
        _columnsCustomers.put("city", new c.u.s.e_2.a("city", "TEXT", false, 0, null, 1));
        _columnsCustomers.put("country", new c.u.s.e_2.a("country", "TEXT", false, 0, null, 1));
        _columnsCustomers.put("id", new c.u.s.e_2.a("id", "INTEGER", true, 1, null, 1));
        final HashSet<c.u.s.e_2.b_2> _foreignKeysCustomers = new HashSet<c.u.s.e_2.b_2>(0);
        final HashSet<c.u.s.e_2.d_2> _indicesCustomers = new HashSet<c.u.s.e_2.d_2>(0);
        final c.u.s.e_2 _infoCustomers = new c.u.s.e_2("Customers", _columnsCustomers, _foreignKeysCustomers, _indicesCustomers);
        final c.u.s.e_2 _existingCustomers = c.u.s.e_2.a(_db, "Customers");
        if (! _infoCustomers.equals(_existingCustomers)) {
          return new l_2.b_2(false, "Customers(com.garrorex.invoicemaker.classes.ClassClient).\n"
                  + " Expected:\n" + _infoCustomers + "\n"
                  + " Found:\n" + _existingCustomers);
        }
        final HashMap<String, c.u.s.e_2.a> _columnsInvoices = new HashMap<String, c.u.s.e_2.a>(29);
        _columnsInvoices.put("date", new c.u.s.e_2.a("date", "INTEGER", false, 0, null, 1));
        _columnsInvoices.put("number", new c.u.s.e_2.a("number", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("color", new c.u.s.e_2.a("color", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("currency", new c.u.s.e_2.a("currency", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("currencyformat", new c.u.s.e_2.a("currencyformat", "INTEGER", false, 0, null, 1));
        _columnsInvoices.put("signature", new c.u.s.e_2.a("signature", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("clientSignature", new c.u.s.e_2.a("clientSignature", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("logo", new c.u.s.e_2.a("logo", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("templateid", new c.u.s.e_2.a("templateid", "INTEGER", false, 0, null, 1));
        _columnsInvoices.put("invoicedate", new c.u.s.e_2.a("invoicedate", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("company", new c.u.s.e_2.a("company", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("customer", new c.u.s.e_2.a("customer", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("term", new c.u.s.e_2.a("term", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("shipping", new c.u.s.e_2.a("shipping", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("isShipping", new c.u.s.e_2.a("isShipping", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("shipto", new c.u.s.e_2.a("shipto", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("item", new c.u.s.e_2.a("item", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("tax", new c.u.s.e_2.a("tax", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("status", new c.u.s.e_2.a("status", "INTEGER", false, 0, null, 1));
        _columnsInvoices.put("paid", new c.u.s.e_2.a("paid", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("discount", new c.u.s.e_2.a("discount", "TEXT", false, 0, null, 1));
        _columnsInvoices.put("pdf", new c.u.s.e_2.a("pdf", "TEXT", false, 0, null, 1));
        // Here companyId is declared TEXT, matching the Invoices CREATE statement; the other
        // tables declare it INTEGER, and each map must follow its own table's SQL.
        _columnsInvoices.put("companyId", new c.u.s.e_2.a("companyId", "TEXT", true, 0, null, 1));
        _columnsInvoices.put("invoiceType", new c.u.s.e_2.a("invoiceType", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("estimateTypeOrInvoiceStatus", new c.u.s.e_2.a("estimateTypeOrInvoiceStatus", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("estimateId", new c.u.s.e_2.a("estimateId", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("signatureId", new c.u.s.e_2.a("signatureId", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("clientSignatureId", new c.u.s.e_2.a("clientSignatureId", "INTEGER", true, 0, null, 1));
        _columnsInvoices.put("id", new c.u.s.e_2.a("id", "INTEGER", true, 1, null, 1));
        final HashSet<c.u.s.e_2.b_2> _foreignKeysInvoices = new HashSet<c.u.s.e_2.b_2>(0);
        final HashSet<c.u.s.e_2.d_2> _indicesInvoices = new HashSet<c.u.s.e_2.d_2>(0);
        final c.u.s.e_2 _infoInvoices = new c.u.s.e_2("Invoices", _columnsInvoices, _foreignKeysInvoices, _indicesInvoices);
        final c.u.s.e_2 _existingInvoices = c.u.s.e_2.a(_db, "Invoices");
        if (! _infoInvoices.equals(_existingInvoices)) {
          return new l_2.b_2(false, "Invoices(com.garrorex.invoicemaker.classes.ClassRoomInvoice).\n"
                  + " Expected:\n" + _infoInvoices + "\n"
                  + " Found:\n" + _existingInvoices);
        }
        final HashMap<String, c.u.s.e_2.a> _columnsItems = new HashMap<String, c.u.s.e_2.a>(10);
        _columnsItems.put("count", new c.u.s.e_2.a("count", "INTEGER", true, 0, null, 1));
        _columnsItems.put("date", new c.u.s.e_2.a("date", "INTEGER", false, 0, null, 1));
        _columnsItems.put("name", new c.u.s.e_2.a("name", "TEXT", false, 0, null, 1));
        _columnsItems.put("description", new c.u.s.e_2.a("description", "TEXT", false, 0, null, 1));
        _columnsItems.put("quantity", new c.u.s.e_2.a("quantity", "INTEGER", true, 0, null, 1));
        _columnsItems.put("companyId", new c.u.s.e_2.a("companyId", "INTEGER", true, 0, null, 1));
        _columnsItems.put("cost", new c.u.s.e_2.a("cost", "REAL", true, 0, null, 1));
        _columnsItems.put("tax", new c.u.s.e_2.a("tax", "TEXT", true, 0, null, 1));
        _columnsItems.put("discount", new c.u.s.e_2.a("discount", "REAL", true, 0, null, 1));
        _columnsItems.put("id", new c.u.s.e_2.a("id", "INTEGER", true, 1, null, 1));
        final HashSet<c.u.s.e_2.b_2> _foreignKeysItems = new HashSet<c.u.s.e_2.b_2>(0);
        final HashSet<c.u.s.e_2.d_2> _indicesItems = new HashSet<c.u.s.e_2.d_2>(0);
        final c.u.s.e_2 _infoItems = new c.u.s.e_2("Items", _columnsItems, _foreignKeysItems, _indicesItems);
        final c.u.s.e_2 _existingItems = c.u.s.e_2.a(_db, "Items");
        if (! _infoItems.equals(_existingItems)) {
          return new l_2.b_2(false, "Items(com.garrorex.invoicemaker.classes.ClassInvoiceItem).\n"
                  + " Expected:\n" + _infoItems + "\n"
                  + " Found:\n" + _existingItems);
        }
        final HashMap<String, c.u.s.e_2.a> _columnsTaxes = new HashMap<String, c.u.s.e_2.a>(6);
        _columnsTaxes.put("title", new c.u.s.e_2.a("title", "TEXT", false, 0, null, 1));
        _columnsTaxes.put("date", new c.u.s.e_2.a("date", "INTEGER", true, 0, null, 1));
        _columnsTaxes.put("percentage", new c.u.s.e_2.a("percentage", "REAL", false, 0, null, 1));
        _columnsTaxes.put("inclusive", new c.u.s.e_2.a("inclusive", "INTEGER", true, 0, null, 1));
        _columnsTaxes.put("companyId", new c.u.s.e_2.a("companyId", "INTEGER", true, 0, null, 1));
        _columnsTaxes.put("id", new c.u.s.e_2.a("id", "INTEGER", true, 1, null, 1));
        final HashSet<c.u.s.e_2.b_2> _foreignKeysTaxes = new HashSet<c.u.s.e_2.b_2>(0);
        final HashSet<c.u.s.e_2.d_2> _indicesTaxes = new HashSet<c.u.s.e_2.d_2>(0);
        final c.u.s.e_2 _infoTaxes = new c.u.s.e_2("Taxes", _columnsTaxes, _foreignKeysTaxes, _indicesTaxes);
        final c.u.s.e_2 _existingTaxes = c.u.s.e_2.a(_db, "Taxes");
        if (! _infoTaxes.equals(_existingTaxes)) {
          return new l_2.b_2(false, "Taxes(com.garrorex.invoicemaker.classes.ClassTax).\n"
                  + " Expected:\n" + _infoTaxes + "\n"
                  + " Found:\n" + _existingTaxes);
        }
        final HashMap<String, c.u.s.e_2.a> _columnsTerms = new HashMap<String, c.u.s.e_2.a>(5);
        _columnsTerms.put("date", new c.u.s.e_2.a("date", "INTEGER", false, 0, null, 1));
        _columnsTerms.put("title", new c.u.s.e_2.a("title", "TEXT", false, 0, null, 1));
        _columnsTerms.put("description", new c.u.s.e_2.a("description", "TEXT", false, 0, null, 1));
        _columnsTerms.put("companyId", new c.u.s.e_2.a("companyId", "INTEGER", true, 0, null, 1));
        _columnsTerms.put("id", new c.u.s.e_2.a("id", "INTEGER", true, 1, null, 1));
        final HashSet<c.u.s.e_2.b_2> _foreignKeysTerms = new HashSet<c.u.s.e_2.b_2>(0);
        final HashSet<c.u.s.e_2.d_2> _indicesTerms = new HashSet<c.u.s.e_2.d_2>(0);
        final c.u.s.e_2 _infoTerms = new c.u.s.e_2("Terms", _columnsTerms, _foreignKeysTerms, _indicesTerms);
        final c.u.s.e_2 _existingTerms = c.u.s.e_2.a(_db, "Terms");
        if (! _infoTerms.equals(_existingTerms)) {
          return new l_2.b_2(false, "Terms(com.garrorex.invoicemaker.classes.ClassTerm).\n"
                  + " Expected:\n" + _infoTerms + "\n"
                  + " Found:\n" + _existingTerms);
        }
        final HashMap<String, c.u.s.e_2.a> _columnsUserInfo = new HashMap<String, c.u.s.e_2.a>(4);
        _columnsUserInfo.put("industry", new c.u.s.e_2.a("industry", "TEXT", false, 0, null, 1));
        _columnsUserInfo.put("sendingBehaviour", new c.u.s.e_2.a("sendingBehaviour", "TEXT", false, 0, null, 1));
        _columnsUserInfo.put("sendingMedium", new c.u.s.e_2.a("sendingMedium", "TEXT", false, 0, null, 1));
        _columnsUserInfo.put("id", new c.u.s.e_2.a("id", "INTEGER", true, 1, null, 1));
        final HashSet<c.u.s.e_2.b_2> _foreignKeysUserInfo = new HashSet<c.u.s.e_2.b_2>(0);
        final HashSet<c.u.s.e_2.d_2> _indicesUserInfo = new HashSet<c.u.s.e_2.d_2>(0);
        final c.u.s.e_2 _infoUserInfo = new c.u.s.e_2("UserInfo", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
        final c.u.s.e_2 _existingUserInfo = c.u.s.e_2.a(_db, "UserInfo");
        if (! _infoUserInfo.equals(_existingUserInfo)) {
          return new l_2.b_2(false, "UserInfo(com.garrorex.invoicemaker.classes.UserInfo).\n"
                  + " Expected:\n" + _infoUserInfo + "\n"
                  + " Found:\n" + _existingUserInfo);
        }
        final HashMap<String, c.u.s.e_2.a> _columnsDefaultSettings = new HashMap<String, c.u.s.e_2.a>(4);
        _columnsDefaultSettings.put("defaultCompany", new c.u.s.e_2.a("defaultCompany", "INTEGER", true, 0, null, 1));
        _columnsDefaultSettings.put("defaultCurrency", new c.u.s.e_2.a("defaultCurrency", "TEXT", true, 0, null, 1));
        _columnsDefaultSettings.put("defaultTemplate", new c.u.s.e_2.a("defaultTemplate", "INTEGER", true, 0, null, 1));
        _columnsDefaultSettings.put("id", new c.u.s.e_2.a("id", "INTEGER", true, 1, null, 1));
        final HashSet<c.u.s.e_2.b_2> _foreignKeysDefaultSettings = new HashSet<c.u.s.e_2.b_2>(0);
        final HashSet<c.u.s.e_2.d_2> _indicesDefaultSettings = new HashSet<c.u.s.e_2.d_2>(0);
        final c.u.s.e_2 _infoDefaultSettings = new c.u.s.e_2("DefaultSettings", _columnsDefaultSettings, _foreignKeysDefaultSettings, _indicesDefaultSettings);
        final c.u.s.e_2 _existingDefaultSettings = c.u.s.e_2.a(_db, "DefaultSettings");
        if (! _infoDefaultSettings.equals(_existingDefaultSettings)) {
          return new l_2.b_2(false, "DefaultSettings(com.garrorex.invoicemaker.classes.DefaultSettings).\n"
                  + " Expected:\n" + _infoDefaultSettings + "\n"
                  + " Found:\n" + _existingDefaultSettings);
        }
        // This point is reached only when all eight tables match.
        return new l_2.b_2(true, null);
      }
    }, "7204508e410692c13194801dcc226944", "bcc27a6d2eb66befd836453faf47d52b");
    // The builder gets the name and callback from the configuration, and the helper is produced by
    // the factory that the configuration holds.
    final c.w.a.c_2.b_2.a _sqliteConfig = c.w.a.c_2.b_2.a(configuration.b);
    _sqliteConfig.c(configuration.c);
    _sqliteConfig.b(_openCallback);
    final c.w.a.c_2 _helper = configuration.a.a(_sqliteConfig.a());
    return _helper;
  }

  @Override
  public c.u.g_2 f() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The eight names must be the same set as in the CREATE and DELETE statements; a new table
    // needs adding in all three places. No shadow tables or views are registered, so both maps are
    // empty.
    return new c.u.g_2(this, _shadowTablesMap, _viewTables, "Companies","Customers","Invoices","Items","Taxes","Terms","UserInfo","DefaultSettings");
  }

  @Override
  public void d() {
    // super.a() runs before the database handle is taken.
    super.a();
    final c.w.a.b_2 _db = super.j().b();
    try {
      // All deletes sit between super.c() and super.s(). If any DELETE throws, super.s() is
      // skipped, while super.h() in the finally block still runs.
      super.c();
      // The deletes go one table at a time, in the order the tables were created.
      _db.execSQL("DELETE FROM `Companies`");
      _db.execSQL("DELETE FROM `Customers`");
      _db.execSQL("DELETE FROM `Invoices`");
      _db.execSQL("DELETE FROM `Items`");
      _db.execSQL("DELETE FROM `Taxes`");
      _db.execSQL("DELETE FROM `Terms`");
      _db.execSQL("DELETE FROM `UserInfo`");
      _db.execSQL("DELETE FROM `DefaultSettings`");
      super.s();
    } finally {
      super.h();
      _db.v("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside an open transaction, so it runs only when none is active.
      if (!_db.inTransaction()) {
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
    if (taxDao != null) {
      return taxDao;
    } else {
      synchronized(this) {
        if(taxDao == null) {
          taxDao = new app.invoice.data.dao.TaxDao_Impl(this);
        }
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
          termDao = new app.invoice.data.dao.TermDao_Impl(this);
        }
        return termDao;
      }
    }
  }

  /**
   * The accessor and field are named customerDao but hold a ClientDao built from ClientDao_Impl;
   * one instance is created on first use.
   */
  @Override
  public ClientDao customerDao() {
    if (customerDao != null) {
      return customerDao;
    } else {
      synchronized(this) {
        if(customerDao == null) {
          customerDao = new app.invoice.data.dao.ClientDao_Impl(this);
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
          invoiceDao = new app.invoice.data.dao.InvoiceDao_Impl(this);
        }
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
          itemDao = new app.invoice.data.dao.InvoiceItemDao_Impl(this);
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
          companyDao = new app.invoice.data.dao.CompanyDao_Impl(this);
        }
        return companyDao;
      }
    }
  }
}
