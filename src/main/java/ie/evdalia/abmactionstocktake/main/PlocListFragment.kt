package ie.evdalia.abmactionstocktake.main

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import ie.evdalia.abmactionstocktake.R
import ie.evdalia.abmactionstocktake.utils.PlocItemObject
import ie.evdalia.abmactionstocktake.utils.ProductsManager

/**
 * A fragment representing a list of Items.
 */
class PlocListFragment : Fragment() {

    /**
     * Assigned in onActivityCreated; the RecyclerView gets it only after the item list has been
     * loaded into it.
     */
    private lateinit var adapter: PlocAdapter

    /**
     * Each fragment's own product id, read from its arguments, which the framework keeps when it
     * recreates the fragment.
     */
    private var mID: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("Jay",">>>> PlocListFragment.onCreate")
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // A missing FRAG_ID key reads as 0 from the Bundle, which is queried like a null id.
            mID = arguments!!.getInt(FRAG_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("Jay",">>>> PlocListFragment.onCreateView")
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ploc_recyclerview_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.d("Jay",">>>> PlocListFragment.onActivityCreated")
        super.onActivityCreated(savedInstanceState)

        adapter = PlocAdapter(onclickListener = {Log.d("Jay", "PlocAdapter")} )
        // Rows are loaded once per onActivityCreated, using this fragment's mID.
        val items: List<PlocItemObject> = ProductsManager.getProductLocationsQtys(mID)
        adapter.replaceItems(items)

        // Set the adapter
        with(view!!.findViewById(R.id.list) as RecyclerView) {
            // A bare this.adapter here is the RecyclerView's property, so the qualified this is
            // needed to reach the fragment's field.
            this.adapter = this@PlocListFragment.adapter
        }

    }


    private fun clickRow(deviceId: Int) {
    }

    /**
     * [RecyclerView.Adapter] that can display a [PlocItemObject].
     */
    private inner class PlocAdapter(
        val onclickListener: (PlocItemObject) -> Unit
    ) : RecyclerView.Adapter<PlocAdapter.ViewHolder>() {

        /**
         * Stays empty until replaceItems runs, so getItemCount is 0 and no row is bound before
         * then.
         */
        private var items: List<PlocItemObject> = emptyList()


        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): ViewHolder {
            Log.d("Jay",">>>> PlocListFragment.PlocAdapter.onCreateViewHolder")
            val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_ploc_recyclerview_list_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            Log.d("Jay",">>>> PlocListFragment.PlocAdapter.onBindViewHolder")
            holder.bind(items[position], onclickListener)
        }

        fun replaceItems(items: List<PlocItemObject>) {
            Log.d("Jay",">>>> PlocListFragment.PlocAdapter.replaceItems")
            this.items = items
            // The whole list is redrawn because no per-item change is computed.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        private inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private var mtvContentTextView: TextView? = null
            private var mtvSourceTextView: TextView? = null

            fun bind(listItem: PlocItemObject, onclickListener: (PlocItemObject) -> Unit) {
                Log.d("Jay",">>>> PlocListFragment.ViewHolder.bind")
                // The views are looked up again on every bind, so these fields always refer to the
                // most recently bound row. A layout without these ids leaves the text unset.
                mtvContentTextView = itemView.findViewById<TextView>(R.id.colTextView01)
                mtvSourceTextView =  itemView.findViewById<TextView>(R.id.colTextView02)

                mtvContentTextView?.setText(listItem.itemObjectString1)
                mtvSourceTextView?.setText(listItem.itemObjectString2)
            }
        }
    }

    companion object {

        private var FRAG_ID: String =  "FRAG_ID"


        /**
         * apply returns its receiver, so the returned fragment is the one created here, and its id
         * goes into its own arguments.
         */
        fun newInstance(productDeviceId: Int?) = PlocListFragment().apply {
            Log.d("Jay",">>>> PlocListFragment.newInstance("+productDeviceId+")")
            mID = productDeviceId

            arguments = Bundle().apply {
                if (productDeviceId != null) {
                    putInt(FRAG_ID, productDeviceId)
                }
            }
        }
    }
}
