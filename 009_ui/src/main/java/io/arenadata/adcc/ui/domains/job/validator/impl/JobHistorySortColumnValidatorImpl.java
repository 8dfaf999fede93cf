/*
 * Bean Validation check that a requested job-history sort column is one of seven fixed names,
 * handing the comparison to AbstractStringValidator.
 */
package io.arenadata.adcc.ui.domains.job.validator.impl;

import io.arenadata.adcc.ui.common.validator.AbstractStringValidator;
import io.arenadata.adcc.ui.domains.job.validator.JobHistorySortColumnValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;
import java.util.Collection;

public class JobHistorySortColumnValidatorImpl extends AbstractStringValidator
        implements ConstraintValidator<JobHistorySortColumnValidator, String> {

    /**
     * Names the check accepts; Arrays.asList gives a fixed-size list, so nothing can be added to
     * it at runtime.
     */
    private static final Collection<String> AVAILABLE_COLUMNS = Arrays.asList(
            "jobName",
            "jobGroup",
            "schedulerName",
            "hostId",
            "status",
            "startDate",
            "endDate");

    @Override
    public boolean isValid(
            String column,
            ConstraintValidatorContext constraintValidatorContext) {

        // Delegates to the inherited three-argument isValid, supplying this list as the allowed
        // values.
        return isValid(column, constraintValidatorContext, AVAILABLE_COLUMNS);
    }
}
