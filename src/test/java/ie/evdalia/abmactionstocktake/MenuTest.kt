/*
 * Exercises the product list's menu, which the toolbar's navigation button opens as an
 * OptionPickerFragment. Synchronize reloads users, locations and products from the HQ stub, upload
 * sends the pending transfers, and log out asks first. Tests edit hq.data between steps so the
 * server answers differently. Each test then waits for every progress dialog to close before
 * reading the database, the list title or the last dialog's message.
 */
package ie.evdalia.abmactionstocktake

import android.app.ProgressDialog
import android.content.DialogInterface
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import ie.evdalia.abmactionstocktake.login.SplashScreenActivity
import ie.evdalia.abmactionstocktake.main.OptionPickerFragment
import ie.evdalia.abmactionstocktake.main.ProductsListActivity
import ie.evdalia.abmactionstocktake.utils.LoginUserManager
import ie.evdalia.abmactionstocktake.utils.ProductsManager
import ie.evdalia.abmactionstocktake.utils.StockTakeDTO
import ie.evdalia.abmactionstocktake.utils.sqlite.DBV2
import ie.evdalia.abmlogin.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class MenuTest : AppTest() {
    lateinit var list: ProductsListActivity

    fun chooseMenu(action: String) {
        clickNavigation(list.findViewById(R.id.productsListToolbar))
        pickOption(list, action)
    }

    fun chooseAndWait(action: String) {
        chooseMenu(action)
        // Upload and synchronize run behind a progress dialog, so the work has ended once no
        // ProgressDialog is still showing.
        idleUntil { ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing } }
    }

    fun locations(): List<String> {
        val names = ArrayList<String>()
        DBV2.operate { db ->
            db.rawQuery("SELECT LocationTitle FROM PLOCATIONS ORDER BY LocationNo", null).use { while (it.moveToNext()) names.add(it.getString(0)) }
        }
        return names
    }

    fun addTransfer(code: String, from: Int, to: Int, qty: Double) {
        // Writes a pending transfer through ProductsManager without the editor, with From and To
        // as location numbers.
        val product = ProductsManager.products(code, false).single()
        ProductsManager.updateProductStockTake(product.mDeviceId, from, to, qty, product.mId)
    }

    @Test
    fun synchronizeReloadsUsersLocationsAndProductsFromHq() {
        list = startLoggedIn()
        clickNavigation(list.findViewById(R.id.productsListToolbar))
        val picker = list.supportFragmentManager.findFragmentByTag("DIALOG_SELECTION") as OptionPickerFragment
        // The title ends with the build's version name after a CR LF.
        assertEquals("Choose Menu Action\r\n ver ${BuildConfig.VERSION_NAME}",
            picker.requireDialog().findViewById<TextView>(R.id.tvDialogTitle).text.toString())
        assertEquals(listOf("SYNCHRONIZE (data from HQ)", "UPLOAD (stock transfer to HQ)", "LOG OUT"),
            rows(picker.requireDialog().findViewById<RecyclerView>(R.id.rv_option_list)).map { texts(it).last() })
        press(picker.requireDialog(), DialogInterface.BUTTON_NEGATIVE)

        // On the HQ side, the second location is renamed, a product added and the user at index 3
        // removed, and all three changes must reach the local tables.
        hq.data.getAsJsonArray("Locations")[1].asJsonObject.addProperty("LocationName", "Shop Front")
        hq.data.getAsJsonArray("Products").add(JsonObject().apply {
            addProperty("UniqueId", "P-500"); addProperty("ProductCode", "SAW-HND"); addProperty("ProductTitle", "Hand Saw")
        })
        hq.data.getAsJsonArray("Users").remove(3)
        chooseAndWait("SYNCHRONIZE (data from HQ)")

        assertEquals(listOf("Main Warehouse", "Shop Front", "Van 1"), locations())
        // Products come back ordered by title, the new one included.
        assertEquals(listOf("Claw Hammer 16oz", "Cordless Drill 18V", "Hand Saw", "Screwdriver PZ2", "Tape Measure 5m"),
            ProductsManager.products("", false).map { it.mName })
        // SQLite table names ignore case, so JStaff reaches the Jstaff table.
        assertEquals(3, count("JStaff"))
        assertEquals("Products", list.title)
    }

    @Test
    fun uploadSendsEveryTransferAndClearsThemOnceHqAccepts() {
        list = startLoggedIn()
        addTransfer("HAM-16", 1, 2, 5.0)
        addTransfer("DRL-18V", 3, 1, 2.0)
        chooseAndWait("UPLOAD (stock transfer to HQ)")

        // HQ receives the transfers in the order they were added, each with ProductID, From, To
        // and quantity.
        assertEquals(listOf("P-100/1/2/5.0", "P-400/3/1/2.0"), hq.accepted.map {
            "${it["ProductID"].asString}/${it["LocationNo"].asInt}/${it["ToLocationNo"].asInt}/${it["QuantityOnHand"].asDouble}"
        })
        // Once HQ accepts, the local transfers are cleared and the title drops its pending count.
        assertEquals(emptyList<Any>(), StockTakeDTO.getStockDataFromLocalSqlite().list)
        assertEquals("Products", list.title)
        // The hammer's row shows no quantity or route anymore.
        assertEquals(listOf("", ""), texts(rows(list.findViewById(R.id.rv_products_list))[0]).takeLast(2))
    }

    @Test
    fun uploadOrSyncFailuresShowTheReasonAndKeepTheTransfers() {
        list = startLoggedIn()
        addTransfer("HAM-16", 1, 3, 5.0)
        // With the third location removed, HQ rejects the transfer to 3, and the row error reaches
        // the dialog while the transfer stays stored.
        hq.data.getAsJsonArray("Locations").remove(2)
        chooseAndWait("UPLOAD (stock transfer to HQ)")
        assertEquals("Cannot sync!\n\ncheck 3G/WiFi and retry!\n\n\n* err type: \n\n* webservice_error:\n\n\n\n" +
            "* Row 1: unknown ToLocationNo 3", dialogMessage())
        assertEquals(1, StockTakeDTO.getStockDataFromLocalSqlite().list!!.size)
        assertEquals(emptyList<Any>(), hq.accepted)

        // With no active network the sync fails before reaching HQ, and the locations stay as they
        // were.
        setOnline(false)
        chooseAndWait("SYNCHRONIZE (data from HQ)")
        assertEquals("Cannot sync!\n\ncheck 3G/WiFi and retry!\n\n\nerror: NO INTERNET CONNECTION!", dialogMessage())
        assertEquals(listOf("Main Warehouse", "Shop Floor", "Van 1"), locations())
    }

    @Test
    fun logOutAsksFirstThenClosesAndTheNextStartOpensTheStoredLogin() {
        list = startLoggedIn()
        chooseMenu("LOG OUT")
        assertEquals("Log out, Are you sure?", dialogMessage())
        // Pressing No keeps the user logged in and the list open.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE)
        assertTrue(LoginUserManager.userIsLoggedIn())
        assertFalse(list.isFinishing)

        chooseMenu("LOG OUT")
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE)
        assertFalse(LoginUserManager.userIsLoggedIn())
        assertTrue(list.isFinishing)

        // The next start opens the login screen with the stored URL and user filled in, since log
        // out keeps them.
        val login = follow(launch(SplashScreenActivity::class.java), LoginActivity::class.java)
        idleUntil { login.findViewById<TextView>(R.id.etPassword).isEnabled }
        assertEquals(listOf(hq.url(), "Aoife Walsh"),
            listOf(login.findViewById<TextView>(R.id.etWebServiceUrl).text.toString(), login.findViewById<TextView>(R.id.etUserAccount).text.toString()))
    }
}
