package oracle.sysman.ccr.gcharvester;

/**
 * One OCM metric query against the repository.
 */
public interface QueryInfo
{
  /** Binds :tn (EM target name) only. */
  int LAYOUT_TN = 1;
  /** Binds :tn then :tt (EM target name and type). */
  int LAYOUT_TN_TT = 2;
  /** No binds. */
  int LAYOUT_NONE = 9;

  String getMetricName();

  String getQuery();

  /** LAYOUT_TN, LAYOUT_TN_TT or LAYOUT_NONE */
  int getParameterLayout();

  /** Number of columns in the select list. */
  int getColumnCount();
}
