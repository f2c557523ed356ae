/*
 * Stand-in for the SDK's HTTP client library, which can't be had: EMHTTPException.
 */
package oracle.sysman.emSDK.util.http;

/**
 * EMHTTPException: a request to the server failed; holds the HTTP status code
 * (0 when no answer came) and the server's reason.
 */
public class EMHTTPException extends Exception
{
    private int m_statusCode;
    private String m_reason;

    public EMHTTPException(int statusCode, String reason)
    {
        super("HTTP " + statusCode + ": " + reason);
        m_statusCode = statusCode;
        m_reason = reason;
    }

    public int getStatusCode()
    {
        return m_statusCode;
    }

    public String getReason()
    {
        return m_reason;
    }
}
