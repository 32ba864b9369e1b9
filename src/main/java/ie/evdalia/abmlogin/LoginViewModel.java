/*
 * Holds the login screen's state and drives it from choosing a web service, through picking a
 * user, to authenticating. init seeds the URL. runWebServiceConnectionValidation fetches server
 * details and the user list on a worker thread. setSelectedUser then enables the password field,
 * onPasswordChange enables login once text is entered, and logIn posts the credentials on another
 * thread. The enable flags and fields are public and are reset together by init, onURLChange and
 * useDemoWS, each of which clears any chosen user and password. Both listener interfaces are
 * called back on the worker thread, not the caller's.
 */
package ie.evdalia.abmlogin;

import android.content.Context;

import ie.evdalia.abmlogin.sync.ConnectionResponsePOJO;
import ie.evdalia.abmlogin.sync.UserAuthenticationDataDTO;
import ie.evdalia.abmlogin.sync.UsersResponsePOJO;
import ie.evdalia.abmlogin.sync.ValidationResultDTO;
import ie.evdalia.abmlogin.userselection.LoginUser;

import java.util.List;

public class LoginViewModel {

    /**
     * Base address of the service; both service paths append "/service.asmx/" to it before
     * calling.
     */
    public String mWebServiceUrl;

    public String mCompanyName;
    /**
     * Users offered for selection, already reduced to mobile users of mUserType; null after a URL
     * change or a failed validation.
     */
    public List<LoginUser> mUsers;
    /**
     * These enable flags tell the view which controls to enable, and every method that changes the
     * service, user or password sets all three together.
     */
    public boolean mLoginEnabled;
    public boolean mUserNameEnabled;
    public boolean mPasswordEnabled;
    public LoginUser mSelectedUser;

    public String mPassword;

    /**
     * Details saved from an earlier login, or null when there are none; hasLoggingDetails tests
     * exactly this.
     */
    public UserAccountDetails mCurrentConnectionDetails;

    /**
     * Decides which user kinds survive filterUsersByAPPType in getConnectionDetails.
     */
    private UserFilterType mUserType;

    public String mUserName;

    public void init(UserFilterType userType, UserAccountDetails currentConnectionDetails) {
        mUserType = userType;
        mCurrentConnectionDetails = currentConnectionDetails;

        // A saved login reuses its URL; otherwise the field starts with just the scheme for the
        // user to complete.
        if (hasLoggingDetails())
            mWebServiceUrl = mCurrentConnectionDetails.mWebServiceUrl;
        else
            mWebServiceUrl = "http://";

        mLoginEnabled = false;
        mUserNameEnabled = true;
        mPasswordEnabled = false;
        mUserName = null;
        mSelectedUser = null;
        mCompanyName = null;
        mPassword = null;
    }

    /**
     * Expects a non-null user, because its name is read below.
     */
    public void setSelectedUser(final LoginUser selectedUser) {

        mSelectedUser = selectedUser;

        // enable password only when a user has been selected
        mLoginEnabled = false;
        mUserNameEnabled = true;
        mPasswordEnabled = true;

        // show selected user name field
        mUserName = selectedUser.mUserName;

        // reset password as we just selected user
        mPassword = null;
    }

    /**
     * Login is enabled for any non-empty password, so "a" enables it and "" disables it; password
     * must not be null.
     */
    public void onPasswordChange(String password) {
        mPassword = password;
        mLoginEnabled = password.length() > 0;
    }

    /**
     * Any edit to the URL drops the fetched users, company and chosen user, so validation has to
     * run again before a user can be picked.
     */
    public void onURLChange(String url) {
        mWebServiceUrl = url;

        mUsers = null;
        mSelectedUser = null;

        mLoginEnabled = false;
        mUserNameEnabled = true;
        mPasswordEnabled = false;

        mUserName = null;
        mSelectedUser = null;
        mCompanyName = null;
        mPassword = null;
    }

    /**
     * True when the saved user, matched by id and by the 1/2 internal/external type code, is in
     * the current list; mUsers and mCurrentConnectionDetails must both be non-null.
     */
    public boolean CheckIfSavedUserExists() {
        return LoginUser.findUser(mUsers, mCurrentConnectionDetails.mUserId, mCurrentConnectionDetails.mUserType) != null;
    }

    /**
     * Call only after CheckIfSavedUserExists returns true: a failed lookup passes null to
     * setSelectedUser, which reads the user's name.
     */
    public void setSavedUser() {
        setSelectedUser(LoginUser.findUser(mUsers, mCurrentConnectionDetails.mUserId, mCurrentConnectionDetails.mUserType));
    }

    public interface ConnectionValidationListener {
        void onSucceeded();

        void onError(String errorMessage);
    }

    /**
     * Starts a new thread per call; the fields below are written from that thread and the listener
     * runs on it, so a caller needing the UI thread must switch to it itself.
     */
    public void runWebServiceConnectionValidation(final Context appContext, final ConnectionValidationListener listener) {
        final Thread validationThread = new Thread() {
            public void run() {

                // try to get server details and users from the specified web service
                ConnectionDetails connectionDetails = getConnectionDetails(appContext);

                // A non-null message means failure; every control, the user name included, stays
                // disabled until the URL is edited or validation runs again.
                if (connectionDetails.mConnectionMessage != null) {

                    mUsers = null;
                    mCompanyName = null;

                    mLoginEnabled = false;
                    mUserNameEnabled = false;
                    mPasswordEnabled = false;

                    mUserName = null;
                    mSelectedUser = null;
                    mPassword = null;

                    listener.onError(connectionDetails.mConnectionMessage);
                } else {
                    // On success only the user name control is enabled; password and login wait
                    // for a user to be picked.
                    mUsers = connectionDetails.mUsers;
                    mCompanyName = connectionDetails.mCompanyName;

                    mLoginEnabled = false;
                    mUserNameEnabled = true;
                    mPasswordEnabled = false;

                    mUserName = null;
                    mSelectedUser = null;
                    mPassword = null;

                    listener.onSucceeded();
                }
            }
        };

        validationThread.start();
    }

    /**
     * Result of one validation attempt: mConnectionMessage is null on success and holds the error
     * text otherwise.
     */
    private class ConnectionDetails
    {
        public List<LoginUser> mUsers;
        public String mConnectionMessage;
        public String mCompanyName;
    }

    private ConnectionDetails getConnectionDetails(final Context appContext) {
        ConnectionDetails connectionDetails = new ConnectionDetails();

        try {
            String serviceAddress = mWebServiceUrl + "/service.asmx/";

            ConnectionResponsePOJO connectionResponse = ie.evdalia.abmlogin.webservice.WebServiceManager.INSTANCE.retrieveData(appContext, serviceAddress, "GetServerDetails", ConnectionResponsePOJO.class);

            if(connectionResponse.Enabled) {
                connectionDetails.mConnectionMessage = null;

                UsersResponsePOJO getAllUsersResponse = ie.evdalia.abmlogin.webservice.WebServiceManager.INSTANCE.retrieveData(appContext, serviceAddress, "GetAllABMUsers", UsersResponsePOJO.class);
                // Non-mobile users are dropped first, then the rest are kept or dropped by
                // mUserType.
                List<LoginUser> allUsers = LoginUser.getMobileUsers(getAllUsersResponse.Users);
                connectionDetails.mUsers = LoginUser.filterUsersByAPPType(mUserType,allUsers);
                connectionDetails.mCompanyName= getAllUsersResponse.CompanyName;
            } else {
                connectionDetails.mConnectionMessage = appContext.getText(R.string.login_ws_no_connection).toString();
            }

        } catch (Throwable throwable) {
            // Every failure becomes text, using the throwable's message when present and otherwise
            // its toString, so the message is non-null here and the caller always treats this as
            // failure.
            connectionDetails.mConnectionMessage = throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
        }

        return connectionDetails;
    }

    /**
     * Needs mSelectedUser to be set; the type code is 1 for internal and 2 for external, the same
     * coding findUser compares against.
     */
    private UserAuthenticationDataDTO getUserAuthDTO() {
        UserAuthenticationDataDTO userDTO = new UserAuthenticationDataDTO();
        userDTO.Password = mPassword;
        userDTO.UserName = mSelectedUser.mUserName;
        userDTO.UserId = mSelectedUser.mUniqueId;
        userDTO.UserType = mSelectedUser.isInternal() ? 1 : 2;
        return userDTO;
    }

    /**
     * Builds the record to save after login from the sent DTO; the id comes from mSelectedUser, so
     * call this while that user is still selected.
     */
    public UserAccountDetails getUserAccountDetails(UserAuthenticationDataDTO userDTO)
    {
        UserAccountDetails userAccountDetails = new UserAccountDetails();
        userAccountDetails.mIsLoggedOut = false;
        userAccountDetails.mUserName = userDTO.UserName;
        userAccountDetails.mUserType = userDTO.UserType;
        userAccountDetails.mPassword = userDTO.Password;
        userAccountDetails.mUserId = mSelectedUser.mUniqueId;
        userAccountDetails.mWebServiceUrl = mWebServiceUrl;
        return userAccountDetails;
    }

    public interface LoginAuthListener {
        void onSucceeded(UserAuthenticationDataDTO user);

        void onError(String errorMessage);
    }

    public void logIn(final Context appContext, final LoginViewModel.LoginAuthListener listener) {

        // The DTO is built on the calling thread before the worker starts, so later edits to the
        // password or selection do not change what is sent.
        final UserAuthenticationDataDTO user = getUserAuthDTO();

        final Thread logInThread = new Thread() {
            public void run() {
                try {
                    ValidationResultDTO validationResult = authenticateUser(appContext, user);
                    // A non-null Error from the service means the login failed; otherwise the sent
                    // DTO is handed back to the listener.
                    if(validationResult.Error!=null) {
                        listener.onError(validationResult.Error);
                    } else {
                        listener.onSucceeded(user);
                    }

                } catch (Throwable throwable) {
                    // Unlike connection validation, the message passed here can be null when the
                    // throwable has none.
                    listener.onError(throwable.getMessage());
                }
            }
        };

        logInThread.start();
    }

    /**
     * Posts the DTO to AuthenticateUserJson and blocks until the result is parsed; any failure
     * propagates to the catch in logIn.
     */
    private ValidationResultDTO authenticateUser(final Context appContext, UserAuthenticationDataDTO authUser) throws Throwable{
        String serviceAddress;
        serviceAddress = mWebServiceUrl + "/service.asmx/";

        // check if provided details are valid
        return ie.evdalia.abmlogin.webservice.WebServiceManager.INSTANCE.retrieveData(appContext, serviceAddress, "AuthenticateUserJson", authUser, ValidationResultDTO.class);
    }

    public boolean hasLoggingDetails() {
        return mCurrentConnectionDetails != null;
    }

    /**
     * Points at the fixed demo service and clears the chosen user and password; unlike
     * onURLChange, it leaves mUsers untouched.
     */
    public void useDemoWS() {
        mWebServiceUrl = "http://demo-service.example:8888";
        mLoginEnabled = false;
        mUserNameEnabled = true;
        mPasswordEnabled = false;

        mUserName = null;
        mSelectedUser = null;
        mCompanyName = null;
        mPassword = null;


    }
}
