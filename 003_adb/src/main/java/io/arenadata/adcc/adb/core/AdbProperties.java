/*
 * Holds settings bound from the adb prefix, namely a set of cluster function names; the set starts
 * empty when none are configured.
 */
package io.arenadata.adcc.adb.core;

import java.util.HashSet;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Setter
@Getter
@ToString
@EqualsAndHashCode
@Component
@ConfigurationProperties("adb")
public class AdbProperties {
    private Set<String> checkedAdbFunctions;

    public AdbProperties() {
        this.checkedAdbFunctions = new HashSet<>();
    }
}
