/*
 * Holds the dump settings bound from adcc-agent.socket-executor.dump; SocketExecutorProperties
 * receives this bean through its constructor.
 */
package io.arenadata.adcc.agent.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties("adcc-agent.socket-executor.dump")
public class DumpProperties {

    private int dumpSize;
    private String dumpFormat;
    private boolean dumpAll;
}
