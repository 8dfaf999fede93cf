/*
 * Bean Validation check for a cron expression string: null is rejected outright, while a non-null
 * value goes to JobService.validateCronExpression, whose optional error text becomes the only
 * violation message.
 */
package io.arenadata.adcc.ui.domains.job.validator.impl;

import io.arenadata.adcc.ui.domains.job.service.JobService;
import io.arenadata.adcc.ui.domains.job.validator.CronExpressionValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Optional;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class CronExpressionValidatorImpl implements ConstraintValidator<CronExpressionValidator, String> {

    private final JobService jobService;

    @Override
    public boolean isValid(final String cronExpression, final ConstraintValidatorContext constraintValidatorContext) {
        // An empty Optional from the service yields true; a present message yields false.
        return Optional.ofNullable(cronExpression)
                .map(c -> jobService.validateCronExpression(cronExpression).map(error -> {
                    // Disabling the default first keeps the annotation's own message from being
                    // reported next to the service's text.
                    constraintValidatorContext.disableDefaultConstraintViolation();
                    constraintValidatorContext.buildConstraintViolationWithTemplate(error).addConstraintViolation();
                    return false;
                }).orElse(true)
                ).orElse(false);
    }


}
