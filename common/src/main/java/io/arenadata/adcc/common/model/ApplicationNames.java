/*
 * Ties each program to the exact text it registers under, so lookups such as
 * RegisteredInstances.getUp take a constant instead of a literal.
 */
package io.arenadata.adcc.common.model;

/**
 * Names under which the programs register with the service registry (Eureka). Each program's
 * spring.application.name (the agent's eureka.name) must be the value given here. Eureka keeps
 * names in upper case. Names of ADBM applications contain "ADBM".
 */
public enum ApplicationNames {
    ADCC_AGENT("ADCC-AGENT"),
    ADCC_SERVER("ADCC-SERVER"),
    ADCC_UI("ADCC-UI"),
    ADCC_SCHEDULER("ADCC-SCHEDULER"),
    ADCC_MIGRATION("ADCC-MIGRATION"),
    PXF_SERVICE("PXF-SERVICE"),
    ADBM_SERVER("ADBM-SERVER"),
    ADBM_AGENT("ADBM-AGENT");

    /**
     * Differs from the constant's name by "-" in place of "_", so name() cannot stand in for
     * getValue().
     */
    private final String value;

    ApplicationNames(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
