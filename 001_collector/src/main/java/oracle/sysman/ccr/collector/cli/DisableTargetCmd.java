/*
 * Disables collector targets picked either from an interactive numbered list or from one name:type
 * or home:name:type argument. executeCommand sorts the targets and resolves the choice through the
 * TargetCmd helpers or TargetManager lookups. disableTargets then marks each chosen target
 * disabled and saves it to the custom target map.
 */
package oracle.sysman.ccr.collector.cli;

import java.util.HashMap;
import java.util.Vector;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;

/**
 * disable_target command executor
 */
public class DisableTargetCmd extends TargetCmd
{

    /**
     * The superclass constructor authenticates and runs target discovery and processing, so
     * executeCommand can read the target lists.
     */
    public DisableTargetCmd() throws CommandException
    {
        super();
    }

    private void disableTargets(Target[] targets)
        throws TargetCmdException
    {
        // Loads the whole custom target map, flags each target disabled and files it under its
        // type and key, replacing any earlier entry, then writes the map once after the loop; an
        // empty array still rewrites the unchanged map.
        HashMap customTargetHm = TargetManager.getInstance().getAllCustomTargets();
        for(int i = 0; i < targets.length; i++)
        {
            targets[i].disable(true);
            this.addReplaceTarget(customTargetHm, targets[i]);
        }
        this.writeCustomTargets(customTargetHm);
    }

    public void executeCommand(String[] argv)
        throws TargetCmdException, InterruptException
    {
        Target target = null;
        TargetManager tMgr = TargetManager.getInstance();
        Vector targets = tMgr.getTargets(true);
        if(targets.isEmpty())
        {
            // With nothing to act on, feedback is switched off and only the notice is printed.
            this.setFeedbackNeeded(false);
            System.out.println(TargetCmd.s_bundle.getMessage(CliMsgID.NO_TARGETS_TO_ACT_ON, false, new String[] {this.getCommandName()}));
            return;
        }
        this.quickSort(targets, 0, targets.size() - 1);
        //
        // no name specified - present enabled target list
        // name specified - disable specified target
        //
        Target[] toDisable = null;
        // argv[0] is the command itself, so a length of one means no target was named and the user
        // picks from the list.
        if(argv.length == 1)
            toDisable = this.getSelectedTargets(targets);
        else
        {
            if(argv.length > 2)
                throw new TargetCmdException(TargetCmd.s_bundle.getMessage(CliMsgID.TOO_MANY_TARGETS, false));
            target = null;
            int fstColon = argv[1].indexOf(":");
            if(fstColon < 0)
                throw new TargetCmdException(TargetCmd.s_bundle.getMessage(CliMsgID.INVALID_TARGET, false));
            // One colon means name:type, e.g. "db1:oracle_database" gives db1 and oracle_database;
            // more colons split at the first and last, so "a:b:c:d" passes a, b:c and d in that
            // order.
            if(argv[1].indexOf(":") == argv[1].lastIndexOf(":"))
                target = tMgr.getTargetByNameType(argv[1].substring(0, fstColon), argv[1].substring(fstColon + 1));
            else
            {
                int secColon = argv[1].lastIndexOf(":");
                target = tMgr.getTargetByOracleHomeNameType(argv[1].substring(0, fstColon), argv[1].substring(fstColon + 1, secColon), argv[1].substring(secColon + 1));
            }
            if(target == null)
                throw new TargetCmdException(TargetCmd.s_bundle.getMessage(CliMsgID.NO_SUCH_TARGET, false));
            toDisable = new Target[1];
            toDisable[0] = target;
        }
        this.disableTargets(toDisable);
    }

    protected String getCommandName()
    {
        return "disable_target";
    }

    public String getInputPropmt()
    {
        String cmd = TargetCmd.s_bundle.getMessage(CliMsgID.DISABLE, false);
        String prompt = TargetCmd.s_bundle.getMessage(CliMsgID.TARGET_LIST_INPUT, false, new String[] {
            cmd
        });
        return prompt;
    }
}
