/*
 * Stand-in for the database maker's driver callable statement interface, which no public registry
 * serves. The harvester only binds strings and executes; CallableStatement holds those members.
 */
package oracle.jdbc;

import java.sql.CallableStatement;

public interface OracleCallableStatement extends CallableStatement
{
}
