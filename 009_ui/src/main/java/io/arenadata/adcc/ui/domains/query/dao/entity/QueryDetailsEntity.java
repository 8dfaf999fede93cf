/*
 * Reads one query row with its nodes and its errors, and a comment taken from query_comment by
 * joining on the primary key, as a detailed view of a single query.
 */
package io.arenadata.adcc.ui.domains.query.dao.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.OneToMany;
import jakarta.persistence.PrimaryKeyJoinColumn;
import jakarta.persistence.SecondaryTable;
import jakarta.persistence.Table;

import java.util.Collection;

@Entity
@Table(name = "query")
@SecondaryTable(name = "query_comment", pkJoinColumns = @PrimaryKeyJoinColumn(name = "query_id"))
public class QueryDetailsEntity extends AbstractQueryEntity {
    private Boolean analyzed;
    /**
     * Both collections are inverse sides named by each child's queryId field, so saving this
     * entity never writes their rows; as one-to-many they load lazily by default.
     */
    @OneToMany(mappedBy = "queryId")
    private Collection<NodeDetailsEntity> nodes;
    @OneToMany(mappedBy = "queryId")
    private Collection<QueryErrorEntity> errors;
    /**
     * Read-only: a changed comment is never written back to query_comment.
     */
    @Column(table = "query_comment", name = "comment", insertable = false, updatable = false)
    private String comment;

    public Boolean getAnalyzed() {
        return analyzed;
    }

    public Collection<NodeDetailsEntity> getNodes() {
        return nodes;
    }

    public Collection<QueryErrorEntity> getErrors() {
        return errors;
    }

    public String getComment() {
        return comment;
    }
}
