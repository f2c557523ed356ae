package oracle.sysman.oii.oiii;

/**
 * Stand-in (see OiiiAreaInventory): a component version; only its type is used.
 */
public class OiiiVersion
{
}
