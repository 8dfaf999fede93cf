/*
 * Binds three integer settings under adcc-agent.ulp: a message size limit and the filtered query
 * cache's expiry and capacity. An absent key leaves its field at 0.
 */
package io.arenadata.adcc.agent.properties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Getter
@Setter
@Component
@ConfigurationProperties("adcc-agent.ulp")
@EqualsAndHashCode
@ToString
public class UlpWorkerProperties {
    private int maxMessageKbSize;
    private int filteredQueryCacheExpireTime;
    private int filteredQueryCacheCapacity;
}
