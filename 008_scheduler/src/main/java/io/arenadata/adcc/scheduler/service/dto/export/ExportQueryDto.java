/*
 * Legacy serialized query position. Deserializing it yields the querydb ExportQueryDto built from
 * the same two fields, so stored ExportDto data that refers to this class still loads.
 */
package io.arenadata.adcc.scheduler.service.dto.export;

import java.io.Serializable;
import java.sql.Timestamp;

public class ExportQueryDto implements Serializable {
    /**
     * Must stay unchanged, or existing serialized streams will not match this class.
     */
    private static final long serialVersionUID = 5597631503093882338L;

    private Timestamp lastFinishAt;

    private long lastQueryId;

    // Replaces the deserialized legacy instance with the querydb DTO
    private Object readResolve() {
        return new io.arenadata.adcc.querydb.query.export.ExportQueryDto(lastFinishAt, lastQueryId);
    }
}
