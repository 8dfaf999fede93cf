/*
 * Turns LDAP group-to-role search criteria into a deferred predicate provider. When the provider
 * is invoked with a criteria builder and root, it collects case-insensitive LIKE filters for the
 * group name and for the linked role's name. A null or blank criterion adds nothing, so empty
 * criteria yield an empty list. The list is returned unjoined, leaving how the predicates combine
 * to whoever calls the provider.
 */
package io.arenadata.adcc.ui.domains.user.factory;

import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.common.utils.CriteriaPredicateFactoryUtils;
import io.arenadata.adcc.ui.domains.user.dao.entity.LdapGroupWithRoleEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.LdapGroupMapCriteriaDto;

import jakarta.persistence.criteria.JoinType;
import jakarta.persistence.criteria.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class LdapGroupMapPredicateFactory implements CriteriaPredicateFactory<LdapGroupMapCriteriaDto, LdapGroupWithRoleEntity> {
    @Override
    public PredicateProvider<LdapGroupWithRoleEntity> create(final LdapGroupMapCriteriaDto criteriaDto) {
        return (criteriaBuilder, root) -> {
            List<Predicate> predicates = new ArrayList<>();

            // isBlank drops whitespace-only input such as "   " as well as the empty string, so
            // neither becomes a match-everything filter.
            Optional.ofNullable(criteriaDto.getGroupName())
                .filter(value -> !value.isBlank())
                .ifPresent(value -> predicates.add(CriteriaPredicateFactoryUtils.getILikePredicate(criteriaBuilder,
                    root.get("groupName"), value)));

            // The inner join is created only when a role name is given; with it, groups that have
            // no role never match.
            Optional.ofNullable(criteriaDto.getRoleName())
                .filter(value -> !value.isBlank())
                .ifPresent(value -> predicates.add(CriteriaPredicateFactoryUtils.getILikePredicate(criteriaBuilder,
                    root.join("role", JoinType.INNER).get("roleName"), value)));

            return predicates;
        };
    }
}
