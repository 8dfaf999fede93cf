/*
 * Accepts a role id when AdminDao.getRole returns a non-null result for it; a null id passes
 * without a lookup.
 */
package io.arenadata.adcc.ui.domains.user.validator.impl;

import io.arenadata.adcc.ui.domains.user.dao.AdminDao;
import io.arenadata.adcc.ui.domains.user.validator.RoleValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RoleValidatorImpl implements ConstraintValidator<RoleValidator, Integer> {

    private final AdminDao adminDao;

    @Override
    public boolean isValid(final Integer roleId, final ConstraintValidatorContext constraintValidatorContext) {
        if (roleId == null) {
            return true;
        }
        // Existence is judged only by getRole returning non-null, so an unknown id reports false
        // only if getRole returns null for it.
        return Optional.ofNullable(adminDao.getRole(roleId))
            .isPresent();
    }
}
