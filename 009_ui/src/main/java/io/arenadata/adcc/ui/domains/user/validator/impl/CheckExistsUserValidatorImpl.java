/*
 * Rejects a username that is already taken. It looks the name up through UserDao and, if a user is
 * found, replaces the default violation with a message naming that username; an unknown username
 * is valid.
 */
package io.arenadata.adcc.ui.domains.user.validator.impl;

import io.arenadata.adcc.ui.domains.user.dao.UserDao;
import io.arenadata.adcc.ui.domains.user.validator.CheckExistsUserValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.beans.factory.annotation.Autowired;

public class CheckExistsUserValidatorImpl implements ConstraintValidator<CheckExistsUserValidator, String> {

    private final UserDao userDao;

    @Autowired
    public CheckExistsUserValidatorImpl(UserDao userDao) {
        this.userDao = userDao;
    }

    @Override
    public boolean isValid(final String username, final ConstraintValidatorContext context) {
        return userDao.get(username)
            .map(val -> {
                context.disableDefaultConstraintViolation();
                // The username is escaped before it goes into the template so that braces, dollar
                // signs and backslashes typed by the user are printed literally instead of being
                // read as message parameters or expressions.
                context.buildConstraintViolationWithTemplate(String.format("User with username = '%s' already exist",
                        escapeMessageParameter(username)))
                    .addConstraintViolation();
                return false;
            })
            .orElse(true);
    }

    /**
     * Backslash is escaped first so the backslashes added for {, } and $ are not doubled again;
     * e.g. a{b} becomes a\{b\}. String.valueOf turns null into the text null.
     */
    private static String escapeMessageParameter(final String value) {
        return String.valueOf(value)
            .replace("\\", "\\\\")
            .replace("{", "\\{")
            .replace("}", "\\}")
            .replace("$", "\\$");
    }
}
