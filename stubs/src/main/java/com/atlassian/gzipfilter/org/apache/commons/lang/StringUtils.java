/* Stand-in of Jira for MiniWiki: the copy of commons-lang's StringUtils that Jira's gzip filter ships. */
package com.atlassian.gzipfilter.org.apache.commons.lang;

public class StringUtils extends org.apache.commons.lang.StringUtils
{
}
