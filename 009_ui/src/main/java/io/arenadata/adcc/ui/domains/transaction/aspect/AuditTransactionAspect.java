/*
 * Wraps three TransactionRestController actions (cancel, terminate and reassignResourceGroup) so
 * that each one is audited. Every advice reads the transaction id from the second controller
 * argument. It loads the transaction through TransactionDao before the action runs. It takes the
 * user name from the first argument, or uses an empty string when that argument is null. It then
 * hands the join point, the user name and a callback to the inherited execute method, and the
 * callback records the matching audit event through AuditTransactionService. Because the advices
 * cast arguments by position, the controller signatures must keep the order (user, id, ...) or the
 * casts fail.
 */
package io.arenadata.adcc.ui.domains.transaction.aspect;

import io.arenadata.adcc.ui.common.aspect.AuditAbstractAspect;
import io.arenadata.adcc.ui.domains.audit.service.AuditTransactionService;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ResourceGroupDto;
import io.arenadata.adcc.ui.domains.transaction.dao.TransactionDao;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.TransactionEntity;

import java.util.Optional;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.security.core.userdetails.UserDetails;

@Aspect
public class AuditTransactionAspect extends AuditAbstractAspect {
    private final AuditTransactionService auditTransactionService;
    private final TransactionDao transactionDao;

    @Around("execution(* io.arenadata.adcc.ui.domains.transaction.rest.controller.TransactionRestController.cancel(..))")
    public Object cancel(final ProceedingJoinPoint joinPoint) {

        // Argument 1 must be a long transaction id; another type throws ClassCastException before
        // the controller runs.
        final long id = (long) joinPoint.getArgs()[1];
        // The lookup happens before the join point proceeds, so the audit sees the transaction as
        // it was before the action; a null from the DAO becomes an empty Optional.
        final Optional<TransactionEntity> entity = Optional.ofNullable(transactionDao.getTransaction(id));

        // The first argument is cast to UserDetails when it is not null, so a non-null value of
        // another type throws here.
        return execute(
                joinPoint,
                Optional.ofNullable(joinPoint.getArgs()[0])
                        .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                        .orElse(""),
                (info, result) -> {
                    // Nothing is audited when the transaction id matched no row.
                    entity.ifPresent(val -> auditTransactionService.cancel(info, val));
                }
        );
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.transaction.rest.controller.TransactionRestController.terminate(..))")
    public Object terminate(final ProceedingJoinPoint joinPoint) {

        final long id = (long) joinPoint.getArgs()[1];
        final Optional<TransactionEntity> entity = Optional.ofNullable(transactionDao.getTransaction(id));

        return execute(
                joinPoint,
                Optional.ofNullable(joinPoint.getArgs()[0])
                        .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                        .orElse(""),
                (info, result) -> {
                    entity.ifPresent(val -> auditTransactionService.terminate(info, val));
                }
        );
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.transaction.rest.controller.TransactionRestController.reassignResourceGroup(..))")
    public Object reassignResourceGroup(final ProceedingJoinPoint joinPoint) {

        final long id = (long) joinPoint.getArgs()[1];
        // Argument 2 carries the target resource group; it is read up front so the callback can
        // log the requested group.
        final ResourceGroupDto resourceGroupDto = (ResourceGroupDto) joinPoint.getArgs()[2];
        final Optional<TransactionEntity> entity = Optional.ofNullable(transactionDao.getTransaction(id));

        return execute(
                joinPoint,
                Optional.ofNullable(joinPoint.getArgs()[0])
                        .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                        .orElse(""),
                (info, result) -> {
                    // A null resourceGroupDto would throw here only when the entity exists,
                    // because the call runs inside ifPresent.
                    entity.ifPresent(val -> auditTransactionService.reassignResourceGroup(info, val, resourceGroupDto.getResourceGroup()));
                }
        );
    }

    /**
     * Both collaborators are required by the advices: the DAO for the pre-action lookup and the
     * service for writing audit entries.
     */
    public AuditTransactionAspect(final AuditTransactionService auditTransactionService, final TransactionDao transactionDao) {
        this.auditTransactionService = auditTransactionService;
        this.transactionDao = transactionDao;
    }
}
