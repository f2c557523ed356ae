/*
 * Collects one inventory metric for an Oracle home and returns it as text rows for the caller to
 * print. A command line of home directory and metric name selects the metric. The home's inventory
 * is opened through InventoryFactory and its installed components are cached, then one metric
 * method builds the rows. Component metrics read feature sets and components from the
 * OracleHomeInventory, while patch metrics open a fresh InstalledPatchesInventory on the home
 * directory. Inventory or OPatch errors are printed and set a failure flag, which main turns into
 * exit status 1.
 */
package oracle.sysman.core.agent.ohinv.engine;

import com.oracle.cie.gdr.external.Component;
import com.oracle.cie.gdr.external.FeatureSet;
import com.oracle.cie.gdr.external.InventoryException;
import com.oracle.cie.gdr.external.InventoryFactory;
import com.oracle.cie.gdr.external.OracleHomeInventory;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import oracle.opatch.opatchsdk.OPatchException;
import oracle.opatch.opatchsdk.homecollection.InstalledPatch;
import oracle.opatch.opatchsdk.homecollection.InstalledPatch.ComponentFile;
import oracle.opatch.opatchsdk.homecollection.InstalledPatch.FixedBug;
import oracle.opatch.opatchsdk.homecollection.InstalledPatch.PatchComponent;
import oracle.opatch.opatchsdk.homecollection.InstalledPatchesInventory;

/**
 * This class will invoke the OUI Apis corresponding to each metric in order to collect the metric values 
 * related to a particular OH.
 */
public final class NGOUIOHConfigCollector {

    
    /**
     * Metric kinds this collector can produce; getSelectedMetric maps the command-line name onto
     * one of them.
     */
    public enum Metric {
        HomeInfo, Components, CompDeps, CompInstallType,
        Patches, PatchedComps, PatchedFiles, PatchFixedBug
    };

    /**
     * Every row the metric methods write starts with this prefix. Each column, the last one
     * included, is followed by the delimiter, so a row of n columns holds n pipes, e.g.
     * "em_result=a|b|" plus a newline.
     */
    private static final String METRIC_ROW_START = "em_result=";
    private static final String METRIC_COL_DELIMETER = "|";
   
    /**
     * Stays empty unless readArguments gets exactly two arguments; the patch metric methods pass
     * it straight to InstalledPatchesInventory.
     */
    private String _homeDir = "";

    /**
     * Compares the stored name case-insensitively against fixed short names, so "Patch_Bugs" gives
     * PatchFixedBug; any other text, including the default empty string, gives null, which
     * collectSelectedMetric turns into empty output.
     */
    public Metric getSelectedMetric(){
        if (_selectedMetric.equalsIgnoreCase("home_info")) 
            return Metric.HomeInfo;
        if (_selectedMetric.equalsIgnoreCase("comps")) 
            return Metric.Components;
        if (_selectedMetric.equalsIgnoreCase("comp_deps")) 
            return Metric.CompDeps;
        if (_selectedMetric.equalsIgnoreCase("inst_types")) 
            return Metric.CompInstallType;
        if (_selectedMetric.equalsIgnoreCase("patches")) 
            return Metric.Patches;
        if (_selectedMetric.equalsIgnoreCase("patch_comps")) 
            return Metric.PatchedComps;
        if (_selectedMetric.equalsIgnoreCase("patch_files")) 
            return Metric.PatchedFiles;
        if (_selectedMetric.equalsIgnoreCase("patch_bugs")) 
            return Metric.PatchFixedBug;
        return null;
    }
    
    public void setSelectedMetric(String selectedMetric){
        _selectedMetric = selectedMetric;
    }
    /**
     * Raw metric name as given on the command line; it is converted only when getSelectedMetric
     * runs.
     */
    private String _selectedMetric = "";
    /**
     * Set by collectSelectedMetric when an inventory or OPatch call throws; main reads it to
     * choose the exit status.
     */
    private boolean _collectFailed = false;
    private OracleHomeInventory _oui;
    /**
     * Filled from the inventory before any metric runs; the Components and CompInstallType metrics
     * iterate it, so it must be set first.
     */
    private Collection<Component> installedComps; 
    private Collection<FeatureSet> installedFeatures;


    /*
     * This method collects the attributes of the OUI corresponding to the Oracle Home based on the specified
     * metric(an input parameter of the program).
     */
    public String collectSelectedMetric(String[] args) {
        
        String answ="";

        // Arguments, inventory and components are held on this second instance, while the failure
        // flag is set on the current one, which is the instance main checks.
        NGOUIOHConfigCollector  collector = new  NGOUIOHConfigCollector();
        try {
            // readArguments throws nothing itself, so this catch only prints; collection then goes
            // on with whatever home directory and metric were set.
            collector.readArguments(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try{
            // The inventory is opened and the installed components loaded before the metric name
            // is checked, so even an unknown metric needs a readable inventory; a failure here
            // skips to the catch blocks with answ still empty.
            collector.setOUI(InventoryFactory.getOracleHomeInventory(new File(collector.getHomeDir())));
            
            collector.setInstalledComps(collector.getOUI().getInstalledComponents());

            Metric metric = collector.getSelectedMetric();
            // an unknown metric name yields no output
            if (metric == null) {
                return answ;
            }

            switch (metric){
           
            // HomeInfo is recognised but builds no rows, so the result is the empty string.
            case HomeInfo:
                break;
            case Components:
                answ += collector.getComponentsMetric();
                break;
            case CompDeps:
                answ += collector.getCompsDependenciesMetric();
                break;
            case CompInstallType:
                answ += collector.getCompsInstallTypeMetric();
                break;
            case Patches:
                answ += collector.getPatchesMetric();
                break;
            case PatchedComps:
                answ += collector.getPatchedComponentsMetric();
                break;
            case PatchedFiles:
                answ += collector.getPatchedFilesMetric();
                break;
            case PatchFixedBug:
                answ += collector.getPatchFixedBugsMetric();
                break;
                default:
                answ="";
            }
            
        } catch (InventoryException x) {
            // Metric methods return their text only at the end, so on either exception answ is
            // still empty; the run is then marked as failed.
            x.printStackTrace();
            _collectFailed = true;
        }catch(OPatchException ope){
            ope.printStackTrace();
            _collectFailed = true;
        }
        
        return answ;
    }
    
    /*
     * Collects the metric selected by the command-line arguments and prints it.
     */
    public static void main(String[] args) {
        String outputStr="";

        NGOUIOHConfigCollector  collector = new  NGOUIOHConfigCollector();
        
        outputStr = collector.collectSelectedMetric(args);
 
        /*
         *  printing the results on the standard output
         */

        System.out.print(outputStr);
        // Output is printed first, even when empty. Only a failed collection gives exit status 1;
        // the flush pushes printed text out before System.exit stops the JVM.
        if (collector._collectFailed) {
            System.out.flush();
            System.exit(1);
        }
    }

    /**
     * Reads in the command-line arguments.
     * 
     * @param args the command line arguments
     */
    public void readArguments(String[] args)  {
        // Exactly two arguments, home directory then metric name, are accepted; any other count
        // prints usage and leaves both fields at their empty defaults.
        if (args.length == 0) {
        	printUsage();
        } else if (args.length == 2) {
        	setHomeDir(args[0]);
        	setSelectedMetric(args[1]);
        } else {
        	printUsage();
        }
    }

    /**
     * The component metric methods read this field directly, so it must be set before any of them
     * runs.
     */
    public void setOUI(OracleHomeInventory o){
        _oui = o;
    }
    public OracleHomeInventory getOUI(){
        return _oui;
    }
    
    /**
     * Prints a usage message.
     */
    private static void printUsage() {
        System.out.println(
        "\nUsage:\n" +
        "NGOUIMetricCollection {OracleHomeDirectory}\n" +
        " Where {OracleHomeDirectory} stands for the Oracle Home Directory where the inventory directory is found\n");
    }
    
    public String getHomeDir() {
        return _homeDir;
    }
    
    public void setHomeDir(String homeDir) {
        this._homeDir = homeDir;
    }

    public Collection<Component> getInstalledComps() {
        return installedComps;
    }

    public void setInstalledComps(Collection<Component> installedComps) {
        this.installedComps = installedComps;
    }

    public Collection<FeatureSet> getInstalledFeatures() {
        return installedFeatures;
    }

    public void setInstalledFeatures(Collection<FeatureSet> installedFeatures) {
        this.installedFeatures = installedFeatures;
    }
   
    //
    // equivalent to the Components metric 
    //

    private String getComponentsMetric() throws InventoryException {
        String answ="";

        // Feature-set rows come first, flagged "Y" in the fifth column, then component rows
        // flagged "N". Both have ten columns: the version is repeated as short version, and major
        // version, install type, install time and comments are empty.
        Collection<FeatureSet> feats = _oui.getInstalledFeatureSets();
        for (FeatureSet f : feats) {
            answ += METRIC_ROW_START +f.getName() + METRIC_COL_DELIMETER;
            answ += f.getVersion() + METRIC_COL_DELIMETER;
            answ += f.getVersion() + METRIC_COL_DELIMETER;//<< short version number
            answ += METRIC_COL_DELIMETER; //<< Major Version
            answ += "Y"+ METRIC_COL_DELIMETER;
            answ += f.getDisplayName()+ METRIC_COL_DELIMETER;
            answ += f.getDescription()+ METRIC_COL_DELIMETER;
            answ += METRIC_COL_DELIMETER; //<< Install Type
            answ += METRIC_COL_DELIMETER; //<< Install Time
            answ += METRIC_COL_DELIMETER; //<< Comments
            answ += "\n";
        }
        
        for (Component c : getInstalledComps()) {
            answ += METRIC_ROW_START + c.getName() + METRIC_COL_DELIMETER;
            answ += c.getVersion() + METRIC_COL_DELIMETER;
            answ += c.getVersion() + METRIC_COL_DELIMETER;//<< short version number
            answ += METRIC_COL_DELIMETER; //<< Major Version
            answ += "N"+ METRIC_COL_DELIMETER;
            // Splits the description at a token of two digits followed by four dot-separated
            // single digits and keeps the text before it as display name; "Oracle Net 19.3.0.0.0
            // Listener" gives "Oracle Net ". A description with no such token is kept whole.
            String[] ss = c.getDescription().split("\\d\\d\\.\\d\\.\\d\\.\\d\\.\\d");
            answ += ss[0]+ METRIC_COL_DELIMETER;
            answ += c.getDescription()+ METRIC_COL_DELIMETER;
            answ += METRIC_COL_DELIMETER; //<< Install Type
            answ += METRIC_COL_DELIMETER; //<< Install Time
            answ += METRIC_COL_DELIMETER; //<< Comments
            answ += "\n";
        }
        return answ;
    }

    //
    // equivalent to the Component Dependencies metric
    //
       
    private String getCompsDependenciesMetric() throws InventoryException {
        String answ="";
        
        
        // One row per component of each installed feature set: feature name, feature version,
        // component name, component version and an empty comment column. A feature set with no
        // components adds no rows.
        Collection<FeatureSet> feats = _oui.getInstalledFeatureSets();
        for (FeatureSet f : feats) {
            String fname = f.getName();
            String fversion = f.getVersion();
            Collection<Component> comps = f.getComponents();
            for (Component c : comps) {
                answ += METRIC_ROW_START;
                answ += fname + METRIC_COL_DELIMETER;
                answ += fversion + METRIC_COL_DELIMETER;
                answ += c.getName() + METRIC_COL_DELIMETER;
                answ += c.getVersion() + METRIC_COL_DELIMETER;
                answ += METRIC_COL_DELIMETER; //<< Comments
                answ += "\n";
            }
        }
        
        
        return answ;
    }

    //
    // equivalent to Component Install Type metric
    //
    
    private String getCompsInstallTypeMetric() throws InventoryException  {
        String answ = "";
        Collection<FeatureSet> feats = _oui.getInstalledFeatureSets();
        FeatureSet f=null;
        if (feats.size()>0)
            f = (FeatureSet) feats.toArray()[0];
        // Every cached component gets the same fixed NameID and FULL install-type text, each with
        // a leading space; the feature sets read above do not change the rows.
        for (Component c : getInstalledComps()) {
            answ += METRIC_ROW_START;
            answ += c.getName() + METRIC_COL_DELIMETER;
            answ += c.getVersion() + METRIC_COL_DELIMETER;
            answ += " NameID" + METRIC_COL_DELIMETER; //<< NameID
            answ += " FULL" + METRIC_COL_DELIMETER; //<< InstallType
            answ += METRIC_COL_DELIMETER; //<< Comments
            answ += "\n";
        }
        
        
        return answ;
    }

    //
    // equivalent to OPatches metric
    //
    
    private String getPatchesMetric() throws OPatchException {
        String answ = "";
        // Each patch metric opens its own patch inventory from the home directory; an
        // OPatchException from the constructor or getInstalledPatches propagates to
        // collectSelectedMetric.
        final InstalledPatchesInventory ohInv = new InstalledPatchesInventory(_homeDir);
        final InstalledPatch[] patches = ohInv.getInstalledPatches();
        for (InstalledPatch patch : patches) {
            answ += METRIC_ROW_START;
            answ += patch.getPatchId() + METRIC_COL_DELIMETER;
            answ += patch.getUniquePatchId() + METRIC_COL_DELIMETER;
            answ += patch.getLanguage() + METRIC_COL_DELIMETER;
            
            String sdate="";
            try {
               // Reads the install time in the layout "EEE MMM dd HH:mm:ss z yyyy", with day and
               // month names in the default locale, and writes it again as "yyyy-MM-dd HH:mm:ss".
               // If parsing fails, the stack trace is printed and the date column stays empty
               // while the row is still written.
               SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
               Date date = format.parse(patch.getInstalledTime());
               
               // display options
               format.applyPattern("yyyy-MM-dd HH:mm:ss");
               sdate = format.format(date);

            } catch (ParseException pe) {
               pe.printStackTrace();
            }
            
            answ += sdate + METRIC_COL_DELIMETER;
            // Patch state and foreign flag are fixed to "T" and "N"; running and apply-try-count
            // columns are left empty.
            answ += "T" + METRIC_COL_DELIMETER;  //<< PATCH_STATE
            answ += "N" + METRIC_COL_DELIMETER;  //<<  FOREIGN
            answ += METRIC_COL_DELIMETER;  //<< RUNNING
            answ += METRIC_COL_DELIMETER;  //<< APPLY_TRY_COUNT
            answ += patch.getPatchDesc() + METRIC_COL_DELIMETER;  //<< DESCRIPTION
            answ += METRIC_COL_DELIMETER;  //<< COMMENTS
            answ += "\n";
        }
        return answ;
    }
    
    //
    // equivalent to OPatched Components metric
    //
    
    private String getPatchedComponentsMetric() throws OPatchException {
        String answ = "";
        
        final InstalledPatchesInventory ohInv = new InstalledPatchesInventory(_homeDir);
        final InstalledPatch[] patches = ohInv.getInstalledPatches();
        for (InstalledPatch patch : patches) {
            // One row per component of each patch, repeating the patch id, unique id and language;
            // a patch with no components adds no rows.
            PatchComponent[] comps = patch.getComps();
            for (int i = 0 ; i < comps.length; i++) {
                answ += METRIC_ROW_START;
                
                answ += patch.getPatchId() + METRIC_COL_DELIMETER; //<< PATCH_ID
                answ += patch.getUniquePatchId() + METRIC_COL_DELIMETER; //<< TRACKING_BUG_ID
                answ += patch.getLanguage() + METRIC_COL_DELIMETER; //<< PATCH_LANGUAGE
                
                answ += comps[i].getCompName() + METRIC_COL_DELIMETER; //<< COMPONENT_NAME
                answ += comps[i].getCompVersion() + METRIC_COL_DELIMETER; //<< VERSION                
                answ += METRIC_COL_DELIMETER; //<< COMPANY_NAME
                answ += METRIC_COL_DELIMETER; //<< FULL_VERSION
                answ += "\n";
            }
        }

        return answ;

    }
    
    //
    // equivalent to OPatched Files metric
    //
    
    private String getPatchedFilesMetric() throws OPatchException {
        String answ = "";
        
        final InstalledPatchesInventory ohInv = new InstalledPatchesInventory(_homeDir);
        final InstalledPatch[] patches = ohInv.getInstalledPatches();
        for (InstalledPatch patch : patches) {
            
            PatchComponent[] comps = patch.getComps();
            // One row per file of each component of each patch, so a patch touching two components
            // with three files each gives six rows.
            for (PatchComponent comp : patch.getComps()) {
                ComponentFile[] files = comp.getCompFiles();
                for (ComponentFile file : files) {
                    answ += METRIC_ROW_START;
                
                    answ += patch.getPatchId() + METRIC_COL_DELIMETER; //<< PATCH_ID
                    answ += patch.getUniquePatchId() + METRIC_COL_DELIMETER; //<< TRACKING_BUG_ID
                    answ += patch.getLanguage() + METRIC_COL_DELIMETER; //<< PATCH_LANGUAGE
                    
                    answ += file.getFileName() + METRIC_COL_DELIMETER; //<< FILENAME
                    answ += comp.getCompName() + METRIC_COL_DELIMETER; //<< COMPONENT_NAME
                    answ += comp.getCompVersion() + METRIC_COL_DELIMETER; //<< COMPONENT_VERSION      
                    
                    answ += "\n";
                }
            }
        }

        return answ;
    }

    //
    // equivalent to OPatched Bugs metric
    //
    
    private String getPatchFixedBugsMetric() throws OPatchException {
        String answ = "";
        
        final InstalledPatchesInventory ohInv = new InstalledPatchesInventory(_homeDir);
        final InstalledPatch[] patches = ohInv.getInstalledPatches();
        for (InstalledPatch patch : patches) {
            
            PatchComponent[] comps = patch.getComps();
            // One row per fixed bug of each patch: patch id, unique id, language, bug id and bug
            // description.
            for (FixedBug bug : patch.getFixedBugs()) {
                answ += METRIC_ROW_START;
            
                answ += patch.getPatchId() + METRIC_COL_DELIMETER; //<< PATCH_ID
                answ += patch.getUniquePatchId() + METRIC_COL_DELIMETER; //<< TRACKING_BUG_ID
                answ += patch.getLanguage() + METRIC_COL_DELIMETER; //<< PATCH_LANGUAGE
                answ += bug.getBugId() + METRIC_COL_DELIMETER; //<< BUG
                answ += bug.getBugDesc() + METRIC_COL_DELIMETER; //<< DESCRIPTION

                answ += "\n";
            }
        }

        return answ;
    }


}
