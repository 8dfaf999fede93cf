/*
 * Holds the settings bound under the adcc-agent.source-executor prefix: the source, socket folder
 * and socket names, a port and a worker pool size. The nested file and socket executor settings
 * arrive as separate beans through the constructor, and Lombok supplies the accessors, equality
 * and toString.
 */
package io.arenadata.adcc.agent.properties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Getter
@Setter
@Component
@ConfigurationProperties("adcc-agent.source-executor")
@EqualsAndHashCode
@ToString
public class SourceExecutorProperties {
    private String source;
    private String socketFolder;
    private String ulpSocketName;
    private String nodeMetricSocketName;
    private int ulpPort;
    private int workerPoolSize;
    private FileExecutorProperties fileExecutorProperties;
    private SocketExecutorProperties socketExecutorProperties;

    /**
     * Spring builds this bean through this constructor, so both nested property beans must exist
     * before this one can be created.
     */
    @Autowired
    public SourceExecutorProperties(FileExecutorProperties fileExecutorProperties,
                                    SocketExecutorProperties socketExecutorProperties) {
        this.fileExecutorProperties = fileExecutorProperties;
        this.socketExecutorProperties = socketExecutorProperties;
    }
}
