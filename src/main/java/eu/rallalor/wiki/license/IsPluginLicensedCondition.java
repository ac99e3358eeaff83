/*
 * Shows a web fragment only while the plugin license manager reports a license that carries no
 * error. Each check also writes its outcome into the shared static WikiConstants.IS_LICENSE_VALID
 * flag, which WikiProjectAdminWebwork reads to decide whether to send users to the license page,
 * so that flag reflects whichever check ran last.
 */
package eu.rallalor.wiki.license;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

import eu.rallalor.wiki.init.WikiConstants;

import java.util.Map;

public class IsPluginLicensedCondition implements Condition {

    private final PluginLicenseManager pluginLicenseManager;

    public IsPluginLicensedCondition(PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }

    @Override
    public void init(Map<String, String> params) throws PluginParseException {
    }

    @Override
    public boolean shouldDisplay(Map<String, Object> context) {
        return IsValidLicense();
    }

    /**
     * A missing license and a license with an error both give false. The static flag is
     * overwritten on every call before it is returned, so other readers see this latest result
     * rather than a value kept per request.
     */
    private boolean IsValidLicense() {
        if (pluginLicenseManager.getLicense().isDefined()) {
            PluginLicense license = pluginLicenseManager.getLicense().get();
            if (license.getError().isDefined()) {
                WikiConstants.IS_LICENSE_VALID = false;
            } else {
                WikiConstants.IS_LICENSE_VALID = true;
            }
        } else {
            WikiConstants.IS_LICENSE_VALID = false;
        }
        return WikiConstants.IS_LICENSE_VALID;
    }
}
