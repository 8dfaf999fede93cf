/*
 * Picks the GpRole value the agent reports, once at construction: DISPATCH when
 * utility.service.enabled is true or unset, otherwise EXECUTE.
 */
package io.arenadata.adcc.agent.provider;

import ADBCC.agent.GpRole;

import io.arenadata.adcc.agent.utils.PropertyService;

public class GpRoleProvider {

    private final GpRole role;

    public GpRoleProvider() {
        boolean servicesIsActive = PropertyService.getProperty("utility.service.enabled", true);
        this.role = servicesIsActive ? GpRole.DISPATCH : GpRole.EXECUTE;
    }

    public GpRole getRole() {
        return role;
    }
}
