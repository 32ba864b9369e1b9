/*
 * Mutable result holder whose error texts start null and whose IsValid flag starts false.
 */
package ie.evdalia.abmactionstocktake.utils

class PlocdetailsResultDTO {

    var ErrorType: String? = null
    var WebServiceError: String? = null
    var Error: String? = null
    var IsValid: Boolean = false
}
