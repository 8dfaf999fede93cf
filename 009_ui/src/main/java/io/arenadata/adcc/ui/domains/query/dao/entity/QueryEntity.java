/*
 * Plain mapping of the query table with three named queries: entities by label, ids by cluster and
 * session, and the finish time of one query.
 */
package io.arenadata.adcc.ui.domains.query.dao.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

@NamedQueries({
        @NamedQuery(name = "QueryEntity.findByLabel",
                query = "from QueryEntity where label = :label"),
        @NamedQuery(name = "QueryEntity.getIdBySession",
                query = "SELECT e.queryId FROM QueryEntity e " +
                        "WHERE e.cluster = :clusterId AND e.sessionId = :sessionId " +
                        "ORDER BY queryId DESC"),
        @NamedQuery(name = "QueryEntity.getFinishAtByQueryId",
                query = "SELECT e.finishAt FROM QueryEntity e " +
                        "WHERE e.queryId = :queryId")
})
@Entity
@Table(name = "query")
public class QueryEntity extends AbstractQueryEntity {
}
