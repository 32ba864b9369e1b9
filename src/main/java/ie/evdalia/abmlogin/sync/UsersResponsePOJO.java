/*
 * Reply to GetAllABMUsers: the user list plus the company name kept by the login model.
 */
package ie.evdalia.abmlogin.sync;

import java.util.List;

public class UsersResponsePOJO {
    public List<UserPOJO> Users;
    public String ErrorType;
    public String WebServiceError;
    public String CompanyName;
}
