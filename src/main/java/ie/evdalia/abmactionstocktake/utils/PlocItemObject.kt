/*
 * Immutable pair of strings: a non-null first defaulting to empty, a nullable second.
 */
package ie.evdalia.abmactionstocktake.utils

class PlocItemObject (
     val itemObjectString1: String = ""
    ,val itemObjectString2: String? = null
)
