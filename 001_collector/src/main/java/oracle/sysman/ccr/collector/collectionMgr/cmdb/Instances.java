/*
 * Groups CMDB instances by instance type and writes each group as a ROWSET. mergeInstanceTypes
 * folds several lists of Instances into one list with one entry per package, type and model. Types
 * keep the order they are first seen in, and instances keep their order within each type.
 * getInstanceTypeStart and getInstanceTypeEnd go before and after the ROW output of the instances.
 */
package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.util.ArrayList;

import oracle.sysman.ccr.collector.collectionMgr.UploadTags;
import oracle.sysman.ccr.collector.collectionMgr.XMLUploadWriter;

/**
 * The instances of one CMDB instance type (package, type and model), written as one ROWSET.
 */
public class Instances implements UploadTags
{
  private String m_package;

  private String m_type;

  private String m_model;

  /**
   * Not part of sameType, so a merged group takes the metadata version of the first Instances of
   * its type.
   */
  private String m_mdVer;

  private ArrayList m_instances = new ArrayList();

  Instances(String pkg, String type, String model, String mdVer)
  {
    m_package = pkg;
    m_type = type;
    m_model = model;
    m_mdVer = mdVer;
  }

  void add(Instance instance)
  {
    m_instances.add(instance);
  }

  private boolean sameType(Instances other)
  {
    return m_package.equals(other.m_package) && m_type.equals(other.m_type) && m_model.equals(other.m_model);
  }

  /**
   * @param instanceTypeLists lists of Instances, as CmdbInstanceDataParser.getInstanceTypes
   *          returns them
   * @return one Instances per instance type, holding the instances of all lists in order
   */
  public static ArrayList mergeInstanceTypes(ArrayList instanceTypeLists)
  {
    ArrayList merged = new ArrayList();
    for (int i = 0; i < instanceTypeLists.size(); i++)
    {
      ArrayList list = (ArrayList) instanceTypeLists.get(i);
      for (int j = 0; j < list.size(); j++)
      {
        Instances its = (Instances) list.get(j);
        Instances into = null;
        // The merged list has at most one entry per type, so the first match is the only one.
        for (int k = 0; k < merged.size() && into == null; k++)
        {
          if (((Instances) merged.get(k)).sameType(its))
            into = (Instances) merged.get(k);
        }
        if (into == null)
        {
          // Creates a fresh group instead of reusing its, so the later addAll calls do not change
          // the input Instances. For example, lists [[A1, B1], [A2]], where A1 and A2 share a
          // type, give [A (A1's instances then A2's), B].
          into = new Instances(its.m_package, its.m_type, its.m_model, its.m_mdVer);
          merged.add(into);
        }
        into.m_instances.addAll(its.m_instances);
      }
    }
    return merged;
  }

  public ArrayList getInstances()
  {
    // Returns the live list, so a caller's changes show up in this group.
    return m_instances;
  }

  public String getInstanceTypeStart()
  {
    StringBuffer sb = new StringBuffer();
    // The format receives seven arguments in this order; m_type fills two of them and the fourth
    // is always FALSE.
    CMDB_BEGIN_ROWSET_FORMAT.format(new String[] { XMLUploadWriter.getProtocolVersion(), m_type, m_mdVer,
                                                   "FALSE", m_package, m_type, m_model }, sb, null);
    return sb.toString();
  }

  public String getInstanceTypeEnd()
  {
    return "</ROWSET>\n";
  }
}
