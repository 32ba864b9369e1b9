/*
 * Saved login: credentials, user type code, service URL and logout flag.
 */
package ie.evdalia.abmlogin;

public class UserAccountDetails {
    public String mUserName;
    public String mPassword;
    public String mUserId;
    public int mUserType;
    public String mWebServiceUrl;
    public boolean mIsLoggedOut;
}
