/*
 * Mutable holder carrying only a nullable list of location DTOs.
 */
package ie.evdalia.abmactionstocktake.utils

class LocationResponsePOJO2 {
    var Locations: List<PlocationsDTO>? = null

}
