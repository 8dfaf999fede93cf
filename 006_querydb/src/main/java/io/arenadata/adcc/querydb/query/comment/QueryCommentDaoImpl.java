/*
 * JPA-backed store for query comments; both methods run inside a Spring transaction, so the write
 * or delete reaches the database when that transaction commits.
 */
package io.arenadata.adcc.querydb.query.comment;

import jakarta.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
@Repository
public class QueryCommentDaoImpl implements QueryCommentDao {
    private final EntityManager entityManager;

    @Transactional
    @Override
    public void createOrUpdateQueryComment(QueryCommentEntity queryCommentEntity) {
        // merge inserts when no row has this query id and updates the existing row otherwise; the
        // argument itself is not made managed.
        entityManager.merge(queryCommentEntity);
    }

    @Transactional
    @Override
    public void deleteQueryComment(long queryId) {
        // An absent comment is skipped, so deleting an unknown id or deleting twice does nothing
        // instead of failing.
        QueryCommentEntity queryCommentEntity = entityManager.find(QueryCommentEntity.class, queryId);
        if (queryCommentEntity != null) {
            entityManager.remove(queryCommentEntity);
        }
    }
}
