package io.arenadata.adcc.querydb.query;

/**
 * DAO для комментариев к запросам.
 */
public interface QueryCommentDao {
    /**
     * Inserts a comment or overwrites the one already stored for that query id.
     */
    void createOrUpdateQueryComment(QueryCommentEntity entity);
    void deleteQueryComment(long queryId);
}
