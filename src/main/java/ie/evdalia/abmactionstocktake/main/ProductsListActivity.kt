/*
 * Shows a products list in a single fragment container and puts scanned barcodes into its search
 * field. onCreate first removes any fragments already attached, such as ones the framework
 * restored, and then adds a new ProductsListFragment. A scan started with the ZXing request code
 * returns through onActivityResult, which writes the scanned text into the search field.
 */
package ie.evdalia.abmactionstocktake.main

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.zxing.integration.android.IntentIntegrator
import ie.evdalia.abmactionstocktake.R

/**
 * Hosts a [ProductsListFragment] and puts scanned barcodes into the search field.
 */
class ProductsListActivity : AppCompatActivity() {


    // Request code used by the ZXing IntentIntegrator
    private val ZXING_LIB_REQUEST_BARCODE = IntentIntegrator.REQUEST_CODE
    /**
     * Gives other code the request code that onActivityResult matches scan results against.
     */
    fun getZXING_LIB_REQUEST_BARCODE(): Int {
        return ZXING_LIB_REQUEST_BARCODE
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_basic_single_fragment)

        // The removals are committed before the add, and transactions run in commit order, so the
        // container does not end up with both a restored fragment and a new one.
        removeFragmentsFromActivity()

        // Add it to the activity using FragmentManager
        addFragmentToActivity(supportFragmentManager, ProductsListFragment(), R.id.fragment_container)
    }

    private fun updateUI()
    {
        var  fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as ProductsListFragment?
        fragment!!.updateUI()
    }

    fun removeFragmentsFromActivity() {
        val frags = supportFragmentManager.fragments
        for (fragment in frags) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    override fun onBackPressed() {
        // User has clicked back
        super.onBackPressed()
        // finishAffinity also finishes the activities beneath this one in the task that share its
        // affinity, so Back leaves that stack and does not return to an earlier screen.
        finishAffinity()
    }



    fun addFragmentToActivity(fm: FragmentManager, fragment: Fragment, frameId : Int) {
        try {
            fm.beginTransaction().also {
                it.add(frameId, fragment) // Add the fragment to the container
                it.commit()
            }
        }
        catch(e : Exception)
        {
            Log.d("Jay",e.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("Jay", "ProductsListFragment.onActivityResult")

        // Lets the screen follow the device sensor again once the scanner returns.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)

        // Only a result with RESULT_OK and the ZXing request code is handled; cancelled results
        // and other request codes have no effect here.
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    ZXING_LIB_REQUEST_BARCODE -> {
                        val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
                        if (scanResult != null) {
                            // we got the result from the scanner
                            val barCode = scanResult.contents

                            // The contents are null when the scan produced nothing, and in that
                            // case the search field is left as it was.
                            if (barCode != null) {
                                findViewById<EditText>(R.id.editSearch).setText(barCode.toString())
                            }
                        } else {
                            super.onActivityResult(requestCode, resultCode, data)
                        }
                    }
                }
            }
        }
    }
}
