/*
 * Enables a configuration only when the comma-separated adcc.roles property includes the SYSTEM
 * server role. When the property is missing, the condition does not match.
 */
package io.arenadata.adcc.configuration.conditional;

import io.arenadata.adcc.common.model.role.ServerRole;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class ProcessSystemMetricCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        var roles =  context.getEnvironment().getProperty("adcc.roles");
        if (roles != null) {
            // Entries are trimmed before the exact, case-sensitive comparison. For example,
            // "QUERY, SYSTEM" yields {QUERY, SYSTEM} and matches, while "system" or an empty value
            // does not.
            Set<String> splitedRoles = Arrays.stream(roles.split(",")).map(String::trim).collect(Collectors.toSet());
            return splitedRoles.contains(ServerRole.SYSTEM.name());
        }
        return false;
    }

}
