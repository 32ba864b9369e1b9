/*
 * Wraps a logged-in user's settings in one replaceable SettingsDTO.
 */
package ie.evdalia.abmactionstocktake.utils

data class LoginUserDetails(
    var settings: SettingsDTO
)
