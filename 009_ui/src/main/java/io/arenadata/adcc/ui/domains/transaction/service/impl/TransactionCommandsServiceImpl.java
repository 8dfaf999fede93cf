/*
 * Lists the commands of transactions for the UI. The logged-in user and the criteria are wrapped
 * together and turned into a predicate over query entities. That predicate goes to the DAO with
 * the criteria, and each returned row is mapped to an overview DTO.
 */
package io.arenadata.adcc.ui.domains.transaction.service.impl;

import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntity;
import io.arenadata.adcc.ui.domains.transaction.dao.TransactionCommandsDao;
import io.arenadata.adcc.ui.domains.transaction.mapper.TransactionMapper;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionCommandOverviewUIDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionCommandsCriteriaDto;
import io.arenadata.adcc.ui.domains.transaction.service.TransactionCommandsService;
import io.arenadata.adcc.ui.domains.user.factory.dto.LoggedUserWrapper;

import java.util.Collection;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
@Slf4j
public class TransactionCommandsServiceImpl implements TransactionCommandsService {

    private final TransactionCommandsDao transactionCommandsDao;
    /**
     * Takes the user together with the criteria, so the predicate it yields can depend on both.
     */
    private final CriteriaPredicateFactory<LoggedUserWrapper<TransactionCommandsCriteriaDto>, QueryEntity> criteriaFactory;
    private final TransactionMapper transactionMapper;

    @Override
    public Collection<TransactionCommandOverviewUIDto> getTransactionCommands(UserDetails loggedUser,
                                                                              TransactionCommandsCriteriaDto criteriaDto) {
        PredicateProvider<QueryEntity> predicateProvider = criteriaFactory.create(new LoggedUserWrapper<>(loggedUser, criteriaDto));
        // The criteria reach the DAO alongside the predicate. The result is collected into an
        // unmodifiable list, so callers cannot add or remove items.
        return transactionCommandsDao.getTransactionCommands(criteriaDto, predicateProvider).stream()
                .map(transactionMapper::toTransactionCommandsUIDto)
                .collect(Collectors.toUnmodifiableList());
    }
}
