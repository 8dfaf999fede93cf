/*
 * Base for audit aspects. Both execute variants run the intercepted method and report its outcome
 * to callbacks supplied by the caller: the result on success, or DENIED or FAILED on an exception.
 * The first overload hands the raw result or outcome to two separate consumers. The second builds
 * an AuditInfoDto with the username plus the request IP, X-Forwarded-For header and session id
 * from SessionUtils.
 */
package io.arenadata.adcc.ui.common.aspect;

import io.arenadata.adcc.common.enums.audit.operation.AuditOperationResult;
import io.arenadata.adcc.ui.common.utils.SessionUtils;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;
import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.security.access.AccessDeniedException;

@Slf4j
public class AuditAbstractAspect {
    protected Object execute(final ProceedingJoinPoint joinPoint,
                             final Consumer<Object> successFunc,
                             final Consumer<AuditOperationResult> failedFunc) {
        try {
            final var result = joinPoint.proceed();
            try {
                // Errors thrown by the success callback are only logged, so an audit problem never
                // changes the method's return value.
                successFunc.accept(result);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            return result;
        } catch (RuntimeException e) {
            failedFunc.accept(getResult(e));
            // Runtime exceptions are rethrown unchanged after the failure callback. If that
            // callback throws, its exception replaces the original one.
            throw e;
        } catch (Throwable e) {
            failedFunc.accept(getResult(e));
            // Other throwables, Errors included, are wrapped in RuntimeException because this
            // method declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }

    protected Object execute(final ProceedingJoinPoint joinPoint,
                             final String username,
                             final BiConsumer<AuditInfoDto, Optional<Object>> func) {
        try {
            final var result = joinPoint.proceed();
            try {
                // A null result is passed as an empty Optional, the same value that failure calls
                // receive.
                func.accept(
                        new AuditInfoDto(
                                AuditOperationResult.SUCCESS,
                                username,
                                SessionUtils.getRequestIP(),
                                SessionUtils.getXForwardedForHeader().orElse(null),
                                SessionUtils.getSessionId().orElse(null)
                        ),
                        Optional.ofNullable(result)
                );
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            return result;
        } catch (RuntimeException e) {
            // Unlike the success path, an exception thrown by this callback is not caught and
            // hides the original exception.
            func.accept(new AuditInfoDto(
                            getResult(e),
                            username,
                            SessionUtils.getRequestIP(),
                            SessionUtils.getXForwardedForHeader().orElse(null),
                            SessionUtils.getSessionId().orElse(null)
                    ),
                    Optional.empty()
            );
            throw e;
        } catch (Throwable e) {
            func.accept(new AuditInfoDto(
                            getResult(e),
                            username,
                            SessionUtils.getRequestIP(),
                            SessionUtils.getXForwardedForHeader().orElse(null),
                            SessionUtils.getSessionId().orElse(null)
                    ),
                    Optional.empty()
            );
            throw new RuntimeException(e);
        }
    }

    private AuditOperationResult getResult(final Throwable e) {
        // Only AccessDeniedException and its subclasses count as DENIED. Every other throwable is
        // FAILED.
        if (e instanceof AccessDeniedException) {
            return AuditOperationResult.DENIED;
        }
        return AuditOperationResult.FAILED;
    }
}
