/*
 * Checks that every submitted cluster DTO refers to an existing cluster and names only databases
 * that cluster has. One message is built per failing DTO. All messages are joined with a newline
 * and a space into a single escaped violation, and the result is valid only when no DTO produced a
 * message.
 */
package io.arenadata.adcc.ui.domains.cluster.validator.impl;

import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterUIDto;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;
import io.arenadata.adcc.ui.domains.cluster.validator.ClusterValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ClusterValidatorImpl implements ConstraintValidator<ClusterValidator, Collection<ClusterUIDto>> {

    private final ClusterService clusterService;

    public ClusterValidatorImpl(final ClusterService clusterService) {
        this.clusterService = clusterService;
    }

    @Override
    public boolean isValid(final Collection<ClusterUIDto> dtoList,
                           final ConstraintValidatorContext constraintValidatorContext) {
        // Clusters are loaded once per call and shared by every DTO check.
        final Collection<ClusterDto> clusters = this.clusterService.get();
        // A null collection becomes an empty stream, so it is reported valid.
        final Collection<String> errors = Optional.ofNullable(dtoList).stream()
                .flatMap(Collection::stream)
                .map(dto -> this.checkCluster(clusters, dto))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toUnmodifiableList());

        if (errors.isEmpty()) {
            return true;
        }

        // All collected messages go into a single violation that replaces the default message.
        constraintValidatorContext.disableDefaultConstraintViolation();
        constraintValidatorContext.buildConstraintViolationWithTemplate(escapeMessageTemplate(String.join("\n ", errors)))
                .addConstraintViolation();
        return false;
    }

    private static String escapeMessageTemplate(final String message) {
        return message.replace("\\", "\\\\")
                .replace("{", "\\{")
                .replace("}", "\\}")
                .replace("$", "\\$");
    }

    /**
     * This returns empty when the DTO is acceptable and otherwise a message. Clusters are matched
     * by id. A known cluster with a null database list gets its own message.
     */
    private Optional<String> checkCluster(final Collection<ClusterDto> clusters, final ClusterUIDto dto) {
        final Optional<ClusterDto> clusterDto = clusters.stream()
                .filter(cluster -> dto.getId() == cluster.getId())
                .findAny();

        if (clusterDto.isPresent()) {
            if (dto.getDatabases() == null) {
                return Optional.of("save.dtoCollection[].clusters[].databases: must not be null");
            } else {
                // The cluster's database names go into a hash set for constant-time lookups.
                final Set<String> databases = new HashSet<>(clusterDto.get().getDatabases());
                final Set<String> notExistDatabases = dto.getDatabases().stream()
                        .filter(database -> !databases.contains(database))
                        .collect(Collectors.toUnmodifiableSet());

                // For example, if DTO id 3 lists [a, x] and cluster 3 has [a, b], the message is
                // "Cluster with id [3] - not exist databases: x". With several missing names,
                // their order comes from a set and is not fixed.
                return notExistDatabases.isEmpty()
                        ? Optional.empty()
                        : Optional.of(String.format("Cluster with id [%d] - not exist databases: %s",
                        dto.getId(),
                        String.join(", ", notExistDatabases)));
            }
        } else {
            return Optional.of(String.format("Cluster with cluster id [%d] does not exist", dto.getId()));
        }
    }
}
