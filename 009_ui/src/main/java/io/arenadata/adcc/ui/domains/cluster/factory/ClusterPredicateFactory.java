package io.arenadata.adcc.ui.domains.cluster.factory;

import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterIdDto;

import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.Collection;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * The predicates are tied to the given builder and root, so they only apply to the criteria query
 * that this root belongs to.
 */
public interface ClusterPredicateFactory {

    /**
     * Формируем коллекцию предикатов для фильтрации данных
     *
     * @param userDetails данные о текущем пользователе
     * @param builder     конструктор запросов
     * @param root        рут предикатов
     * @param clusterIds  коллекция кластеров
     * @return коллекция сформированных предикатов
     */
    Collection<Predicate> create(UserDetails userDetails, CriteriaBuilder builder, Root<?> root, Collection<ClusterIdDto> clusterIds);
}
