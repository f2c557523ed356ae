/*
 * Stand-in for the SDK's HTTP client library, which can't be had: LoginFailureException.
 */
package oracle.sysman.emSDK.util.http;

/**
 * LoginFailureException: the server refused the user and password (HTTP 401).
 */
public class LoginFailureException extends EMHTTPException
{
    public LoginFailureException(int statusCode, String reason)
    {
        super(statusCode, reason);
    }
}
