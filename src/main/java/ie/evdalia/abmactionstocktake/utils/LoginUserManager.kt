/*
 * Keeps the current user's login details in a shared in-memory LoginUserDetails and mirrors them
 * in the local Settings table. The three-argument logInUser checks its input and looks the staff
 * member up in Jstaff by name to get the id and type. It then calls logIn, which checks the
 * settings again and swaps the Settings row for the new one. getUserFromSettings reloads the
 * in-memory copy from that row. The no-argument logInUser, logOutUser and userIsLoggedIn work only
 * on the stored IsLoggedOut flag and leave the in-memory copy alone.
 */
package ie.evdalia.abmactionstocktake.utils

import ie.evdalia.abmactionstocktake.utils.sqlite.DBV2
import ie.evdalia.abmactionstocktake.utils.sqlite.DBVals

class LoginUserManager
{
    companion object {

        /**
         * Shared mutable state read and written by the methods below; it holds empty settings
         * until getUserFromSettings or the three-argument logInUser fills it.
         */
        var loginUserDetails: LoginUserDetails = LoginUserDetails(emptySettingsDTO())

        fun deleteUserSettingsDataFromLocalSqlite() {

            DBV2.operate { db ->

                db.execSQL("DELETE FROM Settings")

            }
            // Resets the in-memory copy as well, so it no longer holds the deleted user's values.
            loginUserDetails = LoginUserDetails(emptySettingsDTO())
        }

        /**
         * Copies only the first Settings row, because the loop breaks after one pass, into the
         * existing settings object field by field. An empty table leaves the current in-memory
         * values untouched.
         */
        fun getUserFromSettings() {

            DBV2.operate { db ->
                db.rawQuery(
                    """select    WebServiceURL
                                    ,UserType
                                    ,UserName
                                    ,UserId
                                    ,Password
                                    ,IsLoggedOut
                        from Settings """.trimIndent(), arrayOf<String>()
                ).use { cursor ->

                    while (cursor.moveToFirst()) {
                        loginUserDetails.settings.webServiceURL = DBVals.getString(cursor, "WebServiceURL")
                        loginUserDetails.settings.userId = DBVals.getString(cursor, "UserId")
                        loginUserDetails.settings.userName = DBVals.getString(cursor, "UserName")
                        loginUserDetails.settings.password = DBVals.getString(cursor, "Password")
                        loginUserDetails.settings.userType = DBVals.getInt(cursor, "UserType")
                        loginUserDetails.settings.isLoggedOut = DBVals.getBoolean(cursor, "IsLoggedOut")
                        break
                    }
                }
            }
        }

        /**
         * Returns false early on an empty URL, a null or empty name, or a missing password unless
         * the URL is the demo service. Otherwise the result comes from logIn, which also needs a
         * matching Jstaff row.
         */
        fun logInUser(webServiceURL: String, userName: String?, password: String?): Boolean {

            if (webServiceURL.isEmpty()) {
                return false
            }

            if (userName == null || userName.isEmpty()) {
                return false
            }

            // The demo service accepts an empty password
            if ((password == null || password.isEmpty()) && webServiceURL != "http://mobile-demo.example:8888") {
                return false
            }

            // The settings object is replaced before logIn checks it, so an unknown user name
            // still leaves memory holding an empty userId plus the new URL and password.
            loginUserDetails.settings = getUserSettingsDTO(userName)

            loginUserDetails.settings.webServiceURL = webServiceURL;
            loginUserDetails.settings.password = password;
            loginUserDetails.settings.isLoggedOut = false

            return logIn()
        }

        /**
         * Saves whatever is in memory, but only when it passes userSettingsValid; returns false
         * without touching the database otherwise.
         */
        fun logIn(): Boolean {

            return if (!okToLogIn()) false else {
                putUserToSettings()
                true
            }
        }

        private fun emptySettingsDTO(): SettingsDTO // Dependancy for login user details
                = SettingsDTO("", "", "", "", 0, null, false)

        /**
         * Matches StaffName exactly and maps UniqueId, StaffName and IsSmartphoneUser. With no
         * match the empty DTO is returned, and its empty userId later fails userSettingsValid.
         */
        private fun getUserSettingsDTO(userName: String?): SettingsDTO {

            val settingsDTO = emptySettingsDTO()

            DBV2.operate { db ->

                db.rawQuery("SELECT * FROM Jstaff WHERE StaffName = ?", arrayOf(userName)).use { cursor ->

                    while (cursor.moveToFirst()) {
                        settingsDTO.userId = DBVals.getString(cursor, "UniqueId")
                        settingsDTO.userName = DBVals.getString(cursor, "StaffName")
                        settingsDTO.userType = DBVals.getInt(cursor, "IsSmartphoneUser")
                        break
                    }
                }
            }

            return settingsDTO
        }

        private fun getUserUniqueId(userName: String?): String { return getUserSettingsDTO(userName).userId }

        private fun okToLogIn(): Boolean { return userSettingsValid() }

        /**
         * All four must hold: a user name, a userId, a URL, and a password unless the URL is the
         * demo one. Example: name "ann" with userId "" after an unmatched lookup gives false.
         */
        private fun userSettingsValid(): Boolean {

            return !(loginUserDetails.settings.userName.isNullOrEmpty())
                    && !(loginUserDetails.settings.userId.isEmpty())
                    && !(loginUserDetails.settings.password.isNullOrEmpty() && loginUserDetails.settings.webServiceURL != "http://mobile-demo.example:8888")
                    && !(loginUserDetails.settings.webServiceURL.isEmpty())
        }

        private fun putUserToSettings() {

            if (!userSettingsValid()) return

            // The delete and insert share one transaction, so afterwards the table holds just this
            // one row.
            DBV2.runTransaction { db ->

                db.execSQL("delete from Settings")

                db.execSQL("insert into Settings (UserType,UserName,UserId,Password,WebServiceURL,IsLoggedOut) values (?,?,?,?,?,?)",
                    arrayOf<Any?>(loginUserDetails.settings.userType, loginUserDetails.settings.userName
                        ,loginUserDetails.settings.userId
                        ,loginUserDetails.settings.password,loginUserDetails.settings.webServiceURL
                        ,loginUserDetails.settings.isLoggedOut)
                )

            }
        }
        /**
         * Changes only the stored flag; loginUserDetails.settings.isLoggedOut keeps its old value
         * until getUserFromSettings runs.
         */
        fun logOutUser() {

            DBV2.runTransaction { db ->

                db.execSQL("update Settings set IsLoggedOut = 1")

            }
        }

        /**
         * Unlike the three-argument overload, this does no checks and only clears the flag on
         * whatever Settings row exists.
         */
        fun logInUser() {

            DBV2.runTransaction { db ->

                db.execSQL("update Settings set IsLoggedOut = 0")

            }
        }

        fun userIsLoggedIn(): Boolean {

            // With no Settings row this stays true, so the method returns false.
            var userIsLoggedOut: Boolean? = true

            DBV2.operate { db ->

                db.rawQuery("select IsLoggedOut from Settings ", arrayOf<String>()).use { cursor ->

                    while (cursor.moveToFirst()) {
                        userIsLoggedOut = DBVals.getBooleanNullable(cursor, "IsLoggedOut")
                        break
                    }
                }
            }
            // An unknown state counts as logged out
            return !(userIsLoggedOut ?: true)
        }
    }
}
