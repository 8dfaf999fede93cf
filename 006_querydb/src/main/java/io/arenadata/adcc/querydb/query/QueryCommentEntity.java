/*
 * JPA entity mapped to table query_comment, holding one text comment per query, keyed by the
 * query's id rather than by a generated key.
 */
package io.arenadata.adcc.querydb.query;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

/**
 * Комментарий к запросу.
 */
@Entity
@Table(name = "query_comment")
public class QueryCommentEntity {
    /**
     * No generation strategy is declared, so the caller must set queryId before merging.
     */
    @Id
    @Column(name = "query_id")
    private Long queryId;

    @Column(name = "comment")
    private String comment;

    public Long getQueryId() {
        return queryId;
    }

    public String getComment() {
        return comment;
    }

    public void setQueryId(Long queryId) {
        this.queryId = queryId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
