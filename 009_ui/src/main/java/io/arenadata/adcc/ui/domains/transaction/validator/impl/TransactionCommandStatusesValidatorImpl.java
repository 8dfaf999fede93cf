/*
 * Validates a collection of command status strings against the names of every QueryStatus
 * constant. The comparison itself is done by the inherited three-argument isValid.
 */
package io.arenadata.adcc.ui.domains.transaction.validator.impl;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.ui.common.validator.AbstractCollectionStringValidator;
import io.arenadata.adcc.ui.domains.transaction.validator.TransactionCommandStatusesValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TransactionCommandStatusesValidatorImpl
        extends AbstractCollectionStringValidator
        implements ConstraintValidator<TransactionCommandStatusesValidator, Collection<String>> {

    /**
     * Built once per class load as an unmodifiable set of enum names, so only the exact strings
     * returned by name() are present. Adding a QueryStatus constant widens what passes.
     */
    private static final Collection<String> statues =
            Stream.of(QueryStatus.values()).map(QueryStatus::name).collect(Collectors.toUnmodifiableSet());

    @Override
    public boolean isValid(Collection<String> statuses, ConstraintValidatorContext context) {
        return isValid(statuses, context, statues);
    }
}
