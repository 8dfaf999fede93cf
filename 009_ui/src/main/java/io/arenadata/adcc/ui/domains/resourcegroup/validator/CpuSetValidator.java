/*
 * A Bean Validation constraint for fields holding a CPU set string, checked at runtime by
 * CpuSetValidatorImpl. Its default message shows the accepted forms: single numbers, ranges and
 * comma-separated mixes of both.
 */
package io.arenadata.adcc.ui.domains.resourcegroup.validator;

import io.arenadata.adcc.ui.domains.resourcegroup.validator.impl.CpuSetValidatorImpl;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = CpuSetValidatorImpl.class)
@Documented
public @interface CpuSetValidator {
    String message() default
        "invalid cpuSet value. Expected values patterns: \"1\", \"1-2\", \"1,2-3\",\"1,2,3-5\"";

    // groups and payload are attributes that every Bean Validation constraint annotation must
    // declare.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

}
