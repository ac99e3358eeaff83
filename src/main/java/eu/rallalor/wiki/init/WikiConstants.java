package eu.rallalor.wiki.init;

public class WikiConstants
{
    //set by IsPluginLicensedCondition, read by the pages and the tree
    public static boolean IS_LICENSE_VALID = false;
}
