package oracle.sysman.ccr.netmgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import oracle.sysman.ccr.common.logging.Logger;

/**
 * The collector's HTTP client to the OCM server. Every request goes to a path below the endpoint
 * address: /register, /authenticate, /upload, /diagnostic, /ping, /updates and /test. Request
 * values travel as form fields in the query string (the body, when there is one, is the file
 * sent); replies of /register and /authenticate are properties text. A status other than 200 is
 * a refusal and its body the reason.
 */
public class OCMEndPoint
{
  private static final int TIMEOUT_MS = 60000;
  private static final String SOURCE_OCM = "OCM";
  private static Logger s_log = Logger.getInstance(OCMEndPoint.class);

  private String m_strBase;

  public OCMEndPoint(EndPointAddr addr) throws NetworkException
  {
    if (addr == null || addr.getEndPointString() == null)
    {
      throw new NetworkException("OCM endpoint unknown");
    }
    m_strBase = addr.getEndPointString();
    if (m_strBase.endsWith("/"))
    {
      m_strBase = m_strBase.substring(0, m_strBase.length() - 1);
    }
  }

  /**
   * Notes in the log that a disconnected collector does not contact the OCM server.
   */
  public static void logConnectFailure()
  {
    if (s_log.isDebugEnabled())
    {
      s_log.debug("Collector is disconnected: no connection is made to the OCM server");
    }
  }

  /**
   * Tells the server how a run ended.
   */
  public void endPing(String strCommands, String strReason, String strHost, String strOracleHome,
      String strConfigHome, String strOrgId, String strKey) throws NetworkException
  {
    request("/ping", new String[] { "commands", strCommands, "reason", strReason, "host", strHost,
        "oracle_home", strOracleHome, "config_home", strConfigHome, "gcid", strOrgId, "key", strKey }, null);
  }

  /**
   * Registers this installation with the registration cipher text the user was given.
   */
  public RegistrationKeyDoc registerUser(String strCipherText, String strHostId, String strOracleHome,
      String strConfigHome) throws NetworkException
  {
    return toKeyDoc(request("/register", new String[] { "mode", "user", "cipher", strCipherText, "host",
        strHostId, "oracle_home", strOracleHome, "config_home", strConfigHome }, null));
  }

  /**
   * Registers a home anonymously; the e-mail address may be null.
   */
  public RegistrationKeyDoc registerAnonymous(String strEmail, String strHostId, String strOracleHome,
      String strConfigHome) throws NetworkException
  {
    return toKeyDoc(request("/register", new String[] { "mode", "anon", "email", strEmail, "host",
        strHostId, "oracle_home", strOracleHome, "config_home", strConfigHome }, null));
  }

  /**
   * Checks a support user and support identifier with the server.
   *
   * @return the registration cipher text the server made for them
   */
  public String authenticate(String strUser, String strCSI) throws NetworkException
  {
    String strCipher = parse(request("/authenticate", new String[] { "user", strUser, "csi", strCSI }, null))
        .getProperty("cipher");

    if (strCipher == null)
    {
      throw new NetworkException("Invalid response from the OCM server");
    }
    return strCipher;
  }

  public void sendContent(File file, String strKey, String strGCID, String strHost, String strOracleHome,
      String strConfigHome) throws NetworkException
  {
    sendContent(file, strKey, strGCID, strHost, strOracleHome, strConfigHome, SOURCE_OCM);
  }

  /**
   * Sends one collection file; strSource tells which collector made it.
   */
  public void sendContent(File file, String strKey, String strGCID, String strHost, String strOracleHome,
      String strConfigHome, String strSource) throws NetworkException
  {
    request("/upload", new String[] { "name", file.getName(), "key", strKey, "gcid", strGCID, "host", strHost,
        "oracle_home", strOracleHome, "config_home", strConfigHome, "source", strSource }, file);
  }

  /**
   * Sends a diagnostic package for a service request.
   */
  public void sendDiagnostic(File file, String strSR, String strKey, String strGCID) throws NetworkException
  {
    request("/diagnostic", new String[] { "name", file.getName(), "sr", strSR, "key", strKey, "gcid", strGCID },
        file);
  }

  /**
   * @return the XML list of components and client actions the server holds for this collector
   */
  public String getUpdates(String strKey, String strGCID) throws NetworkException
  {
    return request("/updates", new String[] { "key", strKey, "gcid", strGCID }, null);
  }

  /**
   * Succeeds when the server answers.
   */
  public void testConnection() throws NetworkException
  {
    request("/test", new String[0], null);
  }

  private static RegistrationKeyDoc toKeyDoc(String strReply) throws NetworkException
  {
    Properties props = parse(strReply);
    RegistrationKeyDoc doc = new RegistrationKeyDoc();

    if (props.getProperty("key") == null || props.getProperty("gcid") == null)
    {
      throw new NetworkException("Invalid registration response from the OCM server");
    }
    doc.setKey(props.getProperty("key"));
    doc.setGCID(props.getProperty("gcid"));
    doc.setCSI(props.getProperty("csi"));
    return doc;
  }

  private static Properties parse(String strReply) throws NetworkException
  {
    Properties props = new Properties();
    try
    {
      props.load(new java.io.StringReader(strReply));
    }
    catch (IOException e)
    {
      throw new NetworkException("Invalid response from the OCM server", e);
    }
    return props;
  }

  /**
   * Sends one request: a POST with the file as body when one is given, a GET otherwise.
   *
   * @param astrFields name, value pairs; null values are left out
   */
  private String request(String strPath, String[] astrFields, File body) throws NetworkException
  {
    StringBuffer url = new StringBuffer(m_strBase).append(strPath);
    HttpURLConnection conn = null;

    try
    {
      for (int i = 0; i + 1 < astrFields.length; i += 2)
      {
        if (astrFields[i + 1] != null)
        {
          url.append(url.indexOf("?") == -1 ? '?' : '&').append(astrFields[i]).append('=')
              .append(URLEncoder.encode(astrFields[i + 1], "UTF-8"));
        }
      }
      if (s_log.isDebugEnabled())
      {
        s_log.debug("OCM request " + strPath);
      }
      conn = (HttpURLConnection) new URL(url.toString()).openConnection();
      conn.setConnectTimeout(TIMEOUT_MS);
      conn.setReadTimeout(TIMEOUT_MS);
      if (body != null)
      {
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(body.length());
        OutputStream out = conn.getOutputStream();
        InputStream in = new FileInputStream(body);
        try
        {
          copy(in, out);
        }
        finally
        {
          in.close();
          out.close();
        }
      }
      int status = conn.getResponseCode();
      InputStream in = status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
      String strReply = "";
      if (in != null)
      {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try
        {
          copy(in, reply);
        }
        finally
        {
          in.close();
        }
        strReply = reply.toString("UTF-8");
      }
      if (status != HttpURLConnection.HTTP_OK)
      {
        throw new NetworkException("OCM server refused " + strPath + " (" + status
            + "): " + strReply.trim());
      }
      return strReply;
    }
    catch (SocketTimeoutException e)
    {
      throw new SessionTimeoutLimitException("OCM server did not answer in time", e);
    }
    catch (IOException e)
    {
      throw new NetworkException("Unable to reach the OCM server at " + m_strBase
          + ": " + e.getMessage(), e);
    }
    finally
    {
      if (conn != null)
      {
        conn.disconnect();
      }
    }
  }

  private static void copy(InputStream in, OutputStream out) throws IOException
  {
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) > 0)
    {
      out.write(buf, 0, n);
    }
  }
}
