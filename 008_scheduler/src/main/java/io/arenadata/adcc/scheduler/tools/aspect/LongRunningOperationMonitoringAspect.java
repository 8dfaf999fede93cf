/*
 * Spring AOP around-advice that times each method annotated with LongRunningOperationMonitoring
 * and logs a warning when the call runs past a limit. The limit is read from
 * spring.datasource.long-running-operation-timeout in milliseconds and defaults to 5000.
 */
package io.arenadata.adcc.scheduler.tools.aspect;

import io.arenadata.common.tools.LongRunningOperationMonitoring;

import lombok.extern.slf4j.Slf4j;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Aspect
@Component
@Slf4j
public class LongRunningOperationMonitoringAspect {
    private final int timeout;

    public LongRunningOperationMonitoringAspect(
            @Value("${spring.datasource.long-running-operation-timeout:5000}")
            int timeout
    ) {
        this.timeout = timeout;
    }

    @Around("@annotation(monitoring)")
    public Object monitorExecutionTime(ProceedingJoinPoint joinPoint, LongRunningOperationMonitoring monitoring) throws Throwable {
        long startTime = System.currentTimeMillis();
        try {
            return joinPoint.proceed();
        } finally {
            long duration = System.currentTimeMillis() - startTime;
            // Runs in finally, so slow calls that throw are reported too. The log shows the
            // excess: 7200 ms against a 5000 ms limit logs 2200.
            if (duration > timeout)
                log.warn("Operation: {} exceeded timeout on {} milliseconds", monitoring.operation(), duration - timeout);
        }
    }
}
