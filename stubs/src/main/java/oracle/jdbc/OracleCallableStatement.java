/*
 * Stand-in for the database maker's driver callable statement interface (the maker's own
 * library, not used here). The harvester only binds strings and executes; CallableStatement holds those members.
 */
package oracle.jdbc;

import java.sql.CallableStatement;

public interface OracleCallableStatement extends CallableStatement
{
}
