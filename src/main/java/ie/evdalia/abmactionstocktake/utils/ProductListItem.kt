/*
 * Row model for the product list: the companion fetches filtered rows through ProductsManager, and
 * productInitial gives a one-character label taken from the name.
 */
package ie.evdalia.abmactionstocktake.utils

class ProductListItem(var mId: String, var mCode: String?, var mBarCode: String?, var mName:String?, var mDeviceId: Int) {

    companion object {
        const val ELEMENT_METHOD = "GetAllCustomFieldGroupsSummaryByProductJSON"

        fun getProducts(filter: String, showPending: Boolean): List<ProductListItem> {
            return ProductsManager.products(filter, showPending)
        }
    }

    val productInitial : String
        get() {
            // A null or empty name yields a single space, so the result is never empty; for
            // example, "Widget" gives "W".
            if (mName.isNullOrEmpty())
                return " "
            return mName!![0].toString()
        }

}
