/*
 * Spring configuration that scans io.arenadata.adcc.adb and its subpackages for components to
 * register.
 */
package io.arenadata.adcc.adb;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan("io.arenadata.adcc.adb")
public class AdbAutoConfiguration {
}
