/* Stand-in of Jira for MiniWiki: a plug-in's licence. */
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

public interface PluginLicense
{
    /** The reason the licence is not valid, none when it is valid. */
    Option<LicenseError> getError();
}
