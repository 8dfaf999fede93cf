/*
 * Validates a session-monitor sort column against the allowable values declared in the Schema
 * annotation of the criteria DTO's sortColumn field.
 */
package io.arenadata.adcc.ui.domains.cluster.validator.impl;

import io.arenadata.adcc.ui.common.validator.AbstractSortColumnValidator;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.session.ClusterSessionMonitorCriteriaDto;
import io.arenadata.adcc.ui.domains.cluster.validator.ClusterSessionMonitorSortColumnValidator;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;
import java.util.Set;

public class ClusterSessionMonitorSortColumnValidatorImpl extends AbstractSortColumnValidator
        implements ConstraintValidator<ClusterSessionMonitorSortColumnValidator, String> {

    private final Collection<String> availableColumns;

    public ClusterSessionMonitorSortColumnValidatorImpl() {
        try {
            // Reflection runs once per validator instance. Set.of throws if the annotation lists a
            // value twice.
            availableColumns = Set.of(
                ClusterSessionMonitorCriteriaDto.class.getDeclaredField("sortColumn")
                    .getAnnotation(Schema.class)
                    .allowableValues());
        } catch (NoSuchFieldException e) {
            // A missing field fails construction rather than validation.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isValid(
            final String column,
            final ConstraintValidatorContext constraintValidatorContext) {
        // The check itself is handled by the inherited helper, which receives the allowed set.
        return isValid(column, constraintValidatorContext, this.availableColumns);
    }
}
