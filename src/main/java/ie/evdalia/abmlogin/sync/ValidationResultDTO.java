/*
 * Reply to AuthenticateUserJson; the login counts as failed whenever Error is non-null.
 */
package ie.evdalia.abmlogin.sync;

public class ValidationResultDTO {

    public String ErrorType;
    public boolean IsValid;
    public String WebServiceError;
    public String Error;
}
