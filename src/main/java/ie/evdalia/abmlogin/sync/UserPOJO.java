/*
 * One user record from GetAllABMUsers; a null IsMobile counts as mobile.
 */
package ie.evdalia.abmlogin.sync;

public class UserPOJO {
    public String UserName;

    public String UniqueId;

    public boolean IsInternalUser;

    public Boolean IsMobile;
}
