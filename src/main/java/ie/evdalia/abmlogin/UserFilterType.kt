/*
 * Which user types the login screen is told to show, sent by name.
 */
package ie.evdalia.abmlogin

enum class UserFilterType() {
    ShowAll,
    Internal,
    External
}
