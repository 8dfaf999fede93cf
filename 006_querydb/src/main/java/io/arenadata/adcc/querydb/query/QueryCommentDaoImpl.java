/*
 * Writes query comments through a JPA EntityManager; each method runs in a Spring transaction, so
 * the merge or remove is committed when the method returns.
 */
package io.arenadata.adcc.querydb.query;

import jakarta.persistence.EntityManager;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Реализация {@link QueryCommentDao}.
 */
@Repository
public class QueryCommentDaoImpl implements QueryCommentDao {
    private final EntityManager entityManager;

    @Override
    @Transactional
    public void createOrUpdateQueryComment(QueryCommentEntity entity) {
        entityManager.merge(entity);
    }

    @Override
    @Transactional
    public void deleteQueryComment(long queryId) {
        QueryCommentEntity entity = entityManager.find(QueryCommentEntity.class, queryId);
        // An unknown queryId finds nothing, so deleting it, or deleting the same id twice, does
        // nothing.
        if (entity != null) {
            entityManager.remove(entity);
        }
    }

    public QueryCommentDaoImpl(EntityManager entityManager) {
        this.entityManager = entityManager;
    }
}
