/*
 * Stand-in for the database maker's driver connection interface (the maker's own library, not used
 * here).
 * The harvester casts its repository connection to this type; it adds nothing to Connection here.
 */
package oracle.jdbc;

import java.sql.Connection;

public interface OracleConnection extends Connection
{
}
