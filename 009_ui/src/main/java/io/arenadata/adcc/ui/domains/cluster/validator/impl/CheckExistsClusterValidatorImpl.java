/*
 * Bean Validation check that a cluster name is still free. It compares the name, ignoring case,
 * against every cluster the service returns. A match makes the value invalid and replaces the
 * default message with an escaped "already exists" text.
 */
package io.arenadata.adcc.ui.domains.cluster.validator.impl;

import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;
import io.arenadata.adcc.ui.domains.cluster.validator.CheckExistsClusterValidator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collection;
import java.util.Optional;

public class CheckExistsClusterValidatorImpl implements ConstraintValidator<CheckExistsClusterValidator, String> {

    private final ClusterService clusterService;

    public CheckExistsClusterValidatorImpl(final ClusterService clusterService) {
        this.clusterService = clusterService;
    }

    @Override
    public boolean isValid(final String clusterName,
                           final ConstraintValidatorContext constraintValidatorContext) {
        // Clusters are fetched again on each validation call, so the result reflects the service's
        // current data.
        final Collection<ClusterDto> clusters = this.clusterService.get();
        final Optional<String> error = this.checkCluster(clusters, clusterName);

        if (error.isPresent()) {
            // The default message is turned off so that only the custom text is reported.
            constraintValidatorContext.disableDefaultConstraintViolation();
            constraintValidatorContext.buildConstraintViolationWithTemplate(escapeMessageTemplate(String.join("\n ", error.get())))
                    .addConstraintViolation();
            return false;
        } else {
            return true;
        }
    }

    /**
     * This yields a message for any matching cluster. For input "Main" and a stored "main", the
     * message is cluster named "main" already exists, using the stored spelling. A null name never
     * matches because equalsIgnoreCase(null) is false.
     */
    private Optional<String> checkCluster(final Collection<ClusterDto> clusters, final String clusterName) {
        return clusters.stream().
                filter(clusterDto -> clusterDto.getName().equalsIgnoreCase(clusterName))
                .map(clusterDto -> String.format("cluster named \"%s\" already exists", clusterDto.getName()))
                .findAny();
    }

    /**
     * Escapes the characters that Bean Validation message interpolation treats as special.
     * Backslash is handled first so the escapes added later are not doubled. For example, a{b}$
     * becomes a\{b\}\$.
     */
    private static String escapeMessageTemplate(final String message) {
        return message.replace("\\", "\\\\")
                .replace("{", "\\{")
                .replace("}", "\\}")
                .replace("$", "\\$");
    }

}
