package ie.evdalia.abmactionstocktake

import ie.evdalia.abmactionstocktake.login.SplashScreenActivity
import ie.evdalia.abmactionstocktake.utils.sqlite.DBV2
import ie.evdalia.abmlogin.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AppStartTest : AppTest() {

    @Test
    fun startCreatesTheDatabaseAndOpensTheLogin() {
        val splash = launch(SplashScreenActivity::class.java)

        assertTrue(app.getDatabasePath("ABMStockTransfer").exists())
        val columns = mapOf(
            "Products" to listOf("DeviceId", "UniqueId", "ProductCode", "ProductTitle", "BarCode"),
            "PLOCATIONS" to listOf("DeviceId", "LocationNo", "LocationTitle"),
            "PLOCDETAILS" to listOf("DeviceId", "ProductDeviceId", "ProductID", "LocationNo", "QuantityOnHand", "ToLocationNo"),
            "Jstaff" to listOf("DeviceId", "UniqueId", "StaffNo", "StaffName", "DefaultRateCode", "DefaultCostCentre",
                "DefaultPOCostCentre", "IsSmartphoneUser"),
            "Settings" to listOf("DeviceId", "WebServiceURL", "UserId", "UserName", "Password", "UserType",
                "LocationServiceAccuracyId", "IsLoggedOut", "LastLocation", "CompanyName", "Qty2Edit", "LocationName",
                "ProductDeviceId", "LocationNo", "LastLocation2", "LocationNo2", "LocationName2"),
        )
        DBV2.operate { db ->
            for ((table, expected) in columns) {
                val names = ArrayList<String>()
                // Column 1 of a table_info row is the column name, and use closes the cursor
                // before the assert runs.
                db.rawQuery("PRAGMA table_info($table)", null).use { while (it.moveToNext()) names.add(it.getString(1)) }
                assertEquals(table, expected, names)
            }
            // The version is checked with the columns, so a schema change needs both updated here.
            assertEquals(15, db.version)
        }
        // On this fresh start, the splash's next started activity is the login screen.
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
