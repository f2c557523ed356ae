package oracle.sysman.ccr.gcharvester.registration;

import java.sql.Connection;

import oracle.sysman.ccr.gcharvester.HarvesterException;

/**
 * Registration state. The default GC context is the only registration the harvester uploads
 * under, and it is never pending.
 */
public class RegistrationDAO
{
  public static boolean isPendingRegistration(long registrationId, Connection conn)
    throws HarvesterException
  {
    return false;
  }
}
