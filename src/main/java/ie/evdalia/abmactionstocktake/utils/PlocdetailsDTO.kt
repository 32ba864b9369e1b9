/*
 * Mutable holder for a product ID, two location numbers and a quantity on hand, each defaulting to
 * empty or zero.
 */
package ie.evdalia.abmactionstocktake.utils

class PlocdetailsDTO(
        var ProductID: String = "",
        var LocationNo: Int = 0,
        var ToLocationNo: Int = 0,
        var QuantityOnHand: Float = 0F
) {
}
