/*
 * Edits one product's stock transfer in a full-screen dialog: the user picks a 'From' and a 'To'
 * location and enters a quantity, then saves. All edit state sits in the companion's shared
 * productEditManager. newInstance loads it before the fragment exists, and the views, pickers and
 * result handler all read and write that same object. The location pickers and the qty editor are
 * started with this fragment as their target, and their answers come back through
 * onActivityResult, which updates the manager and calls updateUI. Saving first checks that both
 * locations and the qty are set. It then stores the locations in WebServiceManager and sends the
 * product id plus a Gson JSON copy of the manager to the target fragment before dismissing.
 */
package ie.evdalia.abmactionstocktake.main

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager

import com.google.gson.Gson

import ie.evdalia.abmactionstocktake.R
import ie.evdalia.abmactionstocktake.utils.Option
import ie.evdalia.abmactionstocktake.utils.ProductsManager
import ie.evdalia.abmactionstocktake.utils.WebServiceManager

/**
 * Apart from the product id argument, the fragment instance keeps no edit state of its own. The
 * manager, the sub-editor flag and the remember-location setting live in the companion, so every
 * instance shares them and they outlive any single dialog.
 */
class ProductEditDialogFragment : DialogFragment() {

    companion object {

        val TAG = "ProductEditFullScreenDialog"

        const val ARG_ACTION_MODE = "ProductEditModeArgument"

        // we pass a product ID as argument
        const val ARG_ACTION_EDIT_ID = "ProductEditIDArgument"

        const val DIALOG_SELECTION = "DIALOG_SELECTION"

        /**
         * Keys of the result Intent read by the target fragment: EXTRA_RESULT holds the product id
         * as an Int and EXTRA_RESULT_JSON holds the serialised manager. The qty -1 path in
         * onActivityResult sends only EXTRA_RESULT.
         */
        const val EXTRA_RESULT = "EXTRA_RESULT"
        const val EXTRA_RESULT_JSON = "EXTRA_RESULT_JSON"

        // constant used to identify "Qty" selected
        private const val REQUEST_QTY = 1

        // request codes for the 'From' and 'To' location pickers
        private const val REQUEST_LOCATION = 20
        /**
         * Each picker is started with its own request code, so onActivityResult knows whether a
         * result belongs to the 'From' or the 'To' fields.
         */
        private const val REQUEST_LOCATION_2 = 21

        // the ProductEditManager that is "Edited" via this class
        var productEditManager: ProductEditManager? = ProductEditManager(null, null, null, null, null, null, null, null)

        // we maybe need to know if we are in a subeditor
        private var inSubEditor = false

        // method makes sure we have a valid class
        fun productEditManagerToEdit(productEditManagerToEdit: ProductEditManager?): ProductEditManager {
            // Falls back to a new manager with all eight constructor arguments null, so the static
            // loaders below never receive null.
            return productEditManagerToEdit?: ProductEditManager(null, null, null, null, null, null, null, null)
        }

        /**
         * Fills the shared manager in a fixed order: product first, then locations (remembered or
         * null), then the qty cleared. Because the manager is static, calling this also resets
         * whatever edit a dialog that is already showing holds. The context is used only to read
         * preferences.
         */
        fun newInstance(productDeviceId: Int, context: Context): ProductEditDialogFragment {
            // Each loader returns a manager, and that return value replaces the shared reference,
            // so every step must be assigned back.
            productEditManager = ProductEditManager.loadProduct(
                    productDeviceId,
                    productEditManagerToEdit(productEditManager))
            // load defaults from saved static data
            settingRememberLocation = getSettingRememberLocation(context)
            // The setting is kept in the companion because productEditCancelIssues later reads the
            // same value to decide what counts as entered data.
            productEditManager = if (settingRememberLocation) {
                ProductEditManager.loadLocations(
                    WebServiceManager.getLocation(),
                    WebServiceManager.getLocation2(),
                    productEditManagerToEdit(productEditManager))
            } else {
                ProductEditManager.loadLocations(
                    null, //should be null if setting is FALSE
                    null, //should be null if setting is FALSE
                    productEditManagerToEdit(productEditManager))
            }
            // but ALWAYS clear values that always need to be entered via keyboard on the fly
            productEditManager = ProductEditManager.loadQty(
                null,
                productEditManagerToEdit(productEditManager))

            // pass on the Product ID to edit to the FragmentDialog
            val args = Bundle()
            // The id is stored in the arguments so productEditIdArgument can still put it into
            // results after the fragment has been recreated.
            args.putInt(ARG_ACTION_EDIT_ID, productDeviceId)

            // create the new class
            val fragment = ProductEditDialogFragment()
            // assign the arguments to the dialogfragment
            fragment.arguments = args
            // return to the opening Fragment with the arguments
            return fragment
        }

        // some of the routines depend on the user settings
        private var settingRememberLocation = true

        /**
         * Reads a string preference and compares it with settingTrue. A missing key defaults to
         * settingTrue itself, so an unset preference counts as true. Example: no
         * "remember_location" entry returns "remember_true", which gives true.
         */
        private fun getSettingBoolean(context: Context, settingKey: String?, settingTrue: String?): Boolean {
            val systemPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            val settingValue = systemPrefs.getString(settingKey,settingTrue)
            Log.d("Jay","S E T T I N G S : $settingKey = $settingValue <<<<<<<<<<<<<<<<<<<<<<<<<<<<")
            return settingValue == settingTrue
        }

        private fun getSettingRememberLocation(context: Context): Boolean {
            val preferenceKey = "remember_location"
            val preferenceTrue = "remember_true"
            return getSettingBoolean(context, preferenceKey, preferenceTrue)
        }

        /**
         * This one is public. onViewCreated uses it to decide whether the qty editor opens as soon
         * as the form appears.
         */
        fun getSettingAutoClickQty(context: Context): Boolean {
            val preferenceKey = "autoclick_qty"
            val preferenceTrue = "autoclick_true"
            return getSettingBoolean(context, preferenceKey, preferenceTrue)
        }

    }

    /**
     * Each field is written only when the manager holds something other than the placeholder
     * prompt. Only then is its background resource set to 0, so a prompt keeps its layout styling
     * until a real value arrives. productListItem must be non-null, or the !! throws.
     */
    private fun updateUI() {
        (requireView().findViewById(R.id.tvProductCode) as TextView).text = productEditManager!!.productListItem!!.mCode
        (requireView().findViewById(R.id.tvProductTitle) as TextView).text = productEditManager!!.productListItem!!.mName
        if (productEditManager!!.locationTitle != "You MUST choose 'From Location'") {
            (requireView().findViewById(R.id.tvLocationTitle) as TextView).text = productEditManager!!.locationTitle
            requireView().findViewById<TextView>(R.id.tvLocationTitle).setBackgroundResource(0)
        }
        if (productEditManager!!.locationTitle2 != "You MUST choose 'To Location'") {
            (requireView().findViewById(R.id.tvLocationTitle2) as TextView).text = productEditManager!!.locationTitle2
            requireView().findViewById<TextView>(R.id.tvLocationTitle2).setBackgroundResource(0)
        }
        if (productEditManager!!.qtyText != "You MUST enter 'Qty'") {
            (requireView().findViewById(R.id.tvQtyNo) as TextView).text = productEditManager!!.qtyText
            requireView().findViewById<TextView>(R.id.tvQtyNo).setBackgroundResource(0)
        }
    }

    /**
     * Returns true without saving when no target fragment is set. Returns false when validation
     * fails, after showing the warning, so the dialog stays open. The menu handler passes this
     * value on as its own result.
     */
    private fun saveChanges():Boolean {
        if (targetFragment == null) {
            return true
        }
        val issuesList: String = productEditInvalidIssues()
        if (issuesList != "") {
            saveWarn(issuesList)
            return false
        }
        // The chosen locations are written to WebServiceManager before the result is sent.
        // newInstance reads them back for the next product when remember-location is on.
        WebServiceManager.setLocation(productEditManager!!.locationNo)
        WebServiceManager.setLocation2(productEditManager!!.locationNo2)

        val gson = Gson()
        val i = Intent()
        i.putExtra(EXTRA_RESULT, productEditIdArgument)
        i.putExtra(EXTRA_RESULT_JSON, gson.toJson(productEditManager))

        // The target's onActivityResult is called directly with the request code it was registered
        // under, and only then is the dialog dismissed.
        targetFragment!!.onActivityResult(targetRequestCode, RESULT_OK, i)
        dismiss()
        return true
    }

    /**
     * Builds one newline-prefixed bullet per missing value, and an empty string means the form is
     * valid. Example: both locations set and qty null gives exactly one line, for QTY.
     */
    private fun productEditInvalidIssues(): String {
        var issuesList = ""
        if (productEditManager!!.locationNo == null) {
            issuesList = "$issuesList\n*\t\tyou MUST select 'From location'!"
        }
        if (productEditManager!!.locationNo2 == null) {
            issuesList = "$issuesList\n*\t\tyou MUST select 'To location'!"
        }
        if (productEditManager!!.qty == null) {
            issuesList = "$issuesList\n*\t\tyou MUST enter QTY!"
        }
        return issuesList
    }

    /**
     * Returns true when the caller may close the editor at once. Returns false once a confirmation
     * dialog has been shown, and that dialog's YES button does the closing instead.
     */
    private fun cancelChanges():Boolean {
        if (targetFragment == null) {
            return true
        }
        val issuesList: String = productEditCancelIssues()
        if (issuesList != "") {
            cancelWarn(issuesList)
            return false
        }
        return true
    }

    /**
     * Locations count as entered data only when remember-location is off, because otherwise they
     * arrive prefilled from WebServiceManager. A qty always counts, since newInstance always
     * clears it.
     */
    private fun productEditCancelIssues(): String {
        var issuesList = ""
        if (productEditManager!!.locationNo != null && !settingRememberLocation) {
            issuesList = "$issuesList\n*\t\tyou have select 'from location'!"
        }
        if (productEditManager!!.locationNo2 != null && !settingRememberLocation) {
            issuesList = "$issuesList\n*\t\tyou have select 'to location'!"
        }
        if (productEditManager!!.qty != null) {
            issuesList = "$issuesList\n*\t\tyou have entered QTY!"
        }
        return issuesList
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the full-screen theme here; onStart also stretches the window to match the parent
        // in both directions.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
      // Inflate the layout
        val v = inflater.inflate(R.layout.fragment_dialog_product, container, false)

        // DialogFragment builds its dialog while getting the layout inflater, so the dialog
        // already exists when this key listener is attached.
        requireDialog().setOnKeyListener(keyEventListener)

        return v
    }

    // this method captures enter being pressed!
    private val keyEventListener = DialogInterface.OnKeyListener { dialog, keyCode, event ->
        Log.i("Jay", "onKey() keyCode: $keyCode")
        // Enter saves only while no picker or qty editor is open, so the Enter that confirms a
        // sub-editor does not also submit this form.
        if (!inSubEditor) {
            if ((event.action == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                saveChanges()
            }
        }
        // Returning true marks every key event as handled, so the dialog's own key handling,
        // including Back, does not run.
        true
    }

    /**
     * The menu is inflated into the dialog's own toolbar rather than the activity menu. Clearing
     * it first keeps repeated calls from stacking duplicate items.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        requireView().findViewById<Toolbar>(R.id.dialogToolbar).menu.clear()
        requireView().findViewById<Toolbar>(R.id.dialogToolbar).inflateMenu(R.menu.fragment_dialog_text_editor_menu)
        requireView().findViewById<Toolbar>(R.id.dialogToolbar).setOnMenuItemClickListener(
            Toolbar.OnMenuItemClickListener { item ->
                onOptionsItemSelected(item)
            }
        )

        val mi = requireView().findViewById<Toolbar>(R.id.dialogToolbar).menu.findItem(R.id.menu_item_save)
        if (mi != null) {
            // The span colours the whole SAVE title white across its full length.
            val mNewTitle = SpannableString("SAVE")
            mNewTitle.setSpan(ForegroundColorSpan(Color.WHITE), 0, mNewTitle.length, 0)
            mi.title = mNewTitle
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Passes on saveChanges' result, which is false when validation fails.
            R.id.menu_item_save -> saveChanges()
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar and listeners are set up before updateUI fills the texts. The qty editor may
        // only open after all of this, because it reads the manager's current values.
        defineDialogToolbar("Product Item Stock Transfer")
        setOnClickListeners()
        insertNestedFragments()
        updateUI()

        // When auto-click is on, showEditDialog may open a location picker instead, if a location
        // is still missing.
        if (getSettingAutoClickQty(requireContext())) {
            autoClickEnterQty()
        }
    }

    private fun autoClickEnterQty() {
        Log.d("Jay","ProductEditDialogFragment.autoClickEnterQty()")
        showEditDialog()
    }

    /**
     * The close icon asks cancelChanges first. cancelEditor runs here only when nothing needs
     * confirming; otherwise the confirmation dialog takes over.
     */
    private fun defineDialogToolbar(toolBarTitle: String) {
        setHasOptionsMenu(true)
        requireView().findViewById<Toolbar>(R.id.dialogToolbar).setNavigationIcon(R.drawable.close)
        requireView().findViewById<Toolbar>(R.id.dialogToolbar).setNavigationOnClickListener {
            if (cancelChanges()) {
                cancelEditor()
            }
        }

        requireView().findViewById<Toolbar>(R.id.dialogToolbar).title = toolBarTitle
        requireView().findViewById<Toolbar>(R.id.dialogToolbar).setTitleTextColor(resources.getColor(android.R.color.white))
    }

    /**
    method to assign clickhandlers to buttons
    */
    private fun setOnClickListeners() {

        // Clicking the ploc area only writes a log line.
        requireView().findViewById<ConstraintLayout>(R.id.product_edit_ploc).setOnClickListener {
            Log.d("Jay","product_edit_ploc setOnClickListener")
        }

        // Both location rows open the same location list and differ only by request code.
        requireView().findViewById<ConstraintLayout>(R.id.product_edit_location).setOnClickListener {
            Log.d("Jay","product_edit_location setOnClickListener")
            showOptionPickerDialog()
        }
        requireView().findViewById<ConstraintLayout>(R.id.product_edit_location_2).setOnClickListener {
            Log.d("Jay","product_edit_location setOnClickListener")
            showOptionPickerDialog2()
        }
        requireView().findViewById<ConstraintLayout>(R.id.product_edit_qty).setOnClickListener {
            Log.d("Jay","product_edit_qty setOnClickListener")
            showEditDialog()
        }

    }

    private fun insertNestedFragments() {
        insertNestedFragmentPlocListFragment()
    }

    /**
     * The PlocListFragment is placed in a child container. Any exception is logged and swallowed,
     * so the editor still opens without the list.
     */
    private fun insertNestedFragmentPlocListFragment() {
        try {
            val fragment = PlocListFragment.newInstance(productEditManager!!.productDeviceId)
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.child_fragment_ploc, fragment)
                .commit()
        } catch (e:Exception) {
            Log.d("Jay", e.toString())
        }
    }

    /**
    Method to show Location Picker
    */
    private fun showOptionPickerDialog() {
        // The flag is set before the picker shows, so Enter is ignored until the result returns
        // and the delayed reset in flagBackFromSubEditor has run.
        inSubEditor = true
        val items: List<Option> = ProductsManager.getLocationElements()
        // The picker is shown on the activity's fragment manager, not the child manager; the
        // target-fragment link is what routes its result back here.
        val fm = requireActivity().supportFragmentManager
        val dialog = OptionPickerFragment.newInstance(R.string.choose_location,
            R.drawable.map_marker,
            items)
        dialog.setTargetFragment(
            this@ProductEditDialogFragment,
            REQUEST_LOCATION)

        dialog.show(fm, "DIALOG_SELECTION")
    }

    /**
    Method to show Location Picker
     */
    private fun showOptionPickerDialog2() {
        // The same picker as showOptionPickerDialog, but REQUEST_LOCATION_2 sends the choice to
        // the 'To' fields.
        inSubEditor = true
        val items: List<Option> = ProductsManager.getLocationElements()
        val fm = requireActivity().supportFragmentManager
        val dialog = OptionPickerFragment.newInstance(R.string.choose_location,
            R.drawable.map_marker,
            items)
        dialog.setTargetFragment(
            this@ProductEditDialogFragment,
            REQUEST_LOCATION_2)

        dialog.show(fm, "DIALOG_SELECTION")
    }

    /**
    Method to display a dialog to take-in a text value
    */
    private fun showEditDialog() {
        // The flag is set even on the early-return paths, because each of those opens a picker
        // itself.
        inSubEditor = true
        // check that location is not BLANK, otherwise deal with error
        if (productEditManager!!.locationNo == null) {
            showOptionPickerDialog()
            Toast.makeText(context,"Before you enter QTY you MUST choose FROM LOCATION", Toast.LENGTH_SHORT).show()
            return
        }
        if (productEditManager!!.locationNo2 == null) {
            showOptionPickerDialog2()
            Toast.makeText(context,"Before you enter QTY you MUST choose TO LOCATION", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            val fm = requireActivity().supportFragmentManager
            // The starting value is the stock held for this product at the chosen locations,
            // unless a qty was already entered. Example: qtyText "5.0" starts the editor at 5.0,
            // while the placeholder keeps the stock figure.
            var qtyForLocation = getProductQtyForSelectedLocation()
            if (productEditManager!!.qtyText != "You MUST enter 'Qty'") {
                try {
                    // If qtyText does not parse, the stock figure is kept as the starting value.
                    qtyForLocation = (productEditManager!!.qtyText!!.toDouble())
                } catch (e:Exception) {
                    Log.d("Jay", e.toString())
                }
            }
            val locationTitle = productEditManager!!.locationTitle
            val locationTitle2 = productEditManager!!.locationTitle2
            val productName = productEditManager!!.productListItem!!.mName
            val deviceId = productEditManager!!.productListItem!!.mDeviceId
            // Both location numbers are known to be non-null here because the checks above
            // returned early otherwise.
            val locationNo = productEditManager!!.locationNo!!
            val locationNo2 = productEditManager!!.locationNo2!!

            val dialog =
                EditTextDialogFragment.newInstance(
                    "Qty",
                    qtyForLocation,
                    locationTitle ?: "",
                    locationTitle2 ?: "",
                    productName ?: "",
                    deviceId,
                    locationNo,
                    locationNo2
                )
            dialog!!.setTargetFragment(
                this@ProductEditDialogFragment,
                REQUEST_QTY)

            dialog.show(fm, "fragment_edit_text")
        } catch (e:Exception) {
            Log.d("Jay", e.toString())
        }
    }

    /**
     * Returns 0.0 when the product id or the 'From' location is null. When 'From' is set, 'To'
     * must be set too or the !! throws; showEditDialog checks both before calling this.
     */
    private fun getProductQtyForSelectedLocation(): Double {
        if (productEditManager!!.productDeviceId!=null) {
            if (productEditManager!!.locationNo != null) {
                return ProductsManager.getProductQtyForLocation(
                        productEditManager!!.productDeviceId!!,
                        productEditManager!!.locationNo!!,
                        productEditManager!!.locationNo2!!
                )
            }
        }
        return 0.0
    }

    /**
     * Method to warn user about cancel and losing entered data
     */
    private fun cancelWarn(issuesList: String) {
        // YES runs cancelEditor; No leaves the form as it was.
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Cancel?")
        builder.setMessage("Do you want to cancel? All entered data will be lost!\n$issuesList")
        builder.setPositiveButton("YES") { dialogInterface, i -> cancelEditor() }
        builder.setNegativeButton("No") { dialogInterface, i -> /* do nothing */ }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Clears only the 'From' location number and the qty on the shared manager before dismissing.
     * The 'To' location and all display texts keep their values.
     */
    private fun cancelEditor() {
        productEditManager!!.locationNo = null
        productEditManager!!.qty = null
        dismiss()
    }

    /**
    Method to warn user about missing data before saving
    */
    private fun saveWarn(issuesList: String) {
        // Lists the missing values; OK only closes the alert and leaves the editor open.
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Before Save...")
        builder.setMessage("Before you can save...\n$issuesList")
        builder.setPositiveButton("OK") { dialogInterface, i -> /* do nothing */ }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog

        if (dialog != null) {
            // MATCH_PARENT in both directions makes the dialog window fill the screen, together
            // with the style set in onCreate.
            val width = WindowManager.LayoutParams.MATCH_PARENT
            val height = WindowManager.LayoutParams.MATCH_PARENT
            dialog.window!!.setLayout(width, height)
        }
    }

    // use the argument passed to the dialog fragment - i.e. Product ID to edit
    private val productEditIdArgument: Int
        get() = requireArguments().getInt(
            ARG_ACTION_EDIT_ID)

    /*
     * Method to receive data back from another subform, e.g. Qty, Location...
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // set flag so that ENTER works again
        flagBackFromSubEditor()
        // A cancelled sub-editor changes nothing, but the flag reset above has already been
        // scheduled.
        if (resultCode != RESULT_OK) {
            return  // CANCELLED
        }
        when (requestCode) {
            REQUEST_LOCATION -> {
                // The picker returns the option id as a string and the display text under
                // "Description". A non-numeric id throws here, because parseInt is not guarded.
                val chosenOptionId = Integer.parseInt(data!!.getStringExtra(OptionPickerFragment.EXTRA_RESULT)!!)
                val chosenOptionText = data.getStringExtra("Description")!!
                saveLocation(chosenOptionId, chosenOptionText)
            }
            REQUEST_LOCATION_2 -> {
                val chosenOptionId = Integer.parseInt(data!!.getStringExtra(OptionPickerFragment.EXTRA_RESULT)!!)
                val chosenOptionText = data.getStringExtra("Description")!!
                saveLocation2(chosenOptionId, chosenOptionText)
            }
            REQUEST_QTY -> {
                var qty: Double?
                try {
                    // A missing extra or a non-numeric string ends up as null qty, which shows the
                    // warning dialog instead of saving.
                    qty = data!!.
                    getStringExtra(EditTextDialogFragment.EXTRA_RESULT)!!.
                    toDouble()
                } catch (e:Exception) {
                    qty = null
                    Log.d("Jay","User returned null qty!")
                }
                if (qty!= null) {
                    // This exit skips validation, sends no JSON and does not store the locations
                    // in WebServiceManager; the target receives only the product id.
                    if (qty==-1.0) {
                        // a qty of -1 closes this editor and hands the product back to the caller
                        val intent =
                            Intent()
                        intent.putExtra(EXTRA_RESULT, productEditIdArgument)
                        targetFragment!!.onActivityResult(
                            targetRequestCode,
                            RESULT_OK,
                            intent
                        )
                        dismiss()
                        dialog!!.dismiss()
                        return
                    }
                    // Any other number, including zero or a negative value other than -1, is
                    // stored as the qty.
                    saveQty(qty)
                } else {
                    warnDialog(
                        requireContext(),
                        "Please enter valid quantity",
                        "Please enter valid quantity!"
                    )
                }
            }
        }
    }

    /**
     * Clears the flag one second later on the current thread's looper, so Enter stays ignored for
     * that long after a sub-editor returns.
     */
    private fun flagBackFromSubEditor() {
        // set flag so that ENTER works again
        val handler = Handler()
        val r = Runnable { inSubEditor = false }
        handler.postDelayed(r, 1000)
    }

    /**
     * Show a dialog to warn user about wrong entry...
     */
    private fun warnDialog(context: Context, titlePara: String, messagePara: String) {
        Log.d("Jay", "WebServiceManager.warnDialog $titlePara $messagePara")
        val builder = AlertDialog.Builder(context)
        builder.setTitle(titlePara)
        builder.setMessage(messagePara)
        builder.setPositiveButton("OK") { dialog1, which ->
            dialog1.dismiss()
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * qtyText comes from Double.toString, so 5 becomes "5.0". That differs from the placeholder,
     * so updateUI shows it and showEditDialog later parses it back as the starting value.
     */
    private fun saveQty(qtyIn: Double) {
        Log.d("Jay", ">>>>> chosenOptionId $qtyIn")
        productEditManager!!.qty = qtyIn
        productEditManager!!.qtyText = qtyIn.toString()
        updateUI()
    }

    /**
     * Stores the picked id and text as the 'From' location; the id is what validation and saving
     * check, and the text is what updateUI shows.
     */
    private fun saveLocation(chosenOptionId: Int, chosenOptionText: String?) {
        Log.d("Jay", ">>>>> chosenOptionId " + chosenOptionId + "  " + chosenOptionText)
        productEditManager!!.locationNo = chosenOptionId
        productEditManager!!.locationTitle = chosenOptionText
        updateUI()
    }

    /**
     * Same as saveLocation, but fills the 'To' location fields.
     */
    private fun saveLocation2(chosenOptionId: Int, chosenOptionText: String?) {
        Log.d("Jay", ">>>>> chosenOptionId " + chosenOptionId + "  " + chosenOptionText)
        productEditManager!!.locationNo2 = chosenOptionId
        productEditManager!!.locationTitle2 = chosenOptionText
        updateUI()
    }

}
