/*
 * Validates a cluster id by looking it up through the cluster service.
 */
package io.arenadata.adcc.ui.domains.cluster.validator.impl;

import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.validator.ClusterIdValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Objects;

public class ClusterIdValidatorImpl implements ConstraintValidator<ClusterIdValidator, Integer> {

    private final ClusterService clusterService;

    public ClusterIdValidatorImpl(final ClusterService clusterService) {
        this.clusterService = clusterService;
    }

    @Override
    public boolean isValid(Integer value, ConstraintValidatorContext context) {
        // A non-null result is valid. A null result returns false with the default message. An
        // IllegalArgumentException from the lookup supplies its message as the violation text,
        // without escaping.
        try {
            return Objects.nonNull(this.clusterService.getById(value));
        } catch (IllegalArgumentException e) {
            context.disableDefaultConstraintViolation();
            context.buildConstraintViolationWithTemplate(String.join("\n ", e.getMessage()))
                    .addConstraintViolation();
            return false;
        }
    }

}
