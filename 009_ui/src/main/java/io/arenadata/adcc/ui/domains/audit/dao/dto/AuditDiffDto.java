/*
 * One changed field of an audited operation: its name with the old and new values, each typed
 * Object so any JSON value fits.
 */
package io.arenadata.adcc.ui.domains.audit.dao.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonDeserialize(builder = AuditDiffDto.AuditDiffDtoBuilder.class)
public class AuditDiffDto {
    private AuditOperationFields name;
    private Object oldValue;
    private Object newValue;

    /**
     * The empty prefix lets Jackson match builder methods such as oldValue() to JSON properties,
     * and Lombok fills in the body.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class AuditDiffDtoBuilder {

    }
}
