/*
 * Method-level marker kept at runtime, so reflection or proxies can read it while the program
 * runs.
 */
package io.arenadata.common.tools;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a database operation whose duration a program may watch; operation names it in the log.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LongRunningOperationMonitoring {

    String operation();
}
