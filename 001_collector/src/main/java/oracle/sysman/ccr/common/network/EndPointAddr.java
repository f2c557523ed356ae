package oracle.sysman.ccr.common.network;

import HTTPClient.ParseException;
import HTTPClient.URI;

/**
 * Address of a server endpoint, given as a URL such as http://127.0.0.1:7777/em. An endpoint
 * whose path ends in /repeater is a repeater, which relays to the server.
 */
public class EndPointAddr
{
  private String m_strEndPoint;
  private URI m_uri;

  public EndPointAddr(String strEndPoint) throws ParseException
  {
    m_strEndPoint = strEndPoint;
    m_uri = new URI(strEndPoint);
  }

  public String getEndPointString()
  {
    return m_strEndPoint;
  }

  public URI getURI()
  {
    return m_uri;
  }

  public boolean getIsRepeater()
  {
    String path = m_uri.getPath();
    return path != null && path.endsWith("/repeater");
  }
}
