/*
 * JPA mapping of the query_comment table; query_id is the primary key, so each query holds at most
 * one comment and saving again replaces it.
 */
package io.arenadata.adcc.querydb.query.comment;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "query_comment")
public class QueryCommentEntity {
    @Id
    @Column(name = "query_id")
    private Long queryId;
    @Column(name = "comment")
    private String comment;
}
