/*
 * Holds the column mapping shared by query group entities. Through @MappedSuperclass, each
 * subclass maps these fields onto its own table. Lombok @Data generates the accessors, but the
 * hand-written text getter replaces the generated one.
 */
package io.arenadata.adcc.ui.domains.querygroup.dao.entity;

import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterEntity;

import jakarta.persistence.Column;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.MappedSuperclass;

import java.sql.Timestamp;

import lombok.Data;

@Data
@MappedSuperclass
public class AbstractQueryGroupEntity {
    @Id
    private int groupId;

    @Column(name = "sql_id")
    private Long sqlId;

    /**
     * The cluster is loaded on first access rather than together with the group row. The join
     * column cluster refers to the cluster's id.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "cluster", referencedColumnName = "id")
    private ClusterEntity cluster;

    private String database;

    @Column(name = "last_submitted")
    private Timestamp lastSubmitted;

    @Column(name = "querytext")
    private String queryText;

    @Column(name = "querytext_\u0441")
    private byte[] compressedQueryText;

    private String type;

    // Prefers the compressed text when it is present
    public String getQueryText() {
        // An empty array counts as absent, so the plain column is returned. If both are missing,
        // the result is null.
        if (compressedQueryText != null && compressedQueryText.length != 0) {
            return Utils.getDecompressedText(compressedQueryText);
        } else {
            return queryText;
        }
    }
}
