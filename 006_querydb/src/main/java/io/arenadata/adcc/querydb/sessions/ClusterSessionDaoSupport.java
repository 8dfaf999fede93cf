/*
 * Counts one cluster's sessions per state with a JPQL query through the supplied EntityManager.
 * Each (state, count) row becomes one map entry.
 */
package io.arenadata.adcc.querydb.sessions;

import io.arenadata.adcc.common.enums.dao.ClusterSessionState;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;
import jakarta.persistence.Tuple;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ClusterSessionDaoSupport {
    private final EntityManager entityManager;

    public Map<ClusterSessionState, Integer> countSessions(int clusterId) {
        String query = "SELECT state, count(state) " +
                "from ClusterSessionEntity session " +
                "WHERE session.clusterId = :clusterId " +
                "GROUP BY state";
        try {
            List<Tuple> results = entityManager.createQuery(query, Tuple.class)
                    .setParameter("clusterId", clusterId)
                    .getResultList();
            // GROUP BY gives each state once, so toMap never sees a duplicate key. The Long count
            // is narrowed to int. For example, rows (s1, 3) and (s2, 5) give {s1=3, s2=5}.
            return results.stream()
                    .collect(
                            Collectors.toMap(
                                    tuple -> tuple.get(0, ClusterSessionState.class),
                                    tuple -> tuple.get(1, Long.class).intValue()
                            )
                    );
        } catch (NoResultException e) {
            // A cluster without sessions ends up with an empty map either way: from an empty
            // result stream, or from this branch.
            return Map.of();
        }
    }
}
