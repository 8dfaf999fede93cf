/*
 * Declares the two role constants, DISPATCH and EXECUTE, with no behaviour.
 */
package io.arenadata.adcc.agent.enums;

public enum GpRole {
    DISPATCH,
    EXECUTE
}
