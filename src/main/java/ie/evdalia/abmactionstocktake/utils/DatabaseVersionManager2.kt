/*
 * Describes a SQLite schema as an ordered list of fifteen steps, each a lambda that runs one SQL
 * statement on whatever SQLiteDatabase it is given. The first five create the Products,
 * PLOCATIONS, PLOCDETAILS, Jstaff and Settings tables. The remaining ten add columns to Settings
 * and PLOCDETAILS. The order matters, because each ALTER fails unless its table was created by an
 * earlier step.
 */
package ie.evdalia.abmactionstocktake.utils

import android.database.sqlite.SQLiteDatabase
import ie.evdalia.abmactionstocktake.utils.sqlite.DatabaseInfo2

class DatabaseVersionManager2 : DatabaseInfo2() {
    /**
     * This is a custom getter, so each read builds a new list of new lambdas, and no SQL runs
     * until a caller invokes an entry with a database.
     */
    override val databaseStructure: ArrayList<((SQLiteDatabase) -> Unit)> get() {

        val statements = ArrayList<(SQLiteDatabase) -> Unit>()

        // INTEGER PRIMARY KEY makes DeviceId an alias of the rowid, so inserting null assigns the
        // next id. NOCASE makes comparisons on these text columns ignore ASCII case, so 'abc'
        // equals 'ABC'.
        statements.add {
            it.execSQL(
                """CREATE TABLE Products (DeviceId INTEGER PRIMARY KEY, UniqueId Text NOT NULL COLLATE NOCASE, ProductCode Text NOT NULL COLLATE NOCASE, ProductTitle Text COLLATE NOCASE, BarCode  text)"""
            )
        }

        // Unlike a plain INTEGER PRIMARY KEY, AUTOINCREMENT never reuses an id freed by deleting
        // the highest row, and it keeps its counter in sqlite_sequence.
        statements.add {
            it.execSQL(
                """CREATE TABLE PLOCATIONS (    DeviceId integer primary key autoincrement 
                                                    ,  LocationNo INTEGER NOT NULL
                                                    ,  LocationTitle text  COLLATE NOCASE)"""
            )
        }

        // Rows point to a product by ProductDeviceId and to a location by LocationNo, but no
        // foreign keys are declared, so SQLite checks neither link.
        statements.add {
            it.execSQL("""CREATE TABLE PLOCDETAILS(
                                DeviceId INTEGER PRIMARY KEY,
                                ProductDeviceId INTEGER NOT NULL,
                                ProductID Text NOT NULL,
                                LocationNo int NOT NULL,
                                QuantityOnHand REAL) """)
        }

        statements.add {
            it.execSQL(
                """CREATE TABLE Jstaff (   DeviceId              integer primary key autoincrement 
                                                    , UniqueId              text COLLATE NOCASE 
                                                    , StaffNo               text COLLATE NOCASE 
                                                    , StaffName             text COLLATE NOCASE 
                                                    , DefaultRateCode       text COLLATE NOCASE
                                                    , DefaultCostCentre     text collate nocase
                                                    , DefaultPOCostCentre   text collate nocase
                                                    , IsSmartphoneUser      int)"""
            )
        }

        statements.add {
            it.execSQL(
                """CREATE TABLE Settings (DeviceId INTEGER PRIMARY KEY
                                                   , WebServiceURL Text COLLATE NOCASE
                                                   , UserId Text COLLATE NOCASE
                                                   , UserName Text COLLATE NOCASE
                                                   , Password Text
                                                   , UserType int
                                                   , LocationServiceAccuracyId double
                                                   , IsLoggedOut int)"""
            )
        }

        // ADD COLUMN appends the column and gives existing rows NULL. It throws if Settings is
        // missing or already has the column, so running the same entry twice on one database
        // fails.
        statements.add {
            it.execSQL("ALTER TABLE Settings ADD COLUMN LastLocation Int")
        }

        statements.add {
            it.execSQL("ALTER TABLE Settings ADD COLUMN CompanyName Text COLLATE NOCASE")
        }

        statements.add {
            it.execSQL("ALTER TABLE Settings ADD COLUMN Qty2Edit Int")
        }

        statements.add {
            it.execSQL("ALTER TABLE Settings ADD COLUMN LocationName Text")
        }

        statements.add {
            it.execSQL("ALTER TABLE Settings ADD COLUMN ProductDeviceId Int")
        }

        statements.add {
            it.execSQL("ALTER TABLE Settings ADD COLUMN LocationNo Int")
        }

        // This is the only ALTER on PLOCDETAILS, so it depends on the PLOCDETAILS create step
        // having run first.
        statements.add {
            it.execSQL("ALTER TABLE PLOCDETAILS ADD COLUMN ToLocationNo Int")
        }

        statements.add {
            it.execSQL("ALTER TABLE Settings ADD COLUMN LastLocation2 Int")
        }

        statements.add {
            it.execSQL("ALTER TABLE Settings ADD COLUMN LocationNo2 Int")
        }

        statements.add {
            it.execSQL("ALTER TABLE Settings ADD COLUMN LocationName2 Text")
        }

        return statements

    }

    override val name: String = "ABMStockTransfer"
}
