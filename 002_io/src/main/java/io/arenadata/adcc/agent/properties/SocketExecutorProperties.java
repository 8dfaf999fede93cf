/*
 * Binds the adcc-agent.socket-executor settings, while the nested dump block is bound separately
 * as DumpProperties.
 */
package io.arenadata.adcc.agent.properties;

import lombok.Data;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties("adcc-agent.socket-executor")
public class SocketExecutorProperties {

    private boolean dumpEnabled;
    private DumpProperties dumpProperties;

    /**
     * Spring passes the DumpProperties bean in here, and this object keeps that reference.
     */
    @Autowired
    public SocketExecutorProperties(DumpProperties dumpProperties) {
        this.dumpProperties = dumpProperties;
    }
}
