/*
 * Mutable holder grouping a connection message, a company name and a list of login users.
 */
package ie.evdalia.abmactionstocktake.utils

import ie.evdalia.abmlogin.userselection.LoginUser

class ConnectionDetails {
    var mConnectionMessage: String? = null
    var mCompanyName: String? = null
    var mUsers: List<LoginUser>? = null
}
