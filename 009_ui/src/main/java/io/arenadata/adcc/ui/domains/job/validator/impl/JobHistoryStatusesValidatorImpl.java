/*
 * Bean Validation check on a collection of job-history status filters, allowing the names of
 * JobStatusEnum constants and leaving the element-by-element comparison to
 * AbstractCollectionStringValidator.
 */
package io.arenadata.adcc.ui.domains.job.validator.impl;

import io.arenadata.adcc.common.enums.dao.JobStatusEnum;
import io.arenadata.adcc.ui.common.validator.AbstractCollectionStringValidator;
import io.arenadata.adcc.ui.domains.job.validator.JobHistoryStatusesValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

public class JobHistoryStatusesValidatorImpl extends AbstractCollectionStringValidator
        implements ConstraintValidator<JobHistoryStatusesValidator, Collection<String>> {

    /**
     * Built once at class load from every enum constant name, so a new JobStatusEnum constant is
     * accepted without editing this class; the set is unmodifiable.
     */
    private static final Collection<String> AVAILABLE_STATUSES = Arrays.stream(JobStatusEnum.values())
            .map(Enum::name)
            .collect(Collectors.toUnmodifiableSet());

    @Override
    public boolean isValid(
            Collection<String> statuses,
            ConstraintValidatorContext constraintValidatorContext) {

        // Passes the whole collection and the allowed set to the inherited helper.
        return isValid(statuses, constraintValidatorContext, AVAILABLE_STATUSES);
    }
}
