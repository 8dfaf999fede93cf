/*
 * Bean Validation validator for the AuditAuthSortColumnValidator constraint. It passes the
 * incoming String and a fixed list of permitted sort column strings to the check inherited from
 * AbstractStringValidator, so the accept or reject rule itself lives in that base class.
 */
package io.arenadata.adcc.ui.domains.audit.validator.impl;

import io.arenadata.adcc.common.enums.columns.audit.auth.AuditAuthSortColumn;
import io.arenadata.adcc.ui.common.validator.AbstractStringValidator;
import io.arenadata.adcc.ui.domains.audit.validator.AuditAuthSortColumnValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

public class AuditAuthSortColumnValidatorImpl extends AbstractStringValidator implements
        ConstraintValidator<AuditAuthSortColumnValidator, String> {

    /**
     * Built once when the class loads from each AuditAuthSortColumn constant's getValue(), not its
     * name(), so changing an enum value changes what is accepted; the collected list is
     * unmodifiable.
     */
    private static final Collection<String> AVAILABLE_COLUMNS = Arrays.stream(AuditAuthSortColumn.values())
            .map(AuditAuthSortColumn::getValue)
            .collect(Collectors.toUnmodifiableList());

    @Override
    public boolean isValid(final String column, final ConstraintValidatorContext constraintValidatorContext) {
        return isValid(column, constraintValidatorContext, AVAILABLE_COLUMNS);
    }

}
