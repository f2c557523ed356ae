/*
 * Keeps one process-wide registry of discovered targets, grouped by target type and keyed within
 * each type by the target's key vector, plus a cache of per-type metadata. discover runs the
 * discovery scripts for the current home and, on a designated collector, for the other target
 * homes, writing one targets.xml under the host default config path. processTargets reads that
 * file back through a SAX content handler, then reads the custom targets.xml under the host config
 * path. processTargetMetadata comes after that: it loads metadata per type, drops types whose
 * metadata fails to parse, and evaluates dynamic properties so that associated targets are
 * evaluated after the targets they point to. The constructor reads configuration that decides
 * which metric columns are disabled or masked, and writeCustomTargets writes the disabled targets
 * back to the host config targets.xml.
 */
package oracle.sysman.ccr.collector.targets;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.TargetHome;
import oracle.sysman.ccr.collector.TargetHomeManager;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.cmd.DiscoveryCommandException;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadataManager;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.dsf.DsfInitializationException;
import oracle.sysman.ccr.dsf.OCMCollector;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.Utils;
import oracle.sysman.ccr.util.XMLOps;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/*
    **********************************************************************************
    -- Manager for the discovered targets
    **********************************************************************************
*/

/**
 *  Manager for the discovered targets. This class is a singleton
 * 
 */
public class TargetManager {

  /**
   * Prefix of every configuration key checked by the constructor; the keys are built as prefix,
   * delimiter, target type, delimiter, metric, delimiter, column.
   */
  public static final String DISABLE_COL_NAMESPACE = "ccr.metric";
  public static final String DISABLE_COL_DELIM = ".";
  /**
   * Full property keys for columns that can only be switched on or off; the constructor records a
   * key in m_disabledColumns when its boolean property is false.
   */
  private static String[] m_disableSupportedColumns = { DISABLE_COL_NAMESPACE + DISABLE_COL_DELIM + "host" + DISABLE_COL_DELIM + "ecm_hw_nic" + DISABLE_COL_DELIM + "inet_address", DISABLE_COL_NAMESPACE + DISABLE_COL_DELIM + "host" + DISABLE_COL_DELIM + "ecm_hw_nic" + DISABLE_COL_DELIM + "mac_address", DISABLE_COL_NAMESPACE + DISABLE_COL_DELIM + "host" + DISABLE_COL_DELIM + "ecm_hw_nic" + DISABLE_COL_DELIM + "broadcast_address" };
  /**
   * Read as pairs: an even index holds a collector id ending in the delimiter, and the next index
   * holds the column name. The constructor joins each pair to form the property key, so the length
   * must stay even.
   */
  private static String[] m_maskSupportedColumns = { DISABLE_COL_NAMESPACE + DISABLE_COL_DELIM + "oracle_database" + DISABLE_COL_DELIM + "db_users" + DISABLE_COL_DELIM, "username" };
  /**
   * Keys are the full property names of disabled columns, and every value is null; only key
   * membership carries meaning.
   */
  public static HashMap m_disabledColumns = null;
  /**
   * Maps a collector id, such as the db_users prefix, to a Vector of column names whose values are
   * to be masked; filled by addToHash.
   */
  public static HashMap m_maskedColumns = null;
  private static Logger s_log = Logger.getInstance(TargetManager.class);
  private static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.targets.Targets");
  private static TargetManager m_instance = null;

  /**
   * Target type string mapped to a HashMap of target key Vector to Target, so each key holds at
   * most one target per type.
   */
  private static HashMap m_hashTargets = null;
  /**
   * Cache of TargetMetadata by target type, filled by addTargetMetadata and read by
   * getTargetMetadata outside GC mode and by getTargetTypeDisplayName.
   */
  private static HashMap m_hashTargetMetadata = null;
  /**
   * Keys of targets that have associations, collected by evaluateTargetProperties so their dynamic
   * properties can be evaluated later in dependency order.
   */
  private static HashSet m_targetsWithAssocs = null;
  private static final String TARGETS_XML = "targets.xml";
  private static final String TEMP_TARGETS_XML = "tempTargets.xml";
  public static final String TARGETS = "Targets";
  /**
   * Set by discover, or lazily by processTargets when discover has not run on this instance.
   */
  TargetHomeManager m_targetHomeManager;

  //  initialize a singleton class
  static {
    // The two column maps must exist before the instance is built on the line after next, because
    // the constructor fills them; these assignments also have to stay below the field
    // declarations, whose null initializers run first in textual order and would otherwise wipe
    // them.
    m_disabledColumns = new HashMap();
    m_maskedColumns = new HashMap();
    m_hashTargets = new HashMap();
    m_hashTargetMetadata = new HashMap();
    m_instance = new TargetManager();
    m_targetsWithAssocs = new HashSet();
  }

  /**
   * method to get the singleton class instance
   * 
   * @return TargetManager    - the instance of TargetManager class
   */
  public static TargetManager getInstance() {
    return m_instance;
  }

  //  constructor for the singleton class
  private TargetManager() {
    // Both loops read the uplink home configuration; an unset boolean property counts as true, and
    // an unset mask property counts as the string true.
    Config config = UplinkHomeConfig.getInstance();
    String key = "";
    String value = "";

    for (int i = 0; i < m_disableSupportedColumns.length; i++) {
      key = m_disableSupportedColumns[i];
      // A disable key is recorded only when its property is explicitly false, so a missing
      // property leaves the column enabled.
      if (!config.getProperty(key, true))
        m_disabledColumns.put(key, null);
    }

    // Steps by two to walk the prefix and column pairs; for the single pair here the key becomes
    // ccr.metric.oracle_database.db_users.username.
    for (int i = 0; i < m_maskSupportedColumns.length; i += 2) {
      key = (new StringBuffer(String.valueOf(m_maskSupportedColumns[i]))).append(m_maskSupportedColumns[i + 1]).toString();
      // Lower-cased so MASK, Mask and mask are treated alike; the accepted values are mask, true
      // and false, and anything else is reported as invalid.
      value = config.getProperty(key, "true");
      value = value.toLowerCase();
      if (value.equals("mask")) {
        addToHash(m_maskedColumns, m_maskSupportedColumns[i], m_maskSupportedColumns[i + 1]);
        if (s_log.isEnabledFor(Logger.DEBUG))
          s_log.debug((new StringBuffer("Identified column to mask by TargetManager : ")).append(key).toString());

        // Masking the oracle_database db_users column also masks the same column under the
        // rac_database collector id, so one property covers both types.
        if (m_maskSupportedColumns[i].equals("ccr.metric.oracle_database.db_users.")) {
          addToHash(m_maskedColumns, "ccr.metric.rac_database.db_users.", m_maskSupportedColumns[i + 1]);
        }
      } else if (value.equals("false")) {
        if (!m_disabledColumns.containsKey(key)) {
          s_log.warn(TargetsMsgID.UNSUPPORTED_METRIC_PROP_VALUE, new String[] { key, value });
        }
      } else if (!value.equals("true")) {
        s_log.warn(TargetsMsgID.INVALID_METRIC_PROP_VALUE, new String[] { (new StringBuffer(String.valueOf(key))).append("=").append(value).toString() });
      }
    }
  }

  /**
   * Add target to the targets hashmap
   * 
   * @param target - Target to be added
   */
  void addTarget(Target target) {

    // A null target is silently ignored.
    if (target == null)
      return;

    // Check if we already have a target of the same type.
    HashMap targetTypes;
    // Creates the per-type map on first sight of a type, so every type key in m_hashTargets refers
    // to a map.
    if ((targetTypes = (HashMap) m_hashTargets.get(target.getTargetType())) == null) {
      targetTypes = new HashMap();
      m_hashTargets.put(target.getTargetType(), targetTypes);
    }

    Target existingTarget = (Target) targetTypes.get(target.getTargetKey());

    // First discovery of a key wins, with one exception: a proxy target replaces an already stored
    // non-proxy target with the same key. A second proxy, or a local target arriving after a
    // proxy, is ignored.
    if ((existingTarget == null) || (!existingTarget.isProxyTarget() && target.isProxyTarget())) {
      targetTypes.put(target.getTargetKey(), target);
      if ((existingTarget != null) && (s_log.isEnabledFor(Logger.DEBUG))) {
        s_log.debug("Target discovered as both local and proxy. Choosing proxy over local target.");
      }
    } else {
      // Reached when the existing target is kept, either because it is a proxy or because neither
      // target is a proxy.
      if (s_log.isEnabledFor(Logger.DEBUG)) {
        s_log.debug("Ignoring target " + target.getTargetName() + " of type " + target.getTargetType() + " because it has already been discovered");
      }
    }
  }

  /**
   * creates and adds TargetMetadata to the targetMetadata hashmap. Does nothing if a TargetMetadata for the targetType supplied already exists
   * 
   * @param type
   * @return boolean - indicates if operation was successful.
   * @throws TargetTypeUndefinedException
   */
  private boolean addTargetMetadata(String type) throws CommandException, TargetTypeUndefinedException {
    // Metadata is built once per type and reused; whether new or cached, evaluateTargetProperties
    // runs for the type's targets on every call.
    TargetMetadata targetMetadata = null;

    try {
      if (!m_hashTargetMetadata.containsKey(type)) {
        targetMetadata = new TargetMetadata(type);
        m_hashTargetMetadata.put(type, targetMetadata);
      } else {
        targetMetadata = (TargetMetadata) m_hashTargetMetadata.get(type);
      }

    } catch (SAXException e) {
      // A parse error is logged and makes the method return false, and the caller then removes the
      // whole type from the registry.
      s_log.error(TargetsMsgID.ERR_METADATA_PARSE, new String[] { type }, e);
      targetMetadata = null;
    } catch (FileNotFoundException e) {
      // A missing metadata file means the type is not supported at all; this is raised instead of
      // returning false.
      throw new TargetTypeUndefinedException(type + " is not a supportable type", e);
    }

    if (targetMetadata != null) {
      evaluateTargetProperties(type, targetMetadata);
      return true;
    }

    return false;
  }

  /**
   * Appends columnName to the Vector held under collectorId, creating the Vector on first use, so
   * repeated calls accumulate and duplicates are kept.
   */
  private void addToHash(HashMap hashMap, String collectorId, String columnName) {
    Vector v = null;
    if (hashMap.containsKey(collectorId))
      v = (Vector) hashMap.get(collectorId);
    else
      v = new Vector();
    v.add(columnName);
    hashMap.put(collectorId, v);
  }

  /**
   * remove temporary collection state
   */
  public void clearTemporaryCollectionState() {
    String[] targetEntries = null;
    // Temporary collection state lives in a single directory under the root state directory; each
    // entry there is deleted.
    String tempDir = FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.STATE_TEMP_PATH });
    File dir = new File(tempDir);
    // File.list returns null when the path is not a directory or cannot be read, so that case and
    // a SecurityException both leave nothing to delete.
    try {
      // Get a listing of the contents of the temp directory
      targetEntries = dir.list();
    } catch (SecurityException e) {
      if (s_log.isEnabledFor(Logger.ERROR)) {
        s_log.error(TargetsMsgID.ERR_LISTING_TEMP_DIR, new String[] { tempDir }, e);
      }
    }
    if (targetEntries != null) {
      // For each entry in the temp directory, delete the file.
      for (int index = 0; index < targetEntries.length; index++) {
        String targetEntryString = FileSpec.catfile(new String[] { tempDir, targetEntries[index] });
        File targetEntry = new File(targetEntryString);
        try {
          // The boolean result of delete is not checked, so a file that cannot be removed is
          // skipped quietly, and File.delete does not remove a non-empty subdirectory.
          targetEntry.delete();
        } catch (SecurityException e) {
          if (s_log.isEnabledFor(Logger.ERROR)) {
            s_log.error(TargetsMsgID.ERR_DEL_TEMP_DIR, new String[] { targetEntryString }, e);
            throw new RuntimeException(s_msgBundle.getMessage(TargetsMsgID.ERR_DEL_TEMP_DIR, false, new String[] { targetEntryString }));
          }
        }
      }
    }
  }

  /**
   * Discover targets by executing all target discovery scripts.
   */

  public void discover() throws DiscoveryCommandException {
    // The output file is rewritten from scratch on every run; the FileWriter truncates any earlier
    // content.
    DiscoveryEngine eng = DiscoveryEngine.getInstance();

    File dest = new File(FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.HOST_DEFAULT_CONFIG_PATH, "targets.xml" }));

    BufferedWriter targetsWriter = null;
    try {
      // Target homes are populated before any writing, since isDesignatedCollector and the
      // other-home visit depend on them.
      m_targetHomeManager = TargetHomeManager.createTargetHomeManager();
      m_targetHomeManager.populateTargetHomes(true);

      targetsWriter = new BufferedWriter(new FileWriter(dest));

      // Write root element

      targetsWriter.write("<TargetHomes>\n");

      // The current home is always written first and is the only home whose per-host scripts run,
      // so host-level targets appear once. Other homes follow only on a designated collector, each
      // as another TargetHome element inside the same root.
      discoverCurrentTargetHome(Collector.getOracleHome(), eng, targetsWriter);
      if (m_targetHomeManager.isDesignatedCollector()) {
        this.discoverOtherTargetHomes(eng, targetsWriter);

      }

      targetsWriter.write("</TargetHomes>\n");
      targetsWriter.close();
    } catch (FileNotFoundException e) {
      throw new DiscoveryCommandException("Unable to create list of discovered targets", e);
    } catch (IOException e) {
      throw new DiscoveryCommandException("Unable to write the targets.xml file", e);
    } catch (DsfInitializationException e) {
      throw new DiscoveryCommandException("Unable to discover targets", e);
    } catch (CCRException e) {
      throw new DiscoveryCommandException("Unable to discover targets", e);
    } finally {
      // Closes the writer again on every path; on the error paths this releases the file handle
      // left open by the exception.
      if (targetsWriter != null) {
        try {
          targetsWriter.close();
        } catch (IOException e) {
          // already reported on the normal path, or superseded by the original error
        }
      }
    }
  }

  private void discoverCurrentTargetHome(String oracleHome, DiscoveryEngine eng, BufferedWriter targetsWriter) throws CCRException {
    // Passes true for host scripts and false for accepting errors, so script errors in the current
    // home are not tolerated.
    writeOneTargetHomeToDiscoveryFile(oracleHome, Collector.getCCRConfigHome(), eng, targetsWriter, true, false);

  }

  /**
   * Visits each other target home through TargetHomeManager and appends its TargetHome element to
   * the same writer that discover opened.
   */
  private void discoverOtherTargetHomes(final DiscoveryEngine eng, final BufferedWriter targetsWriter) throws CCRException {
    PrintStream prev =  System.err;
    try {
     
      // For an anonymous collector, standard error is sent to an in-memory buffer that is never
      // read, which discards output from discovering the other homes; setting the test property
      // keeps it visible.
      if (m_targetHomeManager.isAnonymousCollector() && System.getProperty(TargetHomeManager.ccrtest_do_not_silence_anonymous_central_collector) == null ) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        System.setErr(new PrintStream(baos));
      }
      // The anonymous flag is passed as acceptAnyErrors, so a failing script in another home is
      // tolerated only for anonymous collectors.
      m_targetHomeManager.processOtherTargetHomesToBeDiscovered(new TargetHomeManager.ITargetHomeCollectionVisitor() {
        public void processTargetHomeDiscovery(TargetHome targetHome, OCMCollector collector) throws CCRException {
          // The config home written for a home defaults to its location, and the collector's
          // config home replaces it when both are present.
          String configHome = targetHome.getLocation();
          if (collector != null && collector.getConfigHome() != null)
            configHome = collector.getConfigHome();

          writeOneTargetHomeToDiscoveryFile(targetHome.getLocation(), configHome, eng, targetsWriter, false, m_targetHomeManager.isAnonymousCollector());
        }
      }, false);
    } finally {
      // Repeats the test from above so the original stream is restored only when it was actually
      // replaced, even if the visit throws.
      if (m_targetHomeManager.isAnonymousCollector() && System.getProperty(TargetHomeManager.ccrtest_do_not_silence_anonymous_central_collector) == null) {
        System.setErr(prev);
      }
    }
  }

  /**
   * Orders associated targets so each is evaluated after the targets it refers to. Each pass
   * removes every target whose associations no longer overlap the unresolved set, appending it to
   * resolved.
   */
  private void evaluateDynPropsWithAssocs() throws CommandException {
    int countOfTargetsRemoved = 0;

    // Works on a copy so m_targetsWithAssocs itself is not emptied by the passes below.
    HashSet orphanAssocs = (HashSet) m_targetsWithAssocs.clone();
    Vector resolved = new Vector();

    // Example: A associated with B, B associated with C, where C has no associations and so was
    // evaluated earlier. B leaves the set before A, giving resolved B then A.
    while (!orphanAssocs.isEmpty()) {
      countOfTargetsRemoved = 0;

      for (Iterator i = orphanAssocs.iterator(); i.hasNext();) {
        Vector v = (Vector) i.next();
        Target t = getTargetFromKey(v);
        // The iterator removes resolved entries at once, so in one pass a target can be freed by
        // another target removed earlier in the same pass.
        if (t.assocsDisjointWith(orphanAssocs)) {
          resolved.add(v);
          i.remove();
          countOfTargetsRemoved++;
        }
      }

      // A pass that resolves nothing means the remaining targets point at each other, as with A
      // and B naming each other, so looping further would never end.
      if (countOfTargetsRemoved == 0) {
        throw new CommandException("Cyclic or invalid target associations detected.");
      }
    }

    // Walks resolved in the order found, so dependencies are evaluated first.
    for (int i = 0; i < resolved.size(); i++) {
      Vector v = (Vector) resolved.get(i);
      String targetType = Target.getTargetType(v);
      TargetMetadata target = getTargetMetadata(targetType);
      Target targetObj = getTargetFromKey(v);
      try {
        if (s_log.isEnabledFor(Logger.DEBUG)) {
          s_log.debug("Associations present: Evaluating dynamic properties for target (" + targetObj.getTargetName() + ", " + targetObj.getTargetType() + ").");
        }
        // Uses getTargetMetadata, so in GC mode the dynamic properties come from
        // TargetMetadataManager rather than the local cache.
        targetObj.evaluateDynProps(target.getDynProps());
      } catch (SAXException e) {
        String targetName = "";
        if (targetObj != null)
          targetName = targetObj.getTargetName();
        s_log.error(TargetsMsgID.ERR_EVAL_TARGET_PROPS, new String[] { targetName, targetType }, e);
      }
    }
  }

  /**
   * Expects type to be present in m_hashTargets; processTargetMetadata only passes types taken
   * from that map.
   */
  private void evaluateTargetProperties(String type, TargetMetadata targetMetadata) {
    HashMap targets = (HashMap) m_hashTargets.get(type);
    Set keySet = targets.keySet();
    Vector v = null;
    Target targetObj = null;

    // The try wraps each iteration, so a parse error for one target is logged and the loop goes on
    // with the rest of the type.
    for (Iterator i = keySet.iterator(); i.hasNext();)
      try {
        v = (Vector) i.next();
        targetObj = (Target) targets.get(v);

        // Generate target GUID
        targetObj.generateTargetGUIDProperty();

        // Targets with associations are only recorded here; their dynamic properties are evaluated
        // later by evaluateDynPropsWithAssocs, once every type has been processed.
        if (targetObj.hasTargetAssocs()) {
          m_targetsWithAssocs.add(targetObj.getTargetKey());
        } else {

          if (s_log.isEnabledFor(Logger.DEBUG)) {
            s_log.debug("Associations absent: Evaluating dynamic properties for target (" + targetObj.getTargetName() + ", " + targetObj.getTargetType() + ").");
          }
          targetObj.evaluateDynProps(targetMetadata.getDynProps());
        }
      } catch (SAXException e) {
        String targetName = "";
        if (targetObj != null)
          targetName = targetObj.getTargetName();
        s_log.error(TargetsMsgID.ERR_EVAL_TARGET_PROPS, new String[] { targetName, type }, e);
      }
  }

  /**
   * Returns all of the disabled targets.
   * 
   * @return HashMap containing the disabled targets.
   */
  public HashMap getAllCustomTargets() {
    String tmType = "";
    HashMap tmTargets = null;
    Vector v = null;
    Target targetObj = null;
    boolean removeType = true;

    // Result maps each type to a map of key to Target holding only that type's disabled targets;
    // types with no disabled targets are left out, so an empty map means nothing is disabled.
    HashMap customTargets = new HashMap();

    String targetTypes[] = getTargetTypes();
    for (int i = 0; i < targetTypes.length; i++) {
      tmType = targetTypes[i];
      tmTargets = (HashMap) m_hashTargets.get(tmType);
      if (tmTargets != null) {
        Set keys = tmTargets.keySet();
        removeType = true;
        HashMap hiddenTargets = new HashMap();
        for (Iterator j = keys.iterator(); j.hasNext();) {
          v = (Vector) j.next();
          targetObj = (Target) tmTargets.get(v);
          if (targetObj.isDisabled()) {
            hiddenTargets.put(v, targetObj);
            removeType = false;
          }
        }

        // removeType stays true when the type has no disabled target, so the empty per-type map is
        // dropped.
        if (!removeType)
          customTargets.put(tmType, hiddenTargets);
      }
    }

    return customTargets;
  }

  /**
   * gets a target for a specified assocation type for a target
   * 
   * @param targetType
   * @param targetName
   * @param assocType
   * @return Target
   */
  public Target getAssocTarget(String targetType, String targetName, String assocType) {
    Target tAssoc = null;

    // Returns null when the named target or its association of the given type is absent; the
    // associated target is found by key and need not share the first target's type.
    Target target = getTargetByNameType(targetName, targetType);
    if (target != null) {
      Vector assocKey = target.getAssocTarget(assocType);
      if (assocKey != null) {
        tAssoc = getTargetFromKey(assocKey);
      }
    }

    return tAssoc;
  }

  /**
   * Get the Target object for a target key and type
   * 
   * @param key
   * @param targetType
   * @return Target, or null if not found
   */
  public Target getTarget(Vector key, String targetType) {
    Target target = null;
    // Returns null both for an unknown type and for an unknown key within a known type.
    HashMap targetsOfType = (HashMap) m_hashTargets.get(targetType);
    if (targetsOfType != null) {
      target = (Target) targetsOfType.get(key);
    }
    return target;
  }

  /**
   * Get the Target object cooresponding to a name and type
   * 
   * @param targetName
   * @param targetType
   * @return Target
   */
  public Target getTargetByNameType(String targetName, String targetType) {
    Target target = null;
    Vector key = null;

    // Linear search by name; targetName must not be null. If several targets of the type share a
    // name, which one comes back depends on HashMap iteration order.
    HashMap targetsOfType = (HashMap) m_hashTargets.get(targetType);
    if (targetsOfType != null) {
      Set keys = targetsOfType.keySet();
      for (Iterator i = keys.iterator(); i.hasNext();) {
        key = (Vector) i.next();
        target = (Target) targetsOfType.get(key);
        if (targetName.equals(target.getTargetName())) {
          return target;
        }
      }
    }
    return null;
  }

  /**
   * Same search as getTargetByNameType, except that a name match is skipped unless its target home
   * equals oracleHome, so a shared name in another home is passed over.
   */
  public Target getTargetByOracleHomeNameType(String oracleHome, String targetName, String targetType) {
    Target target = null;
    Vector key = null;

    HashMap targetsOfType = (HashMap) m_hashTargets.get(targetType);
    if (targetsOfType != null) {
      Set keys = targetsOfType.keySet();
      for (Iterator i = keys.iterator(); i.hasNext();) {
        key = (Vector) i.next();
        target = (Target) targetsOfType.get(key);
        if (targetName.equals(target.getTargetName())) {
          if (! target.getTargetHome().equals(oracleHome))
            continue;
          return target;
        }
      }
    }
    return null;

  }

  /**
   * The type is derived from the key itself, and that type's map has to exist already; callers
   * pass keys of targets that are in the registry.
   */
  private Target getTargetFromKey(Vector v) {
    String targetType = Target.getTargetType(v);
    HashMap targetTypeVector = (HashMap) m_hashTargets.get(targetType);
    Target target = (Target) targetTypeVector.get(v);
    return target;
  }

  /**
   * Null until discover or processTargets has created the manager.
   */
  public TargetHomeManager getTargetHomeManager() {
    return m_targetHomeManager;
  }

  /**
   * Get all Target objects that are of a particular type.
   * 
   * @param type
   * @return Target[]
   */
  public Target[] getTargetInstances(String type) {
    // Returns an empty array, not null, for a type with no targets; the order follows HashMap
    // iteration.
    Target[] targets = new Target[0];
    HashMap targetsOfType = (HashMap) m_hashTargets.get(type);

    if (targetsOfType != null) {
      Collection values = targetsOfType.values();
      targets = new Target[values.size()];

      int index = 0;
      for (Iterator i = values.iterator(); i.hasNext(); index++)
        targets[index] = (Target) i.next();

    }

    return targets;
  }

  /**
   * gets target metadata by supplying a target type
   * 
   * @param type
   * @return TargetMetadata
   */
  public TargetMetadata getTargetMetadata(String type) {
    TargetMetadata targetMetadata = null;

    // GC mode reads metadata from TargetMetadataManager; otherwise only types already loaded by
    // processTargetMetadata are found, and others give null.
    if (UplinkPath.isGCMode()) {
      targetMetadata = TargetMetadataManager.getTargetMetadata(type);
    } else {
      targetMetadata = (TargetMetadata) m_hashTargetMetadata.get(type);
    }

    return targetMetadata;
  }

  public String getTargetTypeDisplayName(String type) {
    String displayName = "";
    // Reads only the local cache in every mode, and returns an empty string when the type has no
    // loaded metadata.
    TargetMetadata targetMetadata = (TargetMetadata) m_hashTargetMetadata.get(type);
    if (targetMetadata != null)
      displayName = targetMetadata.getTypeDisplayString();
    return displayName;
  }

  /**
   * gets the types that have been added to the targets hashmap
   * 
   * @return String[]
   */
  public String[] getTargetTypes() {
    int index = 0;
    // The array is sized from the key set and filled in iteration order, so it lines up with
    // m_hashTargets at the moment of the call.
    Set keys = m_hashTargets.keySet();
    String[] targetTypes = new String[keys.size()];

    for (Iterator iter = keys.iterator(); iter.hasNext(); index++) {
      targetTypes[index] = ((String) iter.next());
    }
    return targetTypes;
  }

  /**
   * Get all enabled (or disabled) targets discovered
   * 
   * @param getEnabled
   * @return Vector of the matching targets
   */
  public Vector getTargets(boolean getEnabled) {
    Vector ret = new Vector();
    Target[] instances;
    String type = "";
    boolean isEnabled = false;

    Set keys = m_hashTargets.keySet();

    for (Iterator i = keys.iterator(); i.hasNext();) {
      type = (String) i.next();
      instances = getTargetInstances(type);

      for (int j = 0; j < instances.length; j++) {
        // Each target lands in exactly one of the two possible results, depending on whether its
        // disabled flag matches the requested state.
        isEnabled = !instances[j].isDisabled();
        if (getEnabled && isEnabled)
          ret.add(instances[j]);

        if (!getEnabled && !isEnabled)
          ret.add(instances[j]);

      }
    }

    return ret;
  }

  /**
   * modifies the preference to disable/enable, which is defined in customTargets specifier for a particular target
   * 
   * @param target -
   *          Custom target specifying enable/disable
   * @return boolean -indicated whether or not the Target in question actually exists
   */
  public boolean overrideTarget(CustomTarget target) {
    boolean exists = false;

    // The key and type of the custom entry locate the discovered target, and only the disabled
    // flag is copied onto it.
    Target existingTarget = getTarget(target.getTargetKey(), target.getTargetType());

    // A custom entry for a target that was not discovered changes nothing and yields false.
    if (existingTarget != null) {
      existingTarget.disable(target.isDisabled());
      exists = true;
    }

    return exists;
  }

  /**
   * Parse the agent targets.xml to populate the targets for this agent
   * 
   * @throws CommandException
   */
  private void processAgentTargets() throws CommandException {
    // Reads the agent's own targets.xml with the same parser class used for discovered targets; an
    // empty or absent file is skipped.
    TargetsXMLParser parser = new TargetsXMLParser();
    // Based on existence of the agent targets.xml, we parse this file
    String agentTargetsXMLFile = FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.AGENT_EMD_PATH, "targets.xml" });
    File agentTargetsXML = new File(agentTargetsXMLFile);

    if ((agentTargetsXML.isFile()) && (agentTargetsXML.length() != 0)) {
      try {
        readTargets(agentTargetsXMLFile, parser);
      } catch (CommandException ce) {
        if (s_log.isEnabledFor(Logger.DEBUG)) {
          s_log.debug("Error in parsing agent targets.xml.");
          s_log.error(ce);
        }
      }
    }
  }

  /**
   * Parse the collector targets.xml to populate the disabled(custom) targets for this agent. This is done after the discovered targets have been parsed.
   * 
   * @throws CommandException
   */
  private void processCustomTargets() throws CommandException {
    // The custom parser is passed where a TargetsXMLParser is expected, so it shares that parser's
    // content-handler contract.
    CustomTargetsXMLParser parser = new CustomTargetsXMLParser();
    String customTargetsXMLFile = FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.HOST_CONFIG_PATH, "targets.xml" });
    File customTargetsXML = new File(customTargetsXMLFile);

    // A missing or zero-length custom file is skipped without error.
    if ((customTargetsXML.isFile()) && (customTargetsXML.length() != 0))
      readTargets(customTargetsXMLFile, parser);
  }

  /**
   * Process the discovered targets. The targets will have to be catalogued to remove unsupported types, add target metadata, to their associations.
   * 
   */
  public void processTargetMetadata() throws CommandException {
    // Types are collected here and removed after the loop, because removing from m_hashTargets
    // while iterating its key set would throw ConcurrentModificationException.
    ArrayList unsupportedTypes = new ArrayList(); // target types that don't have metadata that can be read

    // Store target metadata and process underlying target objects
    String type = "";
    Set types = m_hashTargets.keySet();
    for (Iterator i = types.iterator(); i.hasNext();) {
      type = (String) i.next();
      try {
        if (s_log.isEnabledFor(Logger.DEBUG)) {
          s_log.debug("Getting the targetMetadata for " + type);
        }

        // False means the metadata failed to parse; that type and all its targets are removed
        // below.
        if (!addTargetMetadata(type)) {
          unsupportedTypes.add(type);
        }
      } catch (TargetTypeUndefinedException tue) {
        // If the target type isn't defined, log the error and its causes.
        Throwable t = tue;
        // Logs the exception and then each cause in turn, following the chain only through
        // CCRException links.
        while (t != null) {
          s_log.error(t);
          if (t instanceof CCRException) {
            t = ((CCRException) t).getCause();
          } else {
            t = null;
          }
        }

      }
    }

    for (int idx = 0; idx < unsupportedTypes.size(); idx++) {
      type = (String) unsupportedTypes.get(idx);
      m_hashTargets.remove(type);
    }

    // Runs last, because m_targetsWithAssocs is filled by the addTargetMetadata calls above, and
    // association targets may be of any type.
    evaluateDynPropsWithAssocs();
  }

  /**
   * Discover targets by parsing the targets.xml file written out by the discovery scripts, and by parsing the custom targets.xml, which specifies the disabled (custom) targets.
   */
  public void processTargets() throws CommandException {

    // Reads the file that discover writes, so discovery must have run earlier, possibly in another
    // process, for any targets to be found.
    String discoveredTargetsXMLFile = FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.HOST_DEFAULT_CONFIG_PATH, "targets.xml" });
    File discoveredTargetsXML = new File(discoveredTargetsXMLFile);

    boolean designatedCollector = false;
    try {
      // Builds the home manager only when discover has not already done so on this instance.
      if (m_targetHomeManager == null) {
        m_targetHomeManager = TargetHomeManager.createTargetHomeManager();
        m_targetHomeManager.populateTargetHomes(true);
      }
      designatedCollector = m_targetHomeManager.isDesignatedCollector();
    } catch (DsfInitializationException exception) {
      throw new DiscoveryCommandException("Central collector could not determine all target homes", exception);
    } catch (IOException ioexception) {
      throw new DiscoveryCommandException("Central collector could not determine all target Homes", ioexception);
    } catch (CCRException exception) {
      throw new DiscoveryCommandException("Central collector could not determine all target Homes", exception);
    }

    // Only a designated collector prepares for collection across target homes.
    if (designatedCollector) {
      m_targetHomeManager.prepareForCollection();
    }

    TargetsXMLParser parser = new TargetsXMLParser();

    // A missing or empty discovered file is skipped quietly, and the custom file is still read.
    if ((discoveredTargetsXML.isFile()) && (discoveredTargetsXML.length() != 0))
      readTargets(discoveredTargetsXMLFile, parser);

    // Custom targets come after discovered ones so that their settings apply to targets already in
    // the registry.
    processCustomTargets();

  }

  /**
   * A helper method that actual does the work of parsing targets.xml.
   * 
   * @param xmlFile
   * @param parser
   * @throws CommandException
   */
  private void readTargets(String xmlFile, TargetsXMLParser parser) throws CommandException {
    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(xmlFile);
      // The SAX reader is created by class name; external general and parameter entities are
      // disabled when the reader supports those features, and an unsupported feature is ignored.
      XMLReader parserReader = XMLReaderFactory.createXMLReader("oracle.xml.parser.v2.SAXParser");
      try {
        parserReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException e) {
        // the parser does not support turning off external entities
      }
      // The supplied parser receives every SAX event, so what gets recorded depends on which
      // parser subclass is passed.
      parserReader.setContentHandler(parser);
      parserReader.parse(new InputSource(inputStream));
      inputStream.close();
    } catch (SAXException e) {
      // Each failure is wrapped in a CommandException; only a missing file names the path in the
      // message.
      throw new CommandException("Error parsing targets.xml", e);
    } catch (FileNotFoundException e) {
      StringBuffer exceptionMessage = new StringBuffer();
      exceptionMessage.append("Unable to access ");
      exceptionMessage.append(xmlFile);
      throw new CommandException(exceptionMessage.toString(), e);
    } catch (IOException e) {
      throw new CommandException("Error reading targets.xml", e);
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // nothing more can be done with the stream
        }
      }
    }
  }

  public void writeCustomTargets(HashMap customTargets) throws IOException {

    // Writes to a temporary file first, then moves it over targets.xml, so a failed write leaves
    // the earlier targets.xml in place.
    String tempTargetsXMLFile = FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.HOST_CONFIG_PATH, TEMP_TARGETS_XML });
    String targetsXMLFile = FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.HOST_CONFIG_PATH, TARGETS_XML });
    FileWriter tempTargetsWriter = null;
    BufferedWriter bufferedTwriter = null;
    PrintWriter tempTargetsPrintWriter = null;
    File tempTargetsXML = new File(tempTargetsXMLFile);

    try {
      tempTargetsWriter = new FileWriter(tempTargetsXMLFile);
      bufferedTwriter = new BufferedWriter(tempTargetsWriter);
      tempTargetsPrintWriter = new PrintWriter(bufferedTwriter);
      writeTargetsToStream(tempTargetsPrintWriter, customTargets);
      // PrintWriter does not throw on write errors, so checkError turns a failed write into an
      // IOException before the existing file is touched.
      if (tempTargetsPrintWriter.checkError())
        throw new IOException("Unable to write " + tempTargetsXMLFile);
    } finally {
      if (tempTargetsPrintWriter != null)
        tempTargetsPrintWriter.close();
      if (bufferedTwriter != null)
        bufferedTwriter.close();
      if (tempTargetsWriter != null)
        tempTargetsWriter.close();
    }

    try {
      File targetsXML = new File(targetsXMLFile);
      // The old file is deleted first because renameTo can fail when the destination exists on
      // some platforms.
      targetsXML.delete();

      // When the rename fails, the temp file is copied over targets.xml and then removed; if the
      // copy throws, the temp file is removed, the error logged and rethrown.
      if (!tempTargetsXML.renameTo(targetsXML)) {
        Utils.copyFile(tempTargetsXML, targetsXML);
        tempTargetsXML.delete();
      }
    } catch (IOException ioe) {
      tempTargetsXML.delete();
      s_log.error(ioe);
      throw ioe;
    }
  }

  /**
   * A helper method for discover
   * 
   * @param oracleHome
   * @param configHome
   * @param eng
   * @param targetsWriter
   * @param evaluateHostScripts if evaluating host scripts
   * @param acceptAnyErrors
   * @throws CCRException
   */
  final void writeOneTargetHomeToDiscoveryFile(String oracleHome, String configHome, DiscoveryEngine eng, BufferedWriter targetsWriter, boolean evaluateHostScripts, boolean acceptAnyErrors) throws CCRException {
    try {
      // Writes one TargetHome element with LOCATION and, when configHome is non-null,
      // CCR_CONFIG_HOME, wrapping the script output in a Targets element.
      targetsWriter.write("<TargetHome LOCATION=\"" + oracleHome + "\"");
      if (configHome != null)
        targetsWriter.write(" CCR_CONFIG_HOME=\"" + configHome + "\"");
      targetsWriter.write(">\n");
      targetsWriter.write("<Targets>\n");
      // Per-host scripts run only when asked; the current home asks, so host targets appear in
      // that home's block alone.
      if (evaluateHostScripts) {
        StringBuffer hostTargets = eng.discover(eng.getDiscoveryScripts(DiscoveryEngine.DiscoveryScriptsFilter.PER_HOST), false);
        targetsWriter.write(hostTargets.toString());
      }
      // Per-home scripts always run; acceptAnyErrors applies only to them, since the per-host call
      // passes false.
      StringBuffer targets = eng.discover(eng.getDiscoveryScripts(DiscoveryEngine.DiscoveryScriptsFilter.PER_HOME), acceptAnyErrors);
      targetsWriter.write(targets.toString());
      targetsWriter.write("</Targets>\n");
      targetsWriter.write("</TargetHome>\n");
    } catch (IOException e) {
      // Write failures and discovery failures are both rethrown as the same internal CCRException,
      // with the original kept as the cause.
      throw new CCRException("Internal Error", e);
    } catch (DiscoveryCommandException e) {
      throw new CCRException("Internal Error", e);
    }
  }

  /**
   * Writes only disabled targets, grouped by target home, as an XML directive followed by
   * OracleHomes, then one OracleHome per home, each holding a Targets element with each target's
   * XML.
   */
  private void writeTargetsToStream(PrintWriter out, HashMap targets) {
    out.println(XMLOps.createXMLDirective(true));

    HashMap disabledTargets = new HashMap();

    // Bucketize list of disabled targets by Oracle home
    for (Iterator typesIterator = targets.keySet().iterator(); typesIterator.hasNext();) {
      String type = (String) typesIterator.next();
      HashMap typeTargets = (HashMap) targets.get(type);

      for (Iterator targetsIterator = typeTargets.values().iterator(); targetsIterator.hasNext();) {
        Target target = (Target) targetsIterator.next();
        if (target.isDisabled()) {
          // Groups by target home, so two disabled targets in one home share a single OracleHome
          // element whatever their types.
          List oracleHomeToList = (List) disabledTargets.get(target.getTargetHome());

          if (oracleHomeToList == null) {
            oracleHomeToList = new ArrayList();
            disabledTargets.put(target.getTargetHome(), oracleHomeToList);
          }
          oracleHomeToList.add(target);
        }
      }

    }

    out.println(XMLOps.getStartTag("OracleHomes"));

    // A home appears only when it has at least one disabled target; with none disabled, an empty
    // OracleHomes element is written.
    for (Iterator keys = disabledTargets.keySet().iterator(); keys.hasNext();) {
      String oracleHome = (String) keys.next();
      out.println("<OracleHome LOCATION=\"" + oracleHome + "\">");
      List targetList = (List) disabledTargets.get(oracleHome);

      out.println(XMLOps.getStartTag("Targets"));

      for (Iterator i = targetList.iterator(); i.hasNext();) {
        Target t = (Target) i.next();
        out.print(t.toXML());
      }

      out.println(XMLOps.getEndTag("Targets"));

      out.println(XMLOps.getEndTag("OracleHome"));

    }
    out.println(XMLOps.getEndTag("OracleHomes"));
  }

}
