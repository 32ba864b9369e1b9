/*
 * Fetches web service results with Ion, blocking the calling thread until the reply is parsed into
 * the requested class. It throws before any request when no connected network is found.
 */
package ie.evdalia.abmlogin.webservice

import android.content.Context
import android.net.ConnectivityManager

import com.koushikdutta.ion.Ion

object WebServiceManager {

    private const val URLSUFFIX = "/service.asmx/"

    private fun isNetworkAvailableAndConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
    }

    @Throws(Exception::class)
    fun <U> retrieveData(appContext: Context, endpointUrl: String, methodName: String, classOfU : Class<U>): U {
        return if (isNetworkAvailableAndConnected(appContext)) {
            // The URL is endpointUrl with methodName appended directly, so endpointUrl has to end
            // with whatever separator the service expects.
            Ion.with(appContext).load(endpointUrl + methodName)
                .`as`(classOfU).get()
        } else {
            throw Exception("Not Connected To Internet")
        }
    }

    fun <U,V> retrieveData(appContext : Context, endpointUrl: String, methodName: String, typeV : V, classOfU : Class<U>): U {
        return if (isNetworkAvailableAndConnected(appContext)) {
            Ion.with(appContext).load(endpointUrl + methodName)
                .setHeader("Content-type", "text/plain")
                .setJsonPojoBody(typeV)
                .`as`(classOfU).get()
        } else {
            throw Exception("Not Connected To Internet")
        }
    }
}
