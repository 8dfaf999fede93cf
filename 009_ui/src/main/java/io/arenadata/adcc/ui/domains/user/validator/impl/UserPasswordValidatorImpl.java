/*
 * Checks a password against the stored security configuration. Its length must lie within the
 * configured minimum and maximum, both inclusive, and it must not contain a space. All failed
 * rules are reported together as separate violations, and null passes.
 */
package io.arenadata.adcc.ui.domains.user.validator.impl;

import io.arenadata.adcc.ui.domains.user.dao.SecurityConfigDao;
import io.arenadata.adcc.ui.domains.user.dao.entity.SecurityConfEntity;
import io.arenadata.adcc.ui.domains.user.validator.UserPasswordValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class UserPasswordValidatorImpl implements ConstraintValidator<UserPasswordValidator, String> {

    private final SecurityConfigDao securityConfigDao;

    @Override
    public boolean isValid(final String password, final ConstraintValidatorContext constraintValidatorContext) {
        if (password == null) {
            return true;
        }
        // The configuration is fetched on each call; this class keeps no copy of it.
        SecurityConfEntity securityConfig = securityConfigDao.get();
        List<String> errors = new ArrayList<>();
        // Lengths equal to a limit pass: with limits 8 and 64, lengths 8 and 64 are accepted,
        // while 7 and 65 are not.
        if (password.length() < securityConfig.getMinPwdLen()) {
            errors.add(String.format("Password must be longer than %d characters", securityConfig.getMinPwdLen()));
        }
        if (password.length() > securityConfig.getMaxPwdLen()) {
            errors.add(String.format("Password must not be longer than %d characters", securityConfig.getMaxPwdLen()));
        }
        // Only the space character is checked; tabs and other whitespace are not.
        if (password.contains(" ")) {
            errors.add("Password must not contain spaces");
        }
        if (errors.isEmpty()) {
            return true;
        }
        // The default message is dropped, so only the rule messages appear, one violation each, in
        // the order the checks ran.
        constraintValidatorContext.disableDefaultConstraintViolation();
        errors.forEach(error -> constraintValidatorContext
                .buildConstraintViolationWithTemplate(error).addConstraintViolation());
        return false;
    }
}
