/*
 * Puts three products into the local store and records two stock-take entries for one of them. It
 * then checks how products(filter, pending) filters by text and by the pending flag, and the order
 * it returns.
 */
package ie.evdalia.abmactionstocktake

import ie.evdalia.abmactionstocktake.utils.ProductPOJO
import ie.evdalia.abmactionstocktake.utils.ProductsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductsManagerTest : AppTest() {

    /**
     * Maps the result to mName so the assertions compare the listed titles in their returned
     * order.
     */
    fun titles(filter: String, pending: Boolean) = ProductsManager.products(filter, pending).map { it.mName }

    @Test
    fun productsFollowThePendingFilterAndTheSearchText() {
        assertFalse(ProductsManager.sqliteHasProducts())
        ProductsManager.updateProducts(arrayOf(
            ProductPOJO("P-2", "SAW-1", "Saw", "222"),
            ProductPOJO("P-1", "AXE-1", "Axe", "111"),
            ProductPOJO("P-3", "AWL-1", "Awl", "333"),
        ))
        assertTrue(ProductsManager.sqliteHasProducts())
        // Reads the saved Axe row back so the stock-take calls use its stored ids.
        val axe = ProductsManager.products("", false).first { it.mCode == "AXE-1" }
        ProductsManager.updateProductStockTake(axe.mDeviceId, 1, 2, 4.0, axe.mId)
        ProductsManager.updateProductStockTake(axe.mDeviceId, 2, 1, 1.0, axe.mId)

        // The products are inserted as Saw, Axe, Awl but come back sorted by name. With pending
        // true, only Axe, the one given stock-take entries, is left.
        assertEquals(listOf("Awl", "Axe", "Saw"), titles("", false))
        assertEquals(listOf("Axe"), titles("", true))
        // Neither "Saw" nor "SAW-1" contains "22", so the match comes from the "222" field.
        assertEquals(listOf("Saw"), titles("22", false))
        assertEquals(listOf("Axe"), titles("a", true))
        assertEquals(emptyList<String>(), titles("Saw", true))
    }
}
