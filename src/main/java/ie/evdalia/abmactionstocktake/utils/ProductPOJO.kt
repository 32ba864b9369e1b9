/*
 * Immutable product record with four nullable fields, where the data class supplies value equality
 * and copy.
 */
package ie.evdalia.abmactionstocktake.utils

data class ProductPOJO (
          val UniqueId:String?,
          val ProductCode: String?,
          val ProductTitle: String?,
          val BarCode:String?
)
