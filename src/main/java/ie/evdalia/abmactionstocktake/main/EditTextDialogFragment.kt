package ie.evdalia.abmactionstocktake.main

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ie.evdalia.abmactionstocktake.R

/**
 * A DialogFragment that takes in one number, e.g. the Qty moved From > To for a product
 *
 *  The dialog is created with newInstance() and will return the typed text in
 *  the target fragment's onActivityResult(), under EXTRA_RESULT
 */
class EditTextDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val argument = requireArguments()
        val _view = LayoutInflater.from(activity).inflate(R.layout.fragment_dialog_edit_text, null)
        _view.findViewById<TextView>(R.id.tvEditTextInfo).text = argument.getString(ARG_PRODUCT_NAME) + "\n" +
                argument.getString(ARG_LOCATION_TITLE) + " > " + argument.getString(ARG_LOCATION_TITLE_2)
        val editText = _view.findViewById<EditText>(R.id.etEditTextValue)
        editText.setText(argument.getDouble(ARG_VALUE).toString())
        editText.selectAll()

        return AlertDialog.Builder(requireActivity())
                .setTitle(argument.getString(ARG_TITLE))
                .setView(_view)
                .setPositiveButton(android.R.string.ok) { _, _ -> sendResult(Activity.RESULT_OK, editText.text.toString()) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> sendResult(Activity.RESULT_CANCELED, null) }
                .create()
    }

    // Back or a touch outside cancels too, so the target still hears that the editor closed
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        sendResult(Activity.RESULT_CANCELED, null)
    }

    // Send the typed text back to the target fragment
    private fun sendResult(resultCode: Int, result: String?) {
        if (targetFragment == null) {
            return
        }
        val i = Intent()
        i.putExtra(EXTRA_RESULT, result)
        targetFragment!!.onActivityResult(targetRequestCode, resultCode, i)
    }

    companion object {

        const val EXTRA_RESULT = "result_edit_text"

        private const val ARG_TITLE = "title_edit_text"
        private const val ARG_VALUE = "value_edit_text"
        private const val ARG_LOCATION_TITLE = "location_title_edit_text"
        private const val ARG_LOCATION_TITLE_2 = "location_title_2_edit_text"
        private const val ARG_PRODUCT_NAME = "product_name_edit_text"

        /**
         * @param title          Dialog Title
         * @param value          Number the field starts with
         * @param locationTitle  'From' location shown
         * @param locationTitle2 'To' location shown
         * @param productName    Product shown
         * The product and location numbers name the row being edited; the dialog only shows titles.
         */
        fun newInstance(title: String, value: Double, locationTitle: String, locationTitle2: String, productName: String,
                        productDeviceId: Int, locationNo: Int, locationNo2: Int): EditTextDialogFragment {
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putDouble(ARG_VALUE, value)
            args.putString(ARG_LOCATION_TITLE, locationTitle)
            args.putString(ARG_LOCATION_TITLE_2, locationTitle2)
            args.putString(ARG_PRODUCT_NAME, productName)
            val fragment = EditTextDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
