/*
 * Accepts a CPU set string only if the whole of it matches CPU_SET_VALIDATOR_PATTERN, and treats a
 * null value as valid.
 */
package io.arenadata.adcc.ui.domains.resourcegroup.validator.impl;

import io.arenadata.adcc.ui.domains.resourcegroup.validator.CpuSetValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuSetValidatorImpl implements ConstraintValidator<CpuSetValidator, String> {

    /**
     * Accepts a comma list of numbers and ranges, e.g. "3", "0-7",
     * "0,2-5".
     */
    public static final String CPU_SET_VALIDATOR_PATTERN = "\\d+(-\\d+)?(,\\d+(-\\d+)?)*";

    @Override
    public boolean isValid(String cpuSet, ConstraintValidatorContext constraintValidatorContext) {
        // A null value passes, so this validator only rejects strings that are present but badly
        // formed.
        if(Objects.isNull(cpuSet)) {
            return true;
        }
        // matches() needs the entire string to fit, so "0,2-5" passes while "0, 2" (with a space),
        // "0-" or "1,2," fail.
        Pattern pattern = Pattern.compile(CPU_SET_VALIDATOR_PATTERN);
        Matcher matcher = pattern.matcher(cpuSet);
        return matcher.matches();
    }
}
