package io.arenadata.adcc.ui.common.factory;

import io.arenadata.adcc.querydb.search.PredicateProvider;

public interface CriteriaPredicateFactory<I, U> {
    PredicateProvider<U> create(I criteria);
}
