/*
 * Validates a segment system-metrics sort column against the allowable values in the Schema
 * annotation on the criteria DTO's sortColumn field.
 */
package io.arenadata.adcc.ui.domains.cluster.validator.impl;

import io.arenadata.adcc.ui.common.validator.AbstractSortColumnValidator;
import io.arenadata.adcc.ui.domains.cluster.validator.SegmentSystemMetricsSortColumnValidator;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsCriteriaUiDto;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;
import java.util.Set;

public class SegmentSystemMetricsSortColumnValidatorImpl extends AbstractSortColumnValidator
        implements ConstraintValidator<SegmentSystemMetricsSortColumnValidator, String> {

    private final Collection<String> availableColumns;

    public SegmentSystemMetricsSortColumnValidatorImpl() {
        try {
            // The allowed values are read by reflection once per instance. Set.of throws if a
            // value is listed twice.
            this.availableColumns = Set.of(
                SegmentSystemMetricsCriteriaUiDto.class.getDeclaredField("sortColumn")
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
