/*
 * Contract for upserting the comment attached to a query and deleting it by query id.
 */
package io.arenadata.adcc.querydb.query.comment;

public interface QueryCommentDao {
    void createOrUpdateQueryComment(QueryCommentEntity queryCommentEntity);
    void deleteQueryComment(long queryId);
}
