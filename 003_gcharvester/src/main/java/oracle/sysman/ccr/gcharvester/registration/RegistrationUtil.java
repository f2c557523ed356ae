package oracle.sysman.ccr.gcharvester.registration;

import javax.servlet.ServletContext;

import oracle.jdbc.OracleConnection;

import org.apache.log4j.Category;

/**
 * Registration of the management server's targets with OCM customer support identifiers. The
 * registrations are entered in the management server's own pages and kept by its registration
 * service, which is not part of the harvester; uploads go out under the default (global) GC
 * context, see GCContextFactory.
 */
public class RegistrationUtil
{
  private static final Category s_log = Category.getInstance(RegistrationUtil.class.getName());

  public static void processGCDefaultRegistration(OracleConnection conn, ServletContext context)
  {
    if (s_log.isDebugEnabled())
      s_log.debug("GC OCM Harvester: default registration kept by the management server" +
                  (context == null ? "" : " " + context.getServletContextName()));
  }

  public static void processPendingRegistrations(OracleConnection conn)
  {
    if (s_log.isDebugEnabled())
      s_log.debug("GC OCM Harvester: no pending registration changes");
  }
}
