/*
 * Builds the allowed-value list by reflection from the allowableValues of the @Schema annotation
 * on one field of a DTO class, then checks single strings against it.
 */
package io.arenadata.adcc.ui.common.validator;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;
import java.util.Set;

import lombok.SneakyThrows;

public abstract class AbstractSchemaAllowableValuesValidator extends AbstractStringValidator {

    private final Collection<String> availableValues;

    protected abstract Class<?> getDtoClass();

    protected abstract String getFieldName();

    @SneakyThrows
    public AbstractSchemaAllowableValuesValidator() {
        this.availableValues =
                Set.of(getDtoClass()
                        .getDeclaredField(getFieldName())
                        .getAnnotation(Schema.class).allowableValues()
                );
    }

    public boolean isValid(final String column, final ConstraintValidatorContext constraintValidatorContext) {
        return isValid(column, constraintValidatorContext, availableValues);
    }
}
