/*
 * Read-only view of a collector's registration context: its identity and home paths, host and
 * organization, upload, authentication and upgrade flags, proxy status, and which harvester source
 * applies.
 */
package oracle.sysman.ccr.collector.gcontext;

import java.util.Map;

public interface GCContext
{
  String getClientKey();
  String getOracleConfigHome();
  long getRegistrationId();
  String getHostName();
  String getOracleHome();
  String getOrgId();

  boolean isForceUpload();


  boolean isAuthenticated();
  boolean hasUniqueCSI();

  Map<String, String> outOfPlaceUpgradeProps();
  boolean isOutOfPlaceUpgrade();

  String getHarvesterSource();
  final static String HARVESTER_SOURCE_ST = "ST";
  final static String HARVESTER_SOURCE_OC = "OC";
  final static String HARVESTER_SOURCE_GC = "GC";

  boolean isProxy();
}
