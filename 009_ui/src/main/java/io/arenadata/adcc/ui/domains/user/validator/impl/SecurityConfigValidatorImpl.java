/*
 * Validates a security configuration as a whole. The minimum password length must not exceed the
 * maximum, and the block option must be the name of a UserSecurityBlock constant. Errors are
 * collected in a map keyed by field name. Each error is then reported as a violation on that
 * property, in place of the default message.
 */
package io.arenadata.adcc.ui.domains.user.validator.impl;

import io.arenadata.adcc.common.enums.dao.UserSecurityBlock;
import io.arenadata.adcc.ui.domains.user.rest.dto.SecurityConfigUIDto;
import io.arenadata.adcc.ui.domains.user.validator.SecurityConfigValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class SecurityConfigValidatorImpl implements ConstraintValidator<SecurityConfigValidator, SecurityConfigUIDto> {

    /**
     * A list in enum declaration order, so the names in the Available values text always appear in
     * the same order.
     */
    private static final Collection<String> AVAILABLE_BLOCK_TYPES = Arrays.stream(UserSecurityBlock.values())
            .map(Enum::name)
            .collect(Collectors.toUnmodifiableList());

    @Override
    public boolean isValid(final SecurityConfigUIDto securityConfigUIDto,
                           final ConstraintValidatorContext constraintValidatorContext) {
        Map<String, String> errors = new HashMap<>();
        // Equal lengths are allowed: min 8 with max 8 passes, while min 9 with max 8 fails.
        if (securityConfigUIDto.getMinPwdLen() > securityConfigUIDto.getMaxPwdLen()) {
            errors.put("minPwdLen","The [minPwdLen] value can't be greater than the [maxPwdLen]");
        }
        // A null block option is not in the list, so it is reported as well;
        // escapeMessageParameter prints it as the text null.
        if (!AVAILABLE_BLOCK_TYPES.contains(securityConfigUIDto.getBlockOption())) {
            errors.put("blockOption", String.format("Invalid block type: [%s]. Available values: [%s].",
                    escapeMessageParameter(securityConfigUIDto.getBlockOption()), String.join(", ", AVAILABLE_BLOCK_TYPES)));
        }
        if (errors.isEmpty()) {
            return true;
        }
        constraintValidatorContext.disableDefaultConstraintViolation();
        // addPropertyNode attaches each message to its field, minPwdLen or blockOption, rather
        // than to the whole object.
        errors.forEach((field, error) -> constraintValidatorContext.buildConstraintViolationWithTemplate(error)
                .addPropertyNode(field).addConstraintViolation());
        return false;
    }

    /**
     * Escapes backslash first, then {, } and $, so the submitted value is printed literally and is
     * not read as a template parameter.
     */
    private static String escapeMessageParameter(final String value) {
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("{", "\\{")
                .replace("}", "\\}")
                .replace("$", "\\$");
    }
}
