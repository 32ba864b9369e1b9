/*
 * Mutable response of users, company name and error fields, all initially null.
 */
package ie.evdalia.abmactionstocktake.utils

class UsersResponsePOJO {
    var Users: List<UserPOJO>? = null
    var ErrorType: String? = null
    var CompanyName: String? = null
    var WebServiceError: String? = null
}
