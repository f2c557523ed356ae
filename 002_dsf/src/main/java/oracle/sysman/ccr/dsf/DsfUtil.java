package oracle.sysman.ccr.dsf;

import java.io.File;
import java.io.IOException;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.Process;

/**
 * Discovery Service Framework Utility class.
 * 
 * This class exposes utility methods and provides access to the MessageBundle.
 */
public class DsfUtil {
    
    public static final String CCR_HOME_DIR = "ccr";
    public static final String DSF_CLIENT_HOME = "CCR_HOME";
	private static String FS = File.separator;
	
    // the message bundle, loaded lazily
    private static MessageBundle mMsgBundle = null; 

    // =======================================================================
    // = MESSAGE BUNDLE HANDLING
    // =======================================================================

    // retrieve the Dsf message bundle
    public static MessageBundle getMessageBundle()
    {
        // Loaded on first use and cached for later calls.
        if(mMsgBundle == null)
            mMsgBundle = MessageBundle.getInstance("oracle.sysman.ccr.dsf.Dsf");
        
        return mMsgBundle;
    }

    static void log_it(Dsf dsf, String msg, boolean is_error)
    {
        // Errors are always logged; other messages are logged only when debug is enabled.
        if (is_error)
            dsf.getLogger().error(DsfMsgID.DSF_INTERNAL_ERROR, new String[] { " - "+ msg });
        else if (dsf.getLogger().isDebugEnabled())
            dsf.getLogger().debug(msg);
    }

	/*
	 * Interrogate the OS to determine if the operating user 
	 * really owns the specified file in the file system.
	 */
	static boolean iOwn(File target) throws IOException {
		
		String[] cmd;
		String cmdPath = null;

		// Build command array based on OS
		if(System.getProperty("os.name").startsWith("Windows"))
		{
			// The ownership script lives under CCR_HOME/bin and receives the target path as its
			// only argument.
			cmdPath = FileSpec.catfile(new String[] { System.getProperty(DSF_CLIENT_HOME), "bin", "testOwnership.vbs" });
			cmd = new String[] { cmdPath, target.getPath() };
		}
		else
		{
			cmdPath = FileSpec.catfile(new String[] { System.getProperty(DSF_CLIENT_HOME), "bin", "testOwnership.sh" });
			cmd = new String[] { cmdPath, target.getPath() };
		}
		
		// Exec the command and get the return status
		Process p = Process.exec(cmd, null, null, "10");
		StringBuffer processStderr = new StringBuffer();
		
		try {
			// Only exit status 0 means owned. A nonzero status or an interrupt answers false, and
			// the collected stderr is not examined.
			int exitValue = p.waitFor(processStderr);
			if (exitValue != 0) 
				return false;
		} catch (InterruptedException e) {
			return false;
		}

		return true;
	}
}
