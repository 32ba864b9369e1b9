/*
 * Gson helpers that turn any value into JSON and back; the reified form keeps generic type
 * arguments through a TypeToken.
 */
package ie.evdalia.abmlogin

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

fun <T> T.toJson() : String {
    return Gson().toJson(this)
}

fun <T> String.toJsonObject(classOfT : Class<T>) : T {
    return Gson().fromJson(this, classOfT)
}

inline fun <reified T> String.toJsonObject(): T {
    return Gson().fromJson(this, object: TypeToken<T>() {}.type)
}
