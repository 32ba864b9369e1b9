/*
 * Checks the product list screen after a login against the HQ stub. It covers rows sorted by title
 * with any pending transfer, a search that filters after a delay, barcode scanning that fills the
 * search, and a filter for products with pending transfers. Each row is read as its text views'
 * texts in layout order, so index 1 of a row is the product title.
 */
package ie.evdalia.abmactionstocktake

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import ie.evdalia.abmactionstocktake.main.ProductsListActivity
import ie.evdalia.abmactionstocktake.utils.ProductsManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ProductListTest : AppTest() {
    lateinit var list: ProductsListActivity

    fun rowTexts() = rows(list.findViewById<RecyclerView>(R.id.rv_products_list)).map { texts(it) }

    fun titles() = rowTexts().map { it[1] }

    /** A pending transfer of the hammer, from the Main Warehouse (1) to the Shop Floor (2). */
    fun listWithHammerTransfer(): ProductsListActivity {
        // Saves the transfer after login, then launches a new list activity so that its rows
        // include it.
        startLoggedIn()
        val hammer = ProductsManager.products("HAM-16", false).single()
        ProductsManager.updateProductStockTake(hammer.mDeviceId, 1, 2, 5.0, hammer.mId)
        return launch(ProductsListActivity::class.java).also { idle() }
    }

    @Test
    fun listShowsProductsByTitleWithTheirPendingTransfers() {
        assertEquals("Products", startLoggedIn().title)
        list = listWithHammerTransfer()
        // Each row reads initial, title, code, barcode, quantity and route, and products without a
        // transfer end in two empty texts.
        assertEquals(listOf(
            listOf("C", "Claw Hammer 16oz", "HAM-16", "5011111111116", "5", "Main Warehouse > Shop Floor"),
            listOf("C", "Cordless Drill 18V", "DRL-18V", "5044444444447", "", ""),
            listOf("S", "Screwdriver PZ2", "SCR-PZ2", "5022222222223", "", ""),
            listOf("T", "Tape Measure 5m", "TAP-50", "5033333333330", "", ""),
        ), rowTexts())
        assertEquals("Products (1 total on device ready for upload)", list.title)
    }

    @Test
    fun searchFiltersAfterASecondAndClearShowsAll() {
        list = startLoggedIn()
        list.findViewById<EditText>(R.id.editSearch).setText("drill")
        // At 900 ms the list is still unfiltered, and by 1100 ms it is filtered, so the search
        // waits about a second after typing.
        idleFor(900)
        assertEquals(4, titles().size)
        idleFor(200)
        assertEquals(listOf("Cordless Drill 18V"), titles())
        // The clear button shows all products at once, without the delay.
        list.findViewById<View>(R.id.editSearch_clear).performClick()
        assertEquals(4, titles().size)
    }

    @Test
    fun scannedBarcodeFillsTheSearchAndFilters() {
        list = startLoggedIn()
        list.findViewById<View>(R.id.editSearch_barcode).performClick()
        // The barcode button starts the scan activity for a result, using the scan intent action.
        val scan = shadowOf(list).nextStartedActivityForResult
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.action)
        assertEquals(49374, scan.requestCode)

        // A cancelled scan leaves the search empty, while a good one copies SCAN_RESULT into it,
        // and the usual delay comes before the filter.
        shadowOf(list).receiveResult(scan.intent, Activity.RESULT_CANCELED, Intent())
        assertEquals("", list.findViewById<EditText>(R.id.editSearch).text.toString())
        shadowOf(list).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "5044444444447"))
        assertEquals("5044444444447", list.findViewById<EditText>(R.id.editSearch).text.toString())
        idleFor(1100)
        assertEquals(listOf("Cordless Drill 18V"), titles())
    }

    @Test
    fun pendingFilterShowsOnlyProductsWithTransfersOrWarnsWhenNone() {
        list = startLoggedIn()
        list.findViewById<View>(R.id.filterList).performClick()
        // With no pending transfers, the filter warns and the list shows no rows.
        assertEquals("There are NO products with stock transfer to sync!", dialogMessage())
        assertEquals(emptyList<String>(), titles())

        list = listWithHammerTransfer()
        list.findViewById<View>(R.id.filterList).performClick()
        assertEquals("showing products with stock transfer to sync!", ShadowToast.getTextOfLatestToast())
        // The filter button's background switches between the marked and blank drawables as the
        // filter turns on and off.
        assertEquals(R.drawable.checkbox_multiple_marked, shadowOf(list.findViewById<View>(R.id.filterList).background).createdFromResId)
        assertEquals(listOf("Claw Hammer 16oz"), titles())
        list.findViewById<View>(R.id.filterList).performClick()
        assertEquals("showing all products!", ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.checkbox_multiple_blank_outline, shadowOf(list.findViewById<View>(R.id.filterList).background).createdFromResId)
        assertEquals(4, titles().size)
    }
}
