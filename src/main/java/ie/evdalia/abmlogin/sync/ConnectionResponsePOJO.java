/*
 * Reply to GetServerDetails; only Enabled is read, to decide whether users are fetched.
 */
package ie.evdalia.abmlogin.sync;

public class ConnectionResponsePOJO {

    public boolean Enabled;
    public String ErrorType;
    public String WebServiceError;
}
