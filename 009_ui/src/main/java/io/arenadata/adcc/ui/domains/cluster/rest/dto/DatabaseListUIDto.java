/*
 * Wraps a collection of database names in a single-field object with Lombok accessors.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DatabaseListUIDto {
    private Collection<String> databases;
}
