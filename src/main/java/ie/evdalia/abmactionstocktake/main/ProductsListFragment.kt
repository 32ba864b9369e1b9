/*
 * Shows a searchable, filterable list of stock-take products and sends taps to an edit dialog and
 * menu choices to sync, upload or log out. Every refresh goes through updateUI, which asks
 * ProductListItem.getProducts for the search text in mFilter and the "to sync only" flag in
 * mfilterOn, hands the result to the adapter and retitles the activity with the count of records
 * awaiting upload. Typed search text reaches mFilter through a one-second delayed post, and a
 * scanned barcode reaches it directly. The option picker and the product editor report back
 * through onActivityResult using target-fragment request codes, and product edits are written
 * there through ProductsManager.
 */
package ie.evdalia.abmactionstocktake.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.zxing.integration.android.IntentIntegrator

import ie.evdalia.abmactionstocktake.R
import ie.evdalia.abmactionstocktake.utils.LoginUserManager
import ie.evdalia.abmactionstocktake.utils.Option
import ie.evdalia.abmactionstocktake.utils.ProductListItem
import ie.evdalia.abmactionstocktake.utils.ProductsManager
import ie.evdalia.abmactionstocktake.utils.ProgressSync

import java.util.ArrayList

class ProductsListFragment : Fragment() {

    /**
     * Kept from onViewCreated so updateUserInterface can find the list; it is dereferenced with
     * !!, so a refresh before onViewCreated throws, and updateUI logs and swallows the exception.
     */
    var mView: View? = null

    /**
     * When true, getProducts is asked only for products with stock transfer to sync, as the toast
     * in showfilterIcon states; toggleFilter flips it.
     */
    var mfilterOn = false

    var mrv_products_list: RecyclerView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("Jay", "ProductsListFragment.onCreateView")

        // The RecyclerView gets its layout manager and divider here, but its adapter is attached
        // later in onViewCreated.
        val view = inflater.inflate(R.layout.fragment_products_list, container, false)
        view.findViewById<RecyclerView>(R.id.rv_products_list).layoutManager =
            LinearLayoutManager(activity)

        view.findViewById<RecyclerView>(R.id.rv_products_list).addItemDecoration(
            DividerItemDecoration(
                view.findViewById<RecyclerView>(R.id.rv_products_list).context,
                DividerItemDecoration.VERTICAL
            )
        )

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("Jay", "ProductsListFragment.onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        mView = view
        mrv_products_list = view.findViewById(R.id.rv_products_list)
        // The steps run in this order for these reasons. The adapter must exist before updateUI,
        // because updateUserInterface casts it to ProductsListItemAdapter. updateUI must run
        // before showfilterIcon, which reads the adapter's itemCount.
        setRecycleViewAdapter()
        setOnClickListeners()
        setOnChangedListeners()
        updateUI()
        setFocusTo(requireView().findViewById<EditText>(R.id.editSearch))
        showfilterIcon(requireContext())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.d("Jay", "ProductsListFragment.onActivityCreated")
        super.onActivityCreated(savedInstanceState)
        removeTopActionBarDropDownShadow()
    }

    private fun removeTopActionBarDropDownShadow() {
        Log.d("Jay", "ProductsListFragment.removeTopActionBarDropDownShadow")
        // The cast throws if the host activity is not an AppCompatActivity; setting elevation to 0
        // removes the shadow under the action bar.
        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
        actionBar?.elevation = 0f
    }

    private fun setRecycleViewAdapter() {
        Log.d("Jay", "ProductsListFragment.setRecycleViewAdapter")

        // Creates a fresh, empty adapter whose row click opens the editor for the tapped product's
        // device id; rows appear only after the next updateUI.
        requireView().findViewById<RecyclerView>(R.id.rv_products_list).adapter = null
        requireView().findViewById<RecyclerView>(R.id.rv_products_list).adapter =
            ProductsListItemAdapter({ item ->
                Log.d("Jay", "${item.mId} ${item.mName}")
                clickProduct(item.mDeviceId)
            })
    }

    private fun setOnClickListeners() {
        Log.d("Jay", "ProductsListFragment.setOnClickListeners")

        requireView().findViewById<Toolbar>(R.id.productsListToolbar)
            .setNavigationIcon(R.drawable.menu)
        requireView().findViewById<Toolbar>(R.id.productsListToolbar)
            .setNavigationOnClickListener { showOptionPickerDialog() }

        requireView().findViewById<Button>(R.id.editSearch_clear).setOnClickListener { clearFilter() }
        // The scan is started from the activity rather than this fragment.
        requireView().findViewById<Button>(R.id.editSearch_barcode)
            .setOnClickListener { IntentIntegrator(requireActivity()).initiateScan() }
        requireView().findViewById<Button>(R.id.filterList).setOnClickListener { toggleFilter() }
    }

    private fun toggleFilter() {
        // Clearing the search box and mFilter means the toggled list is not also narrowed by old
        // search text. Clearing the box also fires the TextWatcher, which posts a delayed
        // filterList("").
        mfilterOn = !mfilterOn
        requireView().findViewById<EditText>(R.id.editSearch).text.clear()
        mFilter = ""
        updateUI()
        showfilterIcon(requireContext())
    }

    /**
     * Swaps the filter button's icon and shows a toast. When the filter is on and the freshly
     * loaded list has 0 items, it also shows a warning dialog.
     */
    private fun showfilterIcon(context: Context) {
        if (mfilterOn) {
            requireView().findViewById<Button>(R.id.filterList).background =
                ContextCompat.getDrawable(context, R.drawable.checkbox_multiple_marked)
            Toast.makeText(requireContext(), "showing products with stock transfer to sync!", Toast.LENGTH_SHORT)
                .show()
            if (requireView().findViewById<RecyclerView>(R.id.rv_products_list).adapter!!
                    .itemCount == 0
            ) {
                warnDialog(
                    context,
                    "Showing products with stock transfer to sync!",
                    "There are NO products with stock transfer to sync!"
                )
            }
        } else {
            requireView().findViewById<Button>(R.id.filterList).background =
                ContextCompat.getDrawable(context, R.drawable.checkbox_multiple_blank_outline)
            Toast.makeText(requireContext(), "showing all products!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Passes the upload choice to a new ProgressSync, runs execute(), then resets the menu icon
     * and refreshes the list at once. Option 0 in onActivityResult refreshes a second time after
     * this.
     */
    private fun menuSync(uploadStockTransfer: Boolean) {
        val activity = this.activity
        if (activity != null) {
            val sync = ProgressSync()
            sync.progressSync(requireContext(), activity, uploadStockTransfer)
            sync.execute()
            setNavigationIcon()
            updateUI()
        }
    }

    private fun setNavigationIcon() {
        requireView().findViewById<Toolbar>(R.id.productsListToolbar)
            .setNavigationIcon(R.drawable.menu)
    }

    /**
     * The option ids "0", "1" and "2" are the indexes that onActivityResult parses and matches in
     * its when block. The picker returns its choice to this fragment under REQUEST_MENU_ITEM.
     */
    private fun showOptionPickerDialog() {
        // Create data to pass into the option picker dialog
        val items = listOf(
            Option("0", "SYNCHRONIZE (data from HQ)"),
            Option("1", "UPLOAD (stock transfer to HQ)"),
            Option("2", "LOG OUT")
        )

        val fm = requireActivity().supportFragmentManager
        val titleRes = R.string.choose_menu_action
        val iconRes = R.drawable.menu_green
        val picker = OptionPickerFragment.newInstance(titleRes, iconRes, items)
        picker.setTargetFragment(this, REQUEST_MENU_ITEM)
        picker.show(fm, "DIALOG_SELECTION")
    }

    /**
     * Builds a one-button alert; OK only dismisses it.
     */
    private fun warnDialog(context: Context, title: String, message: String) {
        Log.d("Jay", "ProductsListFragment.warnDialog")
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
    }

    override fun onPause() {
        Log.d("Jay", "ProductsListFragment.onPause <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<")
        super.onPause()
    }

    override fun onResume() {
        Log.d("Jay", "ProductsListFragment.onResume <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<")
        super.onResume()
    }

    // START clear filter
    private fun clearFilter() {
        Log.d("Jay", "ProductsListFragment.clearFilter")
        requireView().findViewById<EditText>(R.id.editSearch).text.clear()
        mFilter = ""
        updateUI()
    }

    // END clear filter
    // START Barcode
    private fun barcodeScan() {
        Log.d("Jay", "ProductsListFragment.barcodeScan")
        try {
            val intent = Intent("com.google.zxing.client.android.SCAN")
            intent.putExtra("SCAN_MODE", "PRODUCT_MODE")
            startActivityForResult(intent, REQUEST_BARCODE)
        } catch (ex: Exception) {
            val marketUri = Uri.parse("market://details?id=com.google.zxing.client.android")
            val marketIntent = Intent(Intent.ACTION_VIEW, marketUri)
            startActivity(marketIntent)
        }
    }

    // END Barcode
    private fun setOnChangedListeners() {
        Log.d("Jay", "ProductsListFragment.setOnChangedListeners")

        requireView().findViewById<EditText>(R.id.editSearch)
            .addTextChangedListener(object : TextWatcher {
                // Null text is ignored; any other change, including a clear, schedules a filter
                // pass.
                override fun afterTextChanged(s: Editable?) {
                    Log.d("Jay", "$s")
                    if (s != null) {
                        delayFilterInCaseMoreCharsComing(s)
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }
            })
    }

    /**
     * Each call replaces the shared handlerFilterDelay with a new Handler and posts one callback
     * 1000 ms later. Earlier posts are not removed, so every change leads to its own filterList
     * call. s.toString() is taken when the callback runs, so it reads the text as it is one second
     * after the change, not when it was posted.
     */
    private fun delayFilterInCaseMoreCharsComing(s: Editable) {
        Log.d("Jay", "delayFilterInCaseMoreCharsComing($s)")
        handlerFilterDelay = Handler()
        handlerFilterDelay!!.postDelayed({
            filterList(s.toString());
        }, 1000)
    }

    private fun setFocusTo(control: EditText) {
        Log.d("Jay", "ProductsListFragment.setFocusTo")
        control.requestFocus()
    }

    /**
     * Fills one row from a ProductListItem. Views are looked up again on each bind instead of once
     * in the constructor.
     */
    class ProductsListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var mtvProductInitial: TextView? = null
        private var mtvProductNameTextView: TextView? = null
        private var mtvProductIdTextView: TextView? = null
        private var mtvProductBarCodeTextView: TextView? = null
        private var mtvProductLocationQtys: TextView? = null
        private var mtvProductLocationQtysDescription: TextView? = null

        fun bind(product: ProductListItem, onclickListener: (ProductListItem) -> Unit) {
            Log.d("Jay", "ProductsListFragment.ProductsListItemHolder.bind")

            mtvProductInitial = itemView.findViewById(R.id.tvProductInitial)
            mtvProductNameTextView = itemView.findViewById(R.id.tvProductNameTextView)
            mtvProductIdTextView = itemView.findViewById(R.id.tvProductIdTextView)
            mtvProductBarCodeTextView = itemView.findViewById(R.id.tvProductBarCodeTextView)

            mtvProductNameTextView?.text = product.mName
            mtvProductInitial?.text = product.productInitial
            mtvProductIdTextView?.text = product.mCode
            mtvProductBarCodeTextView?.text = product.mBarCode

            mtvProductLocationQtys = itemView.findViewById(R.id.tvProductLocationQtys)
            mtvProductLocationQtysDescription = itemView.findViewById(R.id.tvProductLocationQtysDescription)

            // Quantities come from ProductsManager by device id. An empty itemObjectString1 means
            // there is nothing to show, so the wrapper is made INVISIBLE, keeping its space, and
            // both texts are blanked so a recycled row does not show the previous product's
            // values.
            val objectsOfLocationQtysText = ProductsManager.getProductLocationsQtysText(product.mDeviceId)
            if (objectsOfLocationQtysText.itemObjectString1 != ""){
                mtvProductLocationQtys?.text = objectsOfLocationQtysText.itemObjectString1
                mtvProductLocationQtysDescription?.text = objectsOfLocationQtysText.itemObjectString2
                itemView.findViewById<LinearLayout>(R.id.qtysWrapper)?.visibility = View.VISIBLE
            }else{
                itemView.findViewById<LinearLayout>(R.id.qtysWrapper)?.visibility = View.INVISIBLE
                mtvProductLocationQtys?.text = ""
                mtvProductLocationQtysDescription?.text = ""
            }

            // Reset on every bind so a recycled row reports the product it now shows.
            itemView.setOnClickListener {
                onclickListener(product)
            }

        }
    }

    /**
     * Inner class so it can reach requireActivity for inflation. Every row click goes to the
     * lambda given in setRecycleViewAdapter.
     */
    private inner class ProductsListItemAdapter(val onclickListener: (ProductListItem) -> Unit) :
        RecyclerView.Adapter<ProductsListItemHolder>() {

        private var mProducts: MutableList<ProductListItem> = ArrayList()

        /**
         * Replaces the contents without notifying the RecyclerView; updateUserInterface calls
         * notifyDataSetChanged straight after.
         */
        fun updateProducts(newItems: List<ProductListItem>) {
            Log.d("Jay", "ProductsListFragment.ProductsListItemAdapter.updateProducts")
            mProducts.clear()
            mProducts.addAll(newItems)
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            i: Int
        ): ProductsListItemHolder {
            Log.d("Jay", "ProductsListFragment.ProductsListItemAdapter.onCreateViewHolder")
            val view: View =
                LayoutInflater.from(requireActivity())
                    .inflate(R.layout.fragment_products_list_item, viewGroup, false)
            return ProductsListItemHolder(view)
        }

        override fun onBindViewHolder(
            holder: ProductsListItemHolder,
            i: Int
        ) {
            Log.d("Jay", "ProductsListFragment.ProductsListItemAdapter.onBindViewHolder")

            // An exception from bind is only logged, so the row keeps whatever bind had set before
            // it failed.
            try {
                holder.bind(mProducts[i], onclickListener)
            } catch (e: Exception) {
                Log.d("Jay", "$e")
            }

        }

        override fun getItemCount(): Int {
            Log.d("Jay", "ProductsListFragment.ProductsListItemAdapter.getItemCount")
            return mProducts.size
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        Log.d("Jay", "ProductsListFragment.onCreateOptionsMenu")
        super.onCreateOptionsMenu(menu, inflater)
        // The toolbar menu is cleared first so that repeated calls do not add duplicate items; its
        // clicks are routed to onOptionsItemSelected.
        requireView().findViewById<Toolbar>(R.id.productsListToolbar).menu.clear()
        requireView().findViewById<Toolbar>(R.id.productsListToolbar)
            .inflateMenu(R.menu.fragment_dialog_text_editor_menu)
        requireView().findViewById<Toolbar>(R.id.productsListToolbar)
            .setOnMenuItemClickListener { item -> onOptionsItemSelected(item) }
    }

    /**
     * Compares the display's raw width and height. For example, 1080 by 1920 gives
     * ORIENTATION_PORTRAIT and 1920 by 1080 gives ORIENTATION_LANDSCAPE; equal sides give
     * ORIENTATION_SQUARE.
     */
    fun getScreenOrientation(): Int {
        val width = requireActivity().windowManager.defaultDisplay.width
        val height = requireActivity().windowManager.defaultDisplay.height
        val orientation: Int
        orientation = if (width == height) {
            Configuration.ORIENTATION_SQUARE
        } else {
            if (width < height) {
                Configuration.ORIENTATION_PORTRAIT
            } else {
                Configuration.ORIENTATION_LANDSCAPE
            }
        }
        return orientation
    }

    companion object {
        /**
         * Shared by all instances; delayFilterInCaseMoreCharsComing overwrites it on every text
         * change.
         */
        var handlerFilterDelay: Handler? = null
        var handler: Handler? = null
        var handlerUpdateUI: Handler? = null

    }

    val REQUEST_BARCODE = 1
    val REQUEST_SETTINGS = 2
    val REQUEST_EDIT_PRODUCT = -1
    /**
     * Request codes that onActivityResult matches against; the edit and menu dialogs send theirs
     * back through setTargetFragment.
     */
    val REQUEST_MENU_ITEM = -2
    /**
     * Tag used to find an already open product edit dialog.
     */
    val TAG = "ProductEditFullScreenDialog"

    /**
     * Search text passed to getProducts; an empty string is what clearFilter and toggleFilter
     * reset it to.
     */
    var mFilter = ""

    /**
     * Locks the activity to its current orientation, so a square or portrait screen is locked to
     * portrait. onActivityResult sets it back to SCREEN_ORIENTATION_SENSOR.
     */
    private fun clickProduct(productDeviceId: Int) {
        Log.d("Jay", "ProductsListFragment.clickProduct")
        if (this.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            this.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            this.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        val fm = requireActivity().supportFragmentManager
        val fragment =
            fm.findFragmentByTag(TAG)
        // If a dialog with TAG is already attached, nothing opens, so quick double taps do not
        // stack editors.
        if (fragment == null) {
            val dialog =
                ProductEditDialogFragment.newInstance(
                    productDeviceId,
                    requireContext()
                )
            dialog.setTargetFragment(this, REQUEST_EDIT_PRODUCT)
            dialog.show(fm, TAG)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("Jay", "ProductsListFragment.onActivityResult")

        // Runs before the result check, so a cancelled edit also releases the orientation lock
        // that clickProduct set.
        this.activity?.let { it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR }

        if (resultCode != Activity.RESULT_OK) return

        if (requestCode == REQUEST_EDIT_PRODUCT) {
            val productEditManagerParcelAsJsonExtra =
                data!!.getStringExtra("EXTRA_RESULT_JSON")
            val gson = Gson()
            // A missing or empty JSON extra means there is nothing to save, so the list is only
            // refreshed.
            if(productEditManagerParcelAsJsonExtra == null || productEditManagerParcelAsJsonExtra == "" ){
                updateUI()
                return
            }
            // Gson rebuilds the ProductEditManager from the dialog's JSON; its fields can be null,
            // which is why they are checked below.
            val pem: ProductEditManager = gson.fromJson(productEditManagerParcelAsJsonExtra,ProductEditManager::class.java )

            Log.d("Jay", "RETURNED\n" +
                    "                        ${pem.productDeviceId}\n" +
                    "                        ${pem.productListItem}\n" +
                    "                        ${pem.locationNo}\n" +
                    "                        ${pem.locationTitle}\n" +
                    "                        ${pem.locationNo2}\n" +
                    "                        ${pem.locationTitle2}\n" +
                    "                        ${pem.qty}\n" +
                    "                        ${pem.qtyText}\n" +
                    "                        ")

            // If the product, a location or the quantity is missing, the list is refreshed and
            // nothing is written.
            if(pem.productDeviceId == null || pem.productListItem == null || pem.locationNo == null || pem.locationNo2 == null || pem.qty == null){
                updateUI()
                return
            }

            // Writes the stock-take for both location numbers and the quantity. clearFilter then
            // empties the search box and refreshes, so the list is shown unfiltered by text after
            // a save.
            ProductsManager.updateProductStockTake(
                pem.productDeviceId!!,
                pem.locationNo!!,
                pem.locationNo2!!,
                pem.qty!!,
                pem.productListItem!!.mId
            )
            clearFilter()
        } else if (requestCode == REQUEST_BARCODE) {
            // The scan result sets the box and mFilter directly and refreshes at once. Setting the
            // text also triggers the one-second delayed filter with the same value.
            val scanResult = data!!.getStringExtra("SCAN_RESULT")
            if (scanResult != null) {
                requireView().findViewById<EditText>(R.id.editSearch).setText(scanResult.toString())
                mFilter = scanResult.toString()
                updateUI()
            }
        } else if (requestCode == REQUEST_MENU_ITEM) {
            val optionIndexString = data!!.getStringExtra(OptionPickerFragment.EXTRA_RESULT)
            // Parses the picked option id, so "1" becomes 1 and calls menuSync(true) to upload. A
            // value that is not a number makes parseInt throw.
            val optionIndex = Integer.parseInt(optionIndexString)

            when (optionIndex) {
                0 -> {
                    menuSync(false)
                    updateUI()
                }
                1 -> {
                    menuSync(true)
                }
                2 -> {
                    askLogoutSure()
                }
                3 -> {
                    Log.d("Jay", "show Settings")
                    openSettingsUI()
                }
            }
        }

    }

    /**
     * YES logs the user out and finishAffinity closes this activity and the ones below it in the
     * same task. No only dismisses the dialog.
     */
    private fun askLogoutSure() {
        val context = requireContext()
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Log out, Are you sure?")
        builder.setMessage("Log out, Are you sure?")
        builder.setPositiveButton("YES")
        { _, _ ->
            LoginUserManager.logOutUser()
            this.activity?.finishAffinity()
        }
        builder.setNegativeButton("No")
        { _, _ ->
        }
        val dialog = builder.create()
        dialog.show()
    }

    private fun openSettingsUI() {
        Log.d("Jay", "openSettingsUI()")
    }

    /**
     * Wraps every refresh so a failure, such as mView still being null, is logged instead of
     * crashing.
     */
    fun updateUI() {
        try{
            updateUserInterface()
        } catch (e : Exception){
            Log.d("Jay", "$e")
        }
    }

    private fun updateUserInterface() {

        // Builds the rows from both the search text and the sync-only flag, so every caller that
        // changes either one must call updateUI afterwards.
        val products = ProductListItem.getProducts(mFilter, mfilterOn)

        mrv_products_list = mView!!.findViewById(R.id.rv_products_list)
        (mrv_products_list!!.adapter as ProductsListItemAdapter).updateProducts(products)
        mrv_products_list!!.adapter!!.notifyDataSetChanged()

        // The title shows the unsynced count only when there is at least one. For example, 0 gives
        // "Products" and 3 gives "Products (3 total on device ready for upload)".
        val totalUnSyncProducts = ProductsManager.getPloctionDetailsCount()
        if (totalUnSyncProducts < 1) {
            requireActivity().title = "Products"
        } else {
            requireActivity().title =
                "Products ($totalUnSyncProducts total on device ready for upload)"
        }
    }

    /**
     * Called from the delayed post; stores the text so later refreshes keep using it.
     */
    private fun filterList(filter: String) {
        Log.d("Jay", "ProductsListFragment.filterList")
        mFilter = filter
        updateUI()
    }
}
