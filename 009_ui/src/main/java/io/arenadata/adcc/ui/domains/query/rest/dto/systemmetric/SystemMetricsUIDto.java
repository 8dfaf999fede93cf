/*
 * Base holder for the CPU, read and write skew values, which both detailed metrics classes extend.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric;

import lombok.Getter;

@Getter
public class SystemMetricsUIDto {
    private final Double cpuSkew;
    private final Double readSkew;
    private final Double writeSkew;

    /**
     * Copy constructor used by the subclasses' super(dto). It reads each skew through getters, so
     * dto must be non-null.
     */
    protected SystemMetricsUIDto(final SystemMetricsUIDto dto) {
        this.cpuSkew = dto.getCpuSkew();
        this.readSkew = dto.getReadSkew();
        this.writeSkew = dto.getWriteSkew();
    }

    public SystemMetricsUIDto(final Double cpuSkew,
                              final Double readSkew,
                              final Double writeSkew) {
        this.cpuSkew = cpuSkew;
        this.readSkew = readSkew;
        this.writeSkew = writeSkew;
    }
}
