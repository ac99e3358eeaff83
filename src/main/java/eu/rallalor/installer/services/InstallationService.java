/*
 * Contract for the plugin installer: it reports whether the required plugin is present, appends
 * check results to a list, and performs the installation.
 */
package eu.rallalor.installer.services;

import eu.rallalor.installer.webwork.gui.CustomizingEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface InstallationService {
    Map<String, Boolean> checkRequirements();

    List<CustomizingEntity> checkInstallation(ArrayList<CustomizingEntity> customizingEntities);

    void install();
}
