/*
 * Export row of relation statistics: the parent type keeps the key fields, and this class adds a
 * daily access count and a last access time.
 */
package io.arenadata.adcc.scheduler.dao.entity.export;

import java.sql.Date;
import java.sql.Timestamp;

import lombok.Getter;

@Getter
public class ExportRelationStatisticEntity extends ExportRelationStatisticKey {
    private final Integer totalCountPerDay;
    private final Timestamp lastAccessAt;

    /**
     * Forwards the six key parts in order to the parent constructor.
     */
    public ExportRelationStatisticEntity(Date date,
                                         Integer cluster,
                                         String database,
                                         String schema,
                                         String relation,
                                         String username,
                                         Integer totalCountPerDay,
                                         Timestamp lastAccessAt) {
        super(date, cluster, database, schema, relation, username);
        this.totalCountPerDay = totalCountPerDay;
        this.lastAccessAt = lastAccessAt;
    }

    /**
     * Copies the six values out of an existing key through its getters, so the result does not
     * keep the key object; a null key throws NullPointerException.
     */
    public ExportRelationStatisticEntity(ExportRelationStatisticKey key,
                                         Integer totalCountPerDay,
                                         Timestamp lastAccessAt) {
        super(
            key.getDate(),
            key.getCluster(),
            key.getDatabase(),
            key.getSchema(),
            key.getRelation(),
            key.getUsername()
        );
        this.totalCountPerDay = totalCountPerDay;
            this.lastAccessAt = lastAccessAt;
        }
}
