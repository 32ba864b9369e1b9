/*
 * Response wrapper holding optional error texts and an optional array of ProductPOJO records.
 */
package ie.evdalia.abmactionstocktake.utils

class ProductsResponsePOJO(val WebServiceError: String?,
                           val ErrorType: String?,
                           val Products: Array<ProductPOJO>?
) {}
