/*
 * Shows a cancelable dialog that lists options and reports the tapped one back to a target
 * fragment. newInstance stores the options as a JSON string plus title and icon ids in the
 * arguments. onCreate parses them into fields, and onCreateDialog, which the DialogFragment
 * lifecycle calls afterwards, builds the list and title from those fields. A row tap goes through
 * OptionHolder to sendResult, which calls the target's onActivityResult and then dismisses the
 * dialog. Setup exceptions are recorded to Crashlytics instead of being thrown, leaving a bare
 * dialog with only Cancel.
 */
package ie.evdalia.abmactionstocktake.main

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ie.evdalia.abmactionstocktake.R
import ie.evdalia.abmactionstocktake.utils.Option
import java.lang.reflect.Type

/**
 * A DialogFragment containing a list of selectable options
 *
 *  The dialog is created with newInstance() and will return the result in
 *  the target fragment's onActivityResult()
 */
class OptionPickerFragment : DialogFragment() {

    /**
     * Set only by onCreate. It stays null if parsing failed, and then the !! in onCreateDialog
     * throws into its catch.
     */
    private var mOptions: List<Option>? = null

    /**
     * Both ids default to 0 until onCreate reads them from the arguments.
     */
    private var mDialogTitleResource = 0
    private var mDialogIconResource = 0

    private var mLastSelected: Option? = null
    private var mCurrentSelected: Option? = null

    private var mTitleTextView: TextView? = null
    private var mTitleImageView: ImageView? = null
    private var mOptionsRecyclerView: RecyclerView? = null

    private var mAdapter: OptionAdapter? = null

    /**
     * Builds the list view and a custom title view. Any exception during setup drops to the
     * fallback dialog at the end, which has no list and no title.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val _activity = activity as Context

        try
        {

            val _view = LayoutInflater.from(activity).inflate(R.layout.fragment_dialog_option_picker, null)
            mOptionsRecyclerView = _view.findViewById<RecyclerView>(R.id.rv_option_list)
            mOptionsRecyclerView!!.layoutManager = LinearLayoutManager(activity)
            val itemDecoration = DividerItemDecoration(mOptionsRecyclerView!!.context, DividerItemDecoration.VERTICAL)
            itemDecoration.setDrawable(resources.getDrawable(R.drawable.users_list_decoration))
            mOptionsRecyclerView!!.addItemDecoration(itemDecoration)

            mOptionsRecyclerView!!.setHasFixedSize(true)

            val _titleView = LayoutInflater.from(activity).inflate(R.layout.fragment_dialog_option_picker_title, null)
            mTitleTextView = _titleView.findViewById<TextView>(R.id.tvDialogTitle)
            mTitleImageView = _titleView.findViewById<ImageView>(R.id.ivDialogTitleIcon)
            val argument: Bundle = arguments!!

            // Explicit title text wins over the resource id. For example, newInstance(id, icon,
            // opts, "Pick") shows "Pick".
            if (argument.containsKey(ARG_TITLE_TEXT)) {
                mTitleTextView!!.text = arguments!!.getString(ARG_TITLE_TEXT)
            } else {
                mTitleTextView!!.setText(mDialogTitleResource)
            }
            mTitleImageView!!.setImageResource(mDialogIconResource)

            // If the package lookup fails, the suffix stays empty and the title is left as it was.
            var appVersionAppend = ""
            try {
                val pInfo = _activity.packageManager.getPackageInfo(_activity.packageName, 0)
                val version = pInfo.versionName
                appVersionAppend = "\r\n ver $version"
            } catch (e1: PackageManager.NameNotFoundException) {
                e1.printStackTrace()
            }

            // The check compares the displayed text, so it matches whether the title came from the
            // text argument or the resource. With versionName 1.2 the title becomes "Choose Menu
            // Action\r\n ver 1.2".
            if (mTitleTextView!!.text.toString() == "Choose Menu Action") {
                mTitleTextView!!.text = mTitleTextView!!.text.toString() + appVersionAppend
            }

            // Throws if mOptions is null. The outer catch then replaces the whole dialog with the
            // fallback.
            mAdapter = OptionAdapter(mOptions!!)
            mOptionsRecyclerView!!.adapter = mAdapter


            // Cancel has an empty listener, so tapping it only dismisses the dialog and the target
            // receives no onActivityResult call.
            return AlertDialog.Builder(_activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setView(_view).setCancelable(true).setCustomTitle(_titleView)
                    .setNegativeButton(android.R.string.cancel) { _, _ ->

                    }
                    .create()
        }
        catch (ex: Exception)
        {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }

        // Fallback used after a setup exception.
        return AlertDialog.Builder(_activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setNegativeButton(android.R.string.cancel) { _, _ ->

                }
                .create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val _arguments = arguments!!

            // newInstance stored a String as the Serializable, so toString returns the JSON. The
            // TypeToken keeps the List<Option> element type for Gson.
            val optionsString = _arguments.getSerializable(ARG_OPTIONS_OP)!!.toString()
            val listType: Type = object : TypeToken<List<Option>>() {}.type
            mOptions = Gson().fromJson(optionsString, listType)
            mDialogTitleResource = arguments!!.getInt(ARG_TITLE_OP)
            mDialogIconResource = arguments!!.getInt(ARG_ICON_RESOURCE_OP)
        }catch (ex: Exception)
        {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }

    }

    // Send the selected option's id and description back to the target fragment
    private fun sendResult(resultCode: Int, result: Option?) {
        // Without a target fragment the result is dropped silently.
        if (targetFragment == null) {
            return
        }
        val i = Intent()
        // mModel is assigned in onBindViewHolder before a row is shown, so a tapped row carries an
        // Option here.
        i.putExtra(EXTRA_RESULT, result!!.mUniqueId)
        if (arguments!!.containsKey(ARG_CALLBACK_ID)) {
            // Echoes the caller's optional callback id back, so a target that opens several
            // pickers can tell which one answered.
            i.putExtra(ARG_CALLBACK_ID, arguments!!.getString(ARG_CALLBACK_ID))
        }
        i.putExtra("Description", result.mDescription)
        targetFragment!!.onActivityResult(targetRequestCode, resultCode, i)
    }

    /**
     * Binds each Option's description and optional icon to a recycled row.
     */
    private inner class OptionAdapter(private val mOptions: List<Option>) : RecyclerView.Adapter<OptionHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): OptionHolder {
            val layoutInflater = LayoutInflater.from(activity)

            val _view = layoutInflater.inflate(R.layout.fragment_dialog_option_picker_item, viewGroup, false)

            return OptionHolder(_view)
        }

        override fun onBindViewHolder(holder: OptionHolder, position: Int) {
            val option = mOptions[position]
            holder.mOptionDescription.text = option.mDescription
            if (option.iconResource != null) {
                // The else branch clears the background. Holders are reused, so a row without an
                // icon would otherwise keep the previous row's icon.
                holder.mOptionCheck.background = resources.getDrawable(option.iconResource!!)
            } else {
                holder.mOptionCheck.background = null
            }

            holder.mModel = option
        }

        override fun getItemCount(): Int {
            return mOptions.size
        }

    }

    /**
     * mModel is overwritten on every bind, so a click always reports the option currently shown in
     * that row.
     */
    inner class OptionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mOptionDescription: TextView = itemView.findViewById<TextView>(R.id.tvDescription)
        val mOptionCheck: ImageView = itemView.findViewById<ImageView>(R.id.imCheckIcon)
        var mModel: Option? = null

        init {

            itemView.setOnClickListener {
                // The result is sent before dismiss, so the target gets it while this fragment is
                // still attached.
                sendResult(Activity.RESULT_OK, mModel)
                this@OptionPickerFragment.dismiss()
            }

        }
    }

    companion object {

        /**
         * Key for the chosen option's mUniqueId in the result Intent. The description travels
         * under "Description".
         */
        val EXTRA_RESULT = "result_op"
        /**
         * Used both as the argument key and as the result extra key.
         */
        const val ARG_CALLBACK_ID = "ARG_CALLBACK_ID"

        private const val ARG_TITLE_TEXT = "ARG_TITLE_TEXT"

        private const val ARG_TITLE_OP = "title_op"
        private const val ARG_OPTIONS_OP = "options_op"
        private const val ARG_ICON_RESOURCE_OP = "icon_resource_op"

        /**
         * @param titleResourceId Dialog Title String ID
         * @param iconResourceId  Dialog Title icon resource ID
         * @param options         Options to list, passed as JSON in the arguments
         * @param title           Dialog Title  (Optional)
         * @param callbackParam   (Optional)
         */
        fun newInstance(titleResourceId: Int, iconResourceId: Int, options: List<Option>, title: String? = null, callbackParam: String? = null): OptionPickerFragment {
            // Options go in as JSON via toJson. The title text and callback id are only stored
            // when non-null, which lets onCreateDialog and sendResult test for them with
            // containsKey.
            val args = Bundle()
            args.putSerializable(ARG_OPTIONS_OP, options.toJson())
            args.putInt(ARG_TITLE_OP, titleResourceId)
            args.putInt(ARG_ICON_RESOURCE_OP, iconResourceId)
            if (title != null) {
                args.putString(ARG_TITLE_TEXT, title)
            }
            if (callbackParam != null) {
                args.putString(ARG_CALLBACK_ID, callbackParam)
            }
            val fragment = OptionPickerFragment()

            fragment.arguments = args
            return fragment
        }

        /**
         * Generic Gson extension. newInstance uses it to turn the option list into the string
         * argument.
         */
        fun <T> T.toJson(): String {
            return Gson().toJson(this)
        }
    }
}
