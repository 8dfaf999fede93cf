/*
 * Outcome of an audited operation, each with a capitalized display label exposed through getName.
 */
package io.arenadata.adcc.common.enums.audit.operation;

import lombok.Getter;

public enum AuditOperationResult {
    SUCCESS("Success"), // success
    FAILED("Failed"),
    DENIED("Denied");

    @Getter
    private final String name;

    AuditOperationResult(String name) {
        this.name = name;
    }
}
