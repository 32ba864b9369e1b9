/*
 * Drives the product edit dialog from the product list. The test taps a row to open it, picks From
 * and To locations in the option picker, enters a quantity in EditTextDialogFragment, then saves
 * or closes. Every test starts from startLoggedIn, so the list holds the products pulled from the
 * HQ stub. Helpers find fragments by tag, and those tags must match the ones the app uses. Results
 * are checked on screen and in the stored transfers read back through StockTakeDTO.
 */
package ie.evdalia.abmactionstocktake

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import ie.evdalia.abmactionstocktake.main.EditTextDialogFragment
import ie.evdalia.abmactionstocktake.main.OptionPickerFragment
import ie.evdalia.abmactionstocktake.main.PlocListFragment
import ie.evdalia.abmactionstocktake.main.ProductEditDialogFragment
import ie.evdalia.abmactionstocktake.main.ProductsListActivity
import ie.evdalia.abmactionstocktake.utils.ProductsManager
import ie.evdalia.abmactionstocktake.utils.StockTakeDTO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class EditorTest : AppTest() {
    lateinit var list: ProductsListActivity
    lateinit var editor: ProductEditDialogFragment

    /**
     * Taps the first list row whose texts include the title, then looks up the editor by its tag
     * once idle returns.
     */
    fun openEditor(title: String = "Claw Hammer 16oz") {
        rows(list.findViewById<RecyclerView>(R.id.rv_products_list)).first { title in texts(it) }.performClick()
        idle()
        editor = list.supportFragmentManager.findFragmentByTag("ProductEditFullScreenDialog") as ProductEditDialogFragment
    }

    fun editorOpen() = list.supportFragmentManager.findFragmentByTag("ProductEditFullScreenDialog") != null

    fun text(id: Int) = editor.requireView().findViewById<TextView>(id).text.toString()

    fun click(id: Int) = editor.requireView().findViewById<View>(id).performClick().also { idle() }

    fun picker() = list.supportFragmentManager.findFragmentByTag("DIALOG_SELECTION") as OptionPickerFragment

    fun pick(location: String) = pickOption(list, location)

    /**
     * Looked up by tag on every call, so it finds the quantity dialog showing now, not one kept
     * from an earlier step.
     */
    fun qtyDialog() = (list.supportFragmentManager.findFragmentByTag("fragment_edit_text") as EditTextDialogFragment)
        .requireDialog() as AlertDialog

    /**
     * Replaces the field's text and presses OK, so EditTextDialogFragment passes the typed text on
     * through sendResult.
     */
    fun enterQty(qty: String) {
        qtyDialog().findViewById<EditText>(R.id.etEditTextValue)!!.setText(qty)
        press(qtyDialog(), DialogInterface.BUTTON_POSITIVE)
    }

    /**
     * Saving goes through the toolbar menu's save item, as a tap on it would.
     */
    fun save() = editor.requireView().findViewById<Toolbar>(R.id.dialogToolbar).menu
        .performIdentifierAction(R.id.menu_item_save, 0).also { idle() }

    fun close() = clickNavigation(editor.requireView().findViewById(R.id.dialogToolbar))

    /**
     * Each stored transfer becomes ProductID, LocationNo, ToLocationNo and QuantityOnHand, so the
     * quantity compares as a Float, e.g. 7f.
     */
    fun stored() = StockTakeDTO.getStockDataFromLocalSqlite().list!!.map {
        listOf(it.ProductID, it.LocationNo, it.ToLocationNo, it.QuantityOnHand)
    }

    /** Opens the hammer's editor and fills From, To (Main Warehouse > Shop Floor) and [qty]. */
    fun fillEditor(qty: String) {
        // Opening the editor already shows the From picker, so the first pick needs no click,
        // while To and Qty are opened by their own clicks.
        openEditor()
        pick("Main Warehouse")
        click(R.id.product_edit_location_2)
        pick("Shop Floor")
        click(R.id.product_edit_qty)
        enterQty(qty)
    }

    @Test
    fun savedTransferIsStoredAndListed() {
        list = startLoggedIn()
        openEditor()
        assertEquals(listOf("HAM-16", "Claw Hammer 16oz"), listOf(text(R.id.tvProductCode), text(R.id.tvProductTitle)))
        // Opening the editor leaves this toast and the From picker open, which is why pick works
        // straight after.
        assertEquals("Before you enter QTY you MUST choose FROM LOCATION", ShadowToast.getTextOfLatestToast())
        pick("Main Warehouse")
        assertEquals("Main Warehouse", text(R.id.tvLocationTitle))
        click(R.id.product_edit_location_2)
        pick("Shop Floor")
        click(R.id.product_edit_qty)
        // A new transfer starts the quantity at 0.0, the Double's toString form.
        assertEquals("0.0", qtyDialog().findViewById<EditText>(R.id.etEditTextValue)!!.text.toString())
        enterQty("7")
        assertEquals(listOf("Shop Floor", "7.0"), listOf(text(R.id.tvLocationTitle2), text(R.id.tvQtyNo)))
        save()

        assertFalse(editorOpen())
        // The saved row pairs product P-100 with the location numbers the two picks map to, here 1
        // and 2.
        assertEquals(listOf(listOf("P-100", 1, 2, 7f)), stored())
        assertEquals(listOf("7", "Main Warehouse > Shop Floor"),
            texts(rows(list.findViewById(R.id.rv_products_list))[0]).takeLast(2))
        // The title counts the transfers stored on the device.
        assertEquals("Products (1 total on device ready for upload)", list.title)

        openEditor()
        assertEquals(listOf("Main Warehouse > Shop Floor", "7"),
            texts(rows(editor.requireView().findViewById(R.id.list))[0]))

        // Each transfer list shows its own product's rows, even when another is made before it shows
        val hammerList = PlocListFragment.newInstance(ProductsManager.products("HAM-16", false).single().mDeviceId)
        // This second fragment is created but never added. The hammer's list must still show only
        // the hammer's rows, so each instance keeps its own product.
        PlocListFragment.newInstance(ProductsManager.products("DRL-18V", false).single().mDeviceId)
        list.supportFragmentManager.beginTransaction().add(android.R.id.content, hammerList).commitNow()
        assertEquals(listOf("Main Warehouse > Shop Floor", "7"), texts(rows(hammerList.requireView().findViewById(R.id.list))[0]))
    }

    @Test
    fun closeAsksBeforeLosingAQtyAndYesClosesWithoutSaving() {
        list = startLoggedIn()
        openEditor()
        pick("Main Warehouse")
        close()
        assertFalse(editorOpen())

        fillEditor("3")
        close()
        // With a quantity entered, closing asks first, whereas with only From picked it closed at
        // once above.
        assertEquals(true, dialogMessage().startsWith("Do you want to cancel?"))
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE)
        assertFalse(editorOpen())
        assertEquals(emptyList<Any>(), stored())
    }

    @Test
    fun editorRules() {
        list = startLoggedIn()
        openEditor()
        // Cancelling the From picker leaves all three fields empty, so save lists every missing
        // one.
        press(picker().requireDialog(), DialogInterface.BUTTON_NEGATIVE)
        save()
        assertEquals("Before you can save...\n\n*\t\tyou MUST select 'From location'!\n*\t\tyou MUST select 'To location'!" +
            "\n*\t\tyou MUST enter QTY!", dialogMessage())

        // Qty with no To location sends the user to the To picker
        click(R.id.product_edit_location)
        pick("Main Warehouse")
        click(R.id.product_edit_qty)
        // With From set but no To, the Qty tap shows this toast and opens the To picker, so the
        // next pick fills To.
        assertEquals("Before you enter QTY you MUST choose TO LOCATION", ShadowToast.getTextOfLatestToast())
        pick("Van 1")
        assertEquals(listOf("Main Warehouse", "Van 1"), listOf(text(R.id.tvLocationTitle), text(R.id.tvLocationTitle2)))
        click(R.id.product_edit_qty)
        // Text that is not a number is refused with a dialog.
        enterQty("many")
        assertEquals("Please enter valid quantity!", dialogMessage())
        click(R.id.product_edit_qty)
        // A negative quantity closes the editor and stores nothing.
        enterQty("-1")
        assertFalse(editorOpen())
        assertEquals(emptyList<Any>(), stored())

        // ENTER saves; the next editor remembers From and To, opens the Qty step with the stored qty, and updates the row
        fillEditor("7.5")
        idleFor(1000)
        // ENTER on the editor's dialog saves, just like the menu item.
        editor.requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        idle()
        assertFalse(editorOpen())
        openEditor()
        assertEquals(listOf("Main Warehouse", "Shop Floor"), listOf(text(R.id.tvLocationTitle), text(R.id.tvLocationTitle2)))
        // Reopening restores From and To and opens the Qty dialog at once with the stored 7.5.
        assertEquals("7.5", qtyDialog().findViewById<EditText>(R.id.etEditTextValue)!!.text.toString())
        enterQty("9")
        save()
        // Saving again replaces the stored row instead of adding a second one.
        assertEquals(listOf(listOf("P-100", 1, 2, 9f)), stored())
    }
}
