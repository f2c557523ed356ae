/*
 * Stand-in for the SDK's HTTP client library, which can't be had: EMHTTPConnection.
 */
package oracle.sysman.emSDK.util.http;

import HTTPClient.ProtocolNotSuppException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * EMHTTPConnection: HTTP(S) requests to one server, each signed with the user and
 * password given (basic authentication), optionally through a proxy.
 * The host may also be a base URL such as "http://127.0.0.1:8080"; its scheme and
 * port then take the place of the ones given.
 * A refused login is a LoginFailureException, any other failure an EMHTTPException.
 */
public class EMHTTPConnection
{
    private String m_scheme;
    private String m_host;
    private int m_port;
    private String m_auth;
    private Proxy m_proxy = Proxy.NO_PROXY;

    public EMHTTPConnection(String scheme, String host, int port, String user,
                            char[] password, Object context)
        throws ProtocolNotSuppException
    {
        if (host != null && host.indexOf("://") != -1)
        {
            try
            {
                URL base = new URL(host);
                scheme = base.getProtocol();
                host = base.getHost();
                port = base.getPort() == -1 ? base.getDefaultPort() : base.getPort();
            }
            catch (MalformedURLException e)
            {
                throw new ProtocolNotSuppException(e.getMessage());
            }
        }
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
            throw new ProtocolNotSuppException("Protocol not supported: " + scheme);
        m_scheme = scheme.toLowerCase();
        m_host = host;
        m_port = port;
        String userPass = user + ":" + (password == null ? "" : new String(password));
        m_auth = "Basic " + Base64.getEncoder().encodeToString(
            userPass.getBytes(StandardCharsets.UTF_8));
    }

    public void setCurrentProxy(String host, int port)
    {
        m_proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

    public byte[] doGet(String path) throws EMHTTPException
    {
        return readAll(doGetAsInputStream(path));
    }

    public InputStream doGetAsInputStream(String path) throws EMHTTPException
    {
        return answer(open(path, "GET"));
    }

    /**
     * Sends the body as the request content and returns the server's answer.
     */
    public byte[] doPost(String path, InputStream body) throws EMHTTPException
    {
        HttpURLConnection con = open(path, "POST");
        con.setDoOutput(true);
        con.setChunkedStreamingMode(8192);
        con.setRequestProperty("Content-Type", "application/octet-stream");
        try
        {
            OutputStream out = con.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = body.read(buf)) != -1; )
                out.write(buf, 0, n);
            out.close();
        }
        catch (IOException e)
        {
            throw new EMHTTPException(0, e.toString());
        }
        return readAll(answer(con));
    }

    private HttpURLConnection open(String path, String method) throws EMHTTPException
    {
        try
        {
            URL url = new URL(m_scheme, m_host, m_port, path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection(m_proxy);
            con.setRequestMethod(method);
            con.setRequestProperty("Authorization", m_auth);
            return con;
        }
        catch (IOException e)
        {
            throw new EMHTTPException(0, e.toString());
        }
    }

    private InputStream answer(HttpURLConnection con) throws EMHTTPException
    {
        int status = 0;
        try
        {
            status = con.getResponseCode();
            if (status >= 200 && status < 300)
                return con.getInputStream();
            String reason = con.getResponseMessage();
            InputStream err = con.getErrorStream();
            if (err != null)
                reason = reason + ": " + new String(readAll(err), StandardCharsets.UTF_8).trim();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
                throw new LoginFailureException(status, reason);
            throw new EMHTTPException(status, reason);
        }
        catch (IOException e)
        {
            throw new EMHTTPException(status, e.toString());
        }
    }

    private static byte[] readAll(InputStream in) throws EMHTTPException
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; )
                bytes.write(buf, 0, n);
            in.close();
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            throw new EMHTTPException(0, e.toString());
        }
    }
}
