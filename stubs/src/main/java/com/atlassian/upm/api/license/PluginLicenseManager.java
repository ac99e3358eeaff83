/* Stand-in of Jira for MiniWiki: UPM's access to the plug-in's licence. */
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public interface PluginLicenseManager
{
    Option<PluginLicense> getLicense();
}
