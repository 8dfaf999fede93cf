/*
 * Spring configuration bean that copies dump size, format and the dump-all flag from
 * DumpProperties and keeps the DumpRecorder beside them.
 */
package io.arenadata.adcc.agent.utils;

import io.arenadata.adcc.agent.properties.DumpProperties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.context.annotation.Configuration;

@Configuration
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class DumpConfiguration {

    private DumpRecorder dumpRecorder;
    /**
     * Starts true, and the constructor never changes it; only the generated setter can.
     */
    private boolean dumpData = true;
    private int dumpSize;
    private String dumpFormat;
    private boolean dumpAll;

    /**
     * The values are read once, at construction.
     */
    public DumpConfiguration(DumpProperties properties, DumpRecorder dumpRecorder) {
        this.dumpSize = properties.getDumpSize();
        this.dumpFormat = properties.getDumpFormat();
        this.dumpAll = properties.isDumpAll();
        this.dumpRecorder = dumpRecorder;
    }

}
