/*
 * Credentials posted to AuthenticateUserJson; UserType is 1 for internal, 2 for external.
 */
package ie.evdalia.abmlogin.sync;

public class UserAuthenticationDataDTO {
    public String UserName;

    public String Password;

    public String UserId;

    public int UserType;
}
