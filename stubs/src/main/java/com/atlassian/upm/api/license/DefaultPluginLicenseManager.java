/* Stand-in of Jira for MiniWiki: no licence is installed in the stand-in, so there is never one. */
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public final class DefaultPluginLicenseManager implements PluginLicenseManager
{
    public Option<PluginLicense> getLicense()
    {
        return Option.none();
    }
}
