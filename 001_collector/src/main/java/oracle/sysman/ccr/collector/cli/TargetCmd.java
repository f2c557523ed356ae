/*
 * Holds the shared machinery for target commands: setup, an interactive numbered target picker,
 * and edits to the custom target map. The constructor authenticates and then discovers and
 * processes targets before a subclass runs. getSelectedTargets builds the display rows while
 * recording which Vector index each row number stands for. It prints the rows, reads and checks
 * the user's numbers, removes duplicates and maps them back to Target objects. addReplaceTarget,
 * delTargetFrmHash and writeCustomTargets edit and save the two-level custom target map.
 */
package oracle.sysman.ccr.collector.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

public abstract class TargetCmd extends CollectorCliCmd
{
    private static Logger s_log = null;
    /**
     * Message bundle shared by every subclass for prompts, headers and errors.
     */
    protected static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cli.Cli");

    protected abstract String getCommandName();

    /**
     * Row 0 is the header; each later row is a target not collected by the anonymous central
     * collector, numbered from 0. realNumbers needs at least targets.size() slots; realNumbers[n]
     * gets the Vector index of row number n, e.g. if index 1 is skipped, number 1 maps to index 2.
     */
    protected String[] getDisplayTargetList(Vector targets, int realNumbers[])
        throws TargetCmdException
    {
        String tempList[] = null;
        TargetManager targetMgr = TargetManager.getInstance();
        int targetsCnt = targets.size();
        List displayList = new ArrayList();
        int maxTypeWidth = 0;
        int sWidth = 4;
        Target target = null;
        // This first pass only measures the widest type display name, so that every row pads the
        // type column to that width.
        for(int i = 0; i < targetsCnt; i++)
        {
            target = (Target)targets.get(i);
            if(!target.isCollectedByAnonymousCentralCollector())
            {
                String ttName = targetMgr.getTargetTypeDisplayName(target.getTargetType());
                int ttNameLen = ttName.length();
                if(ttNameLen > maxTypeWidth)
                    maxTypeWidth = ttNameLen;
            }
        }

        String title = this.getTargetListTitle(sWidth, maxTypeWidth);
        displayList.add(title);
        String targetTypeName;
        String targetNameInfo;
        int validTargetCnt = 0;
        for(int i = 0; i < targetsCnt; i++)
        {
            target = (Target)targets.get(i);
            if(target.isCollectedByAnonymousCentralCollector())
                continue;
            targetTypeName = targetMgr.getTargetTypeDisplayName(target.getTargetType());
            targetNameInfo = target.getTargetName();
            // Rows other than Oracle Home append the localized "at" word and the target's home
            // after the name.
            if(!targetTypeName.equals("Oracle Home"))
                targetNameInfo = (new StringBuffer(String.valueOf(targetNameInfo))).append(" ").append(TargetCmd.s_bundle.getMessage(CliMsgID.AT, false)).append(" ").append(target.getTargetHome()).toString();
            String line = this.formatString(String.valueOf(validTargetCnt), targetTypeName, targetNameInfo, sWidth, maxTypeWidth);
            displayList.add(line);
            realNumbers[validTargetCnt] = i;
            validTargetCnt++;
        }

        tempList = new String[displayList.size()];
        tempList = (String[])displayList.toArray(tempList);
        return tempList;
    }

    /**
     * Right-pads s1 to width1 and s2 to width2, then joins them with a space and a tab before s3.
     * For example, "3", "Database", 4, 12 gives "3   " + " " + "Database    " + tab + s3. Longer
     * values are left unpadded because the loops then run zero times.
     */
    private String formatString(String s1, String s2, String s3, int width1, int width2)
    {
        StringBuffer sb1 = new StringBuffer(s1);
        int spaceCnt = width1 - sb1.length();
        for(int i = 0; i < spaceCnt; i++)
            sb1.append(' ');

        StringBuffer sb2 = new StringBuffer(s2);
        spaceCnt = width2 - sb2.length();
        for(int i = 0; i < spaceCnt; i++)
            sb2.append(' ');

        StringBuffer sb3 = new StringBuffer(sb1);
        sb3.append(" ");
        sb3.append(sb2);
        sb3.append("\t");
        sb3.append(s3);
        return sb3.toString();
    }

    private String getTargetListTitle(int sWidth, int ttWidth)
    {
        String category = TargetCmd.s_bundle.getMessage(CliMsgID.CATEGORY, false);
        String s = TargetCmd.s_bundle.getMessage(CliMsgID.SNO, false);
        String targetName = TargetCmd.s_bundle.getMessage(CliMsgID.TARGET_NAME, false);
        // Header columns grow to fit their own labels when those are longer than the data widths.
        int ttcolWidth = ttWidth >= category.length() ? ttWidth : category.length();
        int colWidth = sWidth >= s.length() ? sWidth : s.length();
        return formatString(s, category, targetName, colWidth, ttcolWidth);
    }

    public void displayTargetList(String targetListDisplay[])
    {
        int size = targetListDisplay.length;
        for(int i = 0; i < size; i++)
            System.out.println(targetListDisplay[i]);

        System.out.println("");
        System.out.println(TargetCmd.s_bundle.getMessage(CliMsgID.TARGET_LIST_FOOTER, false));
    }

    /**
     * Keeps prompting until the input holds at least one number and every number lies in
     * startNum..endNum inclusive. Non-numeric tokens and empty input print the invalid-input
     * message, while an out-of-range value is named in the range message.
     */
    public int[] getSelections(int startNum, int endNum)
        throws InterruptException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        int answer[] = null;
        while(true) 
        {
            System.out.print(this.getInputPropmt());
            String in = CollectorCliCmd.readString(reader);
            boolean isValidNum = false;
            try
            {
                // Integer.valueOf in toNums throws NumberFormatException for a non-numeric token,
                // and an empty result is turned into the same exception.
                answer = toNums(in);
                if(answer.length == 0)
                    throw new NumberFormatException();
                for(int i = 0; i < answer.length; i++)
                {
                    if(answer[i] < startNum || answer[i] > endNum)
                        throw new RangeException(String.valueOf(answer[i]));
                }

                isValidNum = true;
            }
            catch(NumberFormatException e)
            {
                System.out.println(TargetCmd.s_bundle.getMessage(CliMsgID.TARGET_LIST_INVALID_INPUT, false));
            }
            catch(RangeException e)
            {
                System.out.println(TargetCmd.s_bundle.getMessage(CliMsgID.TARGET_NUM_OUT_OF_RANGE, false, new String[] {e.getMessage()}));
            }
            if(isValidNum)
                break;
        }
        return answer;
    }

    /**
     * Sorts the Vector in place by target type string, ascending, using startPos's type as the
     * pivot; equal types may end up in any order.
     */
    protected void quickSort(Vector v, int startPos, int endPos)
    {
        if(endPos > startPos)
        {
            String pivot = ((Target)v.get(startPos)).getTargetType();
            int l = startPos;
            int r = endPos;
            while(l < r)
            {
                // The bound checks stop l at endPos and r at startPos so neither scan runs past
                // the range.
                while(pivot.compareTo(((Target)v.get(l)).getTargetType()) >= 0 && l < endPos) 
                    l++;
                while(pivot.compareTo(((Target)v.get(r)).getTargetType()) <= 0 && r > startPos) 
                    r--;
                if(l < r)
                    swap(v, l, r);
            }

            // r stops on the last element not above the pivot, so swapping it with startPos puts
            // the pivot between the two halves sorted next.
            swap(v, r, startPos);
            quickSort(v, startPos, r - 1);
            quickSort(v, r + 1, endPos);
        }
    }

    private void swap(Vector v, int fst, int sec)
    {
        Object temp = null;
        temp = v.get(fst);
        v.set(fst, v.get(sec));
        v.set(sec, temp);
    }

    /**
     * Splits on commas and trims each token. StringTokenizer skips empty runs between commas, and
     * tokens that are blank after trimming are dropped, so "2, 0,,2" becomes [2, 0, 2].
     */
    private int[] toNums(String userInput)
    {
        Vector tempList = new Vector();
        StringTokenizer tokenizer = new StringTokenizer(userInput, ",");
        while (tokenizer.hasMoreTokens()) 
        {
            String token = tokenizer.nextToken().trim();
            if(token.length() != 0)
                tempList.add(Integer.valueOf(token));
        }
        int nums[] = new int[tempList.size()];
        for(int i = 0; i < nums.length; i++)
            nums[i] = ((Integer)tempList.get(i)).intValue();

        return nums;
    }

    public String getInputPropmt()
    {
        return "";
    }

    protected Target[] getSelectedTargets(Vector targets)
        throws TargetCmdException, InterruptException
    {
        Target selectedTargets[] = null;
        String targetList[] = null;
        int realNumbers[] = new int[targets.size()];
        targetList = this.getDisplayTargetList(targets, realNumbers);
        // A list holding only the header has no selectable targets, so an empty array is returned
        // and callers act on nothing.
        if(targetList.length < 2)
        {
            System.out.println(TargetCmd.s_bundle.getMessage(CliMsgID.NO_TARGETS_TO_ACT_ON, false, new String[] {this.getCommandName()}));
            return new Target[0];
        }
        this.displayTargetList(targetList);
        // Valid numbers run from 0 to the row count minus 2 because the header takes row 0;
        // duplicates are dropped before mapping back through realNumbers.
        int selections[] = this.getSelections(0, targetList.length - 2);
        int uniqueSelections[] = this.getUniqueElements(selections);
        selectedTargets = new Target[uniqueSelections.length];
        for(int i = 0; i < uniqueSelections.length; i++)
            selectedTargets[i] = (Target)targets.get(realNumbers[uniqueSelections[i]]);

        return selectedTargets;
    }

    /**
     * Works on a sorted copy so the caller's array is untouched, then compacts adjacent
     * duplicates. [2, 0, 2] sorts to [0, 2, 2] and returns [0, 2], always ascending.
     */
    protected int[] getUniqueElements(int srcArray[])
    {
        int uniqueArray[] = new int[srcArray.length];
        System.arraycopy(srcArray, 0, uniqueArray, 0, srcArray.length);
        if(srcArray.length == 0 || srcArray.length == 1)
            return uniqueArray;
        Arrays.sort(uniqueArray);
        int newLen = 1;
        for(int i = 1; i < uniqueArray.length; i++)
        {
            if(uniqueArray[i] != uniqueArray[newLen - 1])
            {
                uniqueArray[newLen] = uniqueArray[i];
                newLen++;
            }
        }

        int tempArray[] = new int[newLen];
        System.arraycopy(uniqueArray, 0, tempArray, 0, newLen);
        return tempArray;
    }

    protected void writeCustomTargets(HashMap customTargets)
        throws TargetCmdException
    {
        try
        {
            TargetManager.getInstance().writeCustomTargets(customTargets);
        }
        catch(IOException err)
        {
            throw new TargetCmdException(TargetCmd.s_bundle.getMessage(CliMsgID.CUSTOM_TARGETS_WRITE_ERR, false), err);
        }
    }

    /**
     * The map is keyed by target type, and each value is an inner HashMap from target key to
     * Target; a target with an existing key replaces the old entry.
     */
    protected void addReplaceTarget(HashMap customTargets, Target target)
    {
        HashMap tgttypeHash = (HashMap)customTargets.get(target.getTargetType());
        if(tgttypeHash == null)
        {
            tgttypeHash = new HashMap();
            customTargets.put(target.getTargetType(), tgttypeHash);
        }
        tgttypeHash.put(target.getTargetKey(), target);
    }

    /**
     * The target's type must already have an inner map, otherwise get returns null and remove
     * throws NullPointerException; an inner map left empty is dropped.
     */
    protected void delTargetFrmHash(HashMap customTargets, Target target)
    {
        HashMap tgttypeHash = (HashMap)customTargets.get(target.getTargetType());
        tgttypeHash.remove(target.getTargetKey());
        if(tgttypeHash.isEmpty())
            customTargets.remove(target.getTargetType());
    }

    /**
     * Logging is configured first, and an AuthenticationFailure becomes a TargetCmdException.
     * Discovery and processing then run so that targets and metadata are loaded before any command
     * uses them.
     */
    public TargetCmd()
        throws CommandException
    {
        Collector.configLogging();
        try
        {
            SecurityMgr.getInstance().getAuthenticationKey();
        }
        catch(AuthenticationFailure e)
        {
            throw new TargetCmdException(e.getMessage());
        }
        TargetManager tmgr = TargetManager.getInstance();
        tmgr.discover();
        tmgr.processTargets();
        tmgr.processTargetMetadata();
    }

}
