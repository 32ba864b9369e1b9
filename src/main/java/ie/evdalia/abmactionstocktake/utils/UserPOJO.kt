/*
 * Mutable user record; only IsInternalUser has a non-null default, false.
 */
package ie.evdalia.abmactionstocktake.utils

class UserPOJO {
    var IsInternalUser = false
    var IsMobile: Boolean? = null
    var UserName: String? = null
    var UniqueId: String? = null
}
