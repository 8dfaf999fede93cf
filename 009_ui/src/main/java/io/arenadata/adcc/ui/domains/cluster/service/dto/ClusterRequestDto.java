/*
 * Input for creating or changing a cluster: name, connection details, archive flag, and a
 * changePassword flag.
 */
package io.arenadata.adcc.ui.domains.cluster.service.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class ClusterRequestDto {
    private final String name;
    private final ClusterConnectionDto connectionDto;
    private final boolean archived;
    private final boolean changePassword;
}
