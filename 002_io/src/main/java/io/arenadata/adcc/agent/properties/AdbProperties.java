/*
 * Binds the adb.compatibilityVersion setting by parsing a numeric string into an AdbVersion, and
 * uses ADB_VERSION_6 when the setting is absent.
 */
package io.arenadata.adcc.agent.properties;

import io.arenadata.adcc.common.enums.AdbVersion;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * ADB properties values(eg. /adb:compatibilityVersion: 5)
 */
@Data
@Component
@ConfigurationProperties("adb")
public class AdbProperties {
    private AdbVersion compatibilityVersion = AdbVersion.ADB_VERSION_6;

    public void setCompatibilityVersion(String compatibilityVersion) {
        try {
            // A non-numeric value such as "six" fails here and is rethrown as an
            // IllegalArgumentException that carries the raw value.
            int versionValue = Integer.parseInt(compatibilityVersion);
            this.compatibilityVersion = AdbVersion.fromValue(versionValue);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid ADB version: " + compatibilityVersion, e);
        }
    }

    public AdbVersion getCompatibilityVersion() {
        return compatibilityVersion;
    }
}
