package oracle.sysman.ccr.collector.fetchlets;

import java.util.Properties;

/**
 * Collects one metric from the properties a query descriptor resolved.
 */
public interface Fetchlet
{
  MetricResult getMetric(Properties props) throws FetchletException;
}
