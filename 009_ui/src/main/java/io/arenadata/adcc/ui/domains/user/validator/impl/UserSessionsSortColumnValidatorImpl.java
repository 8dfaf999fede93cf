/*
 * Validates a sort column for user-session queries. The accepted values are the allowableValues of
 * the Swagger @Schema annotation on the sortColumn field of UserSessionCriteriaDto, so they always
 * match the documented list. The values are read by reflection once per validator instance. Null
 * passes; other values go to AbstractStringValidator.isValid.
 */
package io.arenadata.adcc.ui.domains.user.validator.impl;

import io.arenadata.adcc.ui.common.validator.AbstractStringValidator;
import io.arenadata.adcc.ui.domains.user.rest.dto.session.UserSessionCriteriaDto;
import io.arenadata.adcc.ui.domains.user.validator.UserSessionsSortColumnValidator;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

public class UserSessionsSortColumnValidatorImpl extends AbstractStringValidator
        implements ConstraintValidator<UserSessionsSortColumnValidator, String> {

    private final Collection<String> availableColumns;

    public UserSessionsSortColumnValidatorImpl() {
        try {
            // If sortColumn has no @Schema annotation, getAnnotation returns null and this throws
            // NullPointerException; Set.of also throws if the allowable values repeat.
            availableColumns = Set.of(UserSessionCriteriaDto.class.getDeclaredField("sortColumn")
                    .getAnnotation(Schema.class).allowableValues());
        } catch (NoSuchFieldException e) {
            // A renamed or removed sortColumn field makes construction fail rather than leave the
            // validator without a list.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isValid(String status, ConstraintValidatorContext constraintValidatorContext) {
        return Optional.ofNullable(status)
                .map(value -> isValid(value, constraintValidatorContext, availableColumns))
                .orElse(true);
    }
}
