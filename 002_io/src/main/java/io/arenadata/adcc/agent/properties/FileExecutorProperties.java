package io.arenadata.adcc.agent.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Settings of the file source. Only the "ujni" source is served, so nothing is read from here.
 */
@Data
@Component
@ConfigurationProperties("adcc-agent.file-executor")
public class FileExecutorProperties {
}
