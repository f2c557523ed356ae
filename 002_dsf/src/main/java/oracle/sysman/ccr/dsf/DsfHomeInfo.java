package oracle.sysman.ccr.dsf;

/**
 * An Oracle home as the input source lists it: location, name and the central inventory that
 * lists it.
 */
public class DsfHomeInfo
{
  private final String mLocation;
  private final String mName;
  private final String mCentralInvPath;

  public DsfHomeInfo(String location, String name, String centralInvPath)
  {
    mLocation = location;
    mName = name;
    mCentralInvPath = centralInvPath;
  }

  public String getLocation()
  {
    return mLocation;
  }

  public String getName()
  {
    return mName;
  }
}
