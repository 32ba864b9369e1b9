/*
 * Login result that is passed between activities as a JSON string.
 */
package ie.evdalia.abmlogin

data class LoginDetailsData(val webServiceUrl : String, val userType : ABMUserType, val userId : String)
