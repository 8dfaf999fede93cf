/*
 * Serializable record of a last relation statistic point: a date plus the backend server, cluster,
 * database, schema, relation and user values stored with it.
 */
package io.arenadata.adcc.scheduler.service.dto.export;

import java.io.Serializable;
import java.sql.Date;
import java.util.Comparator;
import java.util.function.BinaryOperator;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ExportRelationStatisticDto implements Serializable {
    private static final long serialVersionUID = 7992868766596292339L;

    private Date lastDate;
    private Integer lastBackendServer;
    private Integer lastCluster;
    private String lastDatabase;
    private String lastSchema;
    private String lastRelation;
    private String lastUsername;

    /**
     * Keeps one whole object, the one with the later lastDate, rather than mixing fields; on equal
     * dates maxBy returns this, and a null lastDate on either side makes the comparator throw
     * NullPointerException.
     */
    public ExportRelationStatisticDto merge(ExportRelationStatisticDto another) {
        return BinaryOperator.maxBy(Comparator.comparing(ExportRelationStatisticDto::getLastDate)).apply(this, another);
    }
}
