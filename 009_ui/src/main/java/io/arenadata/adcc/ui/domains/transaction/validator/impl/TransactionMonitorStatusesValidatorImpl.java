/*
 * Validates monitor status filters against TransactionStatus.MONITOR_STATUSES, a separate subset
 * from the one the history filter uses. The membership check is left to the inherited isValid.
 */
package io.arenadata.adcc.ui.domains.transaction.validator.impl;

import io.arenadata.adcc.common.enums.dao.TransactionStatus;
import io.arenadata.adcc.ui.common.validator.AbstractCollectionStringValidator;
import io.arenadata.adcc.ui.domains.transaction.validator.MonitorTransactionStatusesValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;
import java.util.stream.Collectors;

public class TransactionMonitorStatusesValidatorImpl
        extends AbstractCollectionStringValidator
        implements ConstraintValidator<MonitorTransactionStatusesValidator, Collection<String>> {

    /**
     * Names are collected once into an unmodifiable set. A status outside MONITOR_STATUSES fails
     * here even if the history filter accepts it.
     */
    private static final Collection<String> AVAILABLE_STATUSES =
            TransactionStatus.MONITOR_STATUSES.stream().map(TransactionStatus::name).collect(Collectors.toUnmodifiableSet());

    @Override
    public boolean isValid(Collection<String> statuses, ConstraintValidatorContext constraintValidatorContext) {
        return isValid(statuses, constraintValidatorContext, AVAILABLE_STATUSES);
    }
}
