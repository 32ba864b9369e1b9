/*
 * Mutable response holder with error fields, a company name and a list of locations.
 */
package ie.evdalia.abmactionstocktake.utils

class LocationResponsePOJO {
    var ErrorType: String? = null
    var Locations: List<PlocationsDTO>? = null
    var WebServiceError:String? = null
    var CompanyName:String? = null

}
