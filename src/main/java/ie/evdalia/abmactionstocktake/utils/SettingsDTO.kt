/*
 * Data class of web service and user settings, whose equality and copy cover all seven properties.
 */
package ie.evdalia.abmactionstocktake.utils

data class SettingsDTO(
        var webServiceURL: String,
        var userId: String,
        var userName: String?,
        var password: String?,
        var userType: Int,
        var locationServiceAccuracyId: Float?,
        var isLoggedOut: Boolean?
)
