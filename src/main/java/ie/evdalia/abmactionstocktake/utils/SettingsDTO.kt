package ie.evdalia.abmactionstocktake.utils

/**
 * WebServiceURL, UserId and UserType are required, and the rest may be null.
 */
data class SettingsDTO(
        var WebServiceURL: String,
        var UserId: String,
        var UserName: String?,
        var Password: String?,
        var UserType: Int,
        var LocationServiceAccuracyId: Float?,
        var IsLoggedOut: Boolean?
)
