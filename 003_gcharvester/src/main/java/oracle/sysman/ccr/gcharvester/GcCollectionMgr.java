/*
 * Turns the OCM metric queries of one GcCollectionInfo into collection results and uploads them.
 * collectAndPersistGcMetrics first asks the uploader whether to collect at all, then runs each
 * query once through collect. It then gives each OCM target its own CollectionResultList holding
 * those same results, tagged with the target type's metadata version. collect prepares a query,
 * binds the target name or type by scanning the SQL for :name placeholders, and builds a
 * TableDescriptor and value rows from the result set.
 */
package oracle.sysman.ccr.gcharvester;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.metadata.TableDescriptor;
import oracle.sysman.ccr.gcharvester.targettype.TargetMetadataUtil;
import oracle.sysman.ccr.gcharvester.upload.GCUploader;
import oracle.sysman.ccr.gcharvester.upload.UploadCallBack;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Collects the OCM metrics of one harvested snapshot from the repository and hands them to the
 * uploader, one CollectionResultList per OCM Target (that is, per GC context, in context order).
 */
public class GcCollectionMgr
{
  private static final Category s_log = Category.getInstance(GcCollectionMgr.class.getName());
  /**
   * Matches :name placeholders that are not preceded by a colon or word character, so the second
   * colon of :: and a colon inside a:b are skipped; group 1 is the name.
   */
  private static final Pattern s_bind = Pattern.compile("(?<![:\\w]):([A-Za-z]\\w*)");

  public void collectAndPersistGcMetrics(GcCollectionInfo info, GCUploader uploader,
                                         UploadCallBack callback, OracleConnection conn)
    throws HarvesterException
  {
    // When the uploader declines, nothing is queried or uploaded.
    if (!uploader.shouldCollectConfigMetricData(info))
      return;
    // A null metric list counts as empty, so each target still gets a result list with no results.
    List metrics = info.getOcmMetricInfos() == null ? new ArrayList() : info.getOcmMetricInfos();
    List collected = new ArrayList();
    // Queries run once per snapshot rather than once per target, because all targets receive the
    // same results.
    for (int i = 0; i < metrics.size(); i++)
      collected.add(collect(info, ((HarvesterOCMMetricMD) metrics.get(i)).getQueryInfo(), conn));

    String mdVersion =
      TargetMetadataUtil.getTargetMetadata(info.getOcmTargetType()).getMetadataVersion();
    List results = new ArrayList();
    List targets = info.getOcmTargets();
    for (int t = 0; t < targets.size(); t++)
    {
      CollectionResultList list = new CollectionResultList((Target) targets.get(t),
                                                           info.getOcmSnapshotType(), mdVersion);
      // The same CollectionResult objects go into every target's list.
      for (int i = 0; i < collected.size(); i++)
        list.addResult((CollectionResult) collected.get(i));
      results.add(list);
    }
    // only the snapshot's changed metrics are sent
    uploader.uploadCollectionResults(results, true, callback, conn);
  }

  /** Runs one metric query, binding :tn and :tt wherever they occur. */
  private CollectionResult collect(GcCollectionInfo info, QueryInfo query, OracleConnection conn)
    throws HarvesterException
  {
    String sql = query.getQuery();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.prepareStatement(sql);
      // With LAYOUT_NONE nothing is bound, even if the SQL contains :names.
      if (query.getParameterLayout() != QueryInfo.LAYOUT_NONE)
      {
        int pos = 0;
        // Splitting on single quotes leaves SQL text at even indices and literal contents at odd
        // ones, so placeholders inside literals are not bound. E.g. "a = :tn and b = ':x' and c =
        // :tt" only scans pieces 0 and 2, binding positions 1 and 2.
        String[] quoted = sql.split("'", -1);
        for (int q = 0; q < quoted.length; q += 2)
        {
          Matcher m = s_bind.matcher(quoted[q]);
          // Positions follow the order in which placeholders occur; :tt binds the target type and
          // any other name binds the target name.
          while (m.find())
            stmt.setString(++pos, "tt".equals(m.group(1)) ? info.getTargetType()
                                                          : info.getTargetName());
        }
      }
      rs = stmt.executeQuery();
      ResultSetMetaData md = rs.getMetaData();
      // Only columns both declared by the query and returned are kept; e.g. 4 declared and 6
      // returned keeps the first 4.
      int cols = Math.min(query.getColumnCount(), md.getColumnCount());
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element table = doc.createElement("TableDescriptor");
      table.setAttribute("TABLE_NAME", query.getMetricName());
      for (int c = 1; c <= cols; c++)
      {
        Element col = doc.createElement("ColumnDescriptor");
        // Column names come from the result set's labels, upper-cased.
        col.setAttribute("NAME", md.getColumnLabel(c).toUpperCase());
        table.appendChild(col);
      }
      Vector rows = new Vector();
      while (rs.next())
      {
        String[] values = new String[cols];
        for (int c = 0; c < cols; c++)
          values[c] = rs.getString(c + 1);
        rows.add(new ValueRow(values));
      }
      return new CollectionResult(query.getMetricName(), new TableDescriptor(table),
                                  new MetricResult(null, rows), false, false);
    }
    catch (SQLException e)
    {
      String msg = "Collecting metric " + query.getMetricName() + " of " + info.getTargetName() +
        " failed: " + e.getMessage();
      s_log.error("GC OCM Harvester: " + msg);
      throw new HarvesterException(msg, e);
    }
    catch (ParserConfigurationException e)
    {
      throw new HarvesterException("Describing metric " + query.getMetricName() + " failed", e);
    }
    finally
    {
      // Closes the statement and result set on every path, including failures.
      JDBCUtil.close(stmt, rs);
    }
  }
}
