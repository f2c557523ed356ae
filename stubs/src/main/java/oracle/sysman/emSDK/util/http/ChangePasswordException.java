/*
 * Stand-in for the SDK's HTTP client library, which can't be had: ChangePasswordException.
 */
package oracle.sysman.emSDK.util.http;

/**
 * ChangePasswordException: the server accepted the user but asks for a new
 * password before it serves anything.
 */
public class ChangePasswordException extends EMHTTPException
{
    public ChangePasswordException(int statusCode, String reason)
    {
        super(statusCode, reason);
    }
}
