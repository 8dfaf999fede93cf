/*
 * Maps one query entity to a transaction command row by first building the generic query view and
 * then wrapping it with the command counter. MapperHelper is the only injected collaborator; Utils
 * is called statically for the query text and run time.
 */
package io.arenadata.adcc.ui.domains.transaction.mapper;

import io.arenadata.adcc.ui.common.mapper.MapperHelper;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntity;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryUIDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionCommandOverviewUIDto;

import org.springframework.stereotype.Component;

@Component
public class TransactionMapperImpl implements TransactionMapper {

    /**
     * Resolves the entity's cluster into the name form the view expects.
     */
    private final MapperHelper mapperHelper;

    public TransactionMapperImpl(final MapperHelper mapperHelper) {
        this.mapperHelper = mapperHelper;
    }

    @Override
    public TransactionCommandOverviewUIDto toTransactionCommandsUIDto(QueryEntity queryEntity) {
        // A null entity maps to null instead of throwing, so callers mapping a list get null
        // entries rather than an exception.
        if ( queryEntity == null ) {
            return null;
        }

        // Arguments are positional, so their order must match the QueryUIDto constructor. The
        // planner enum is flattened to its value and sqlId to a string, each left null when
        // absent. The last argument is always null in this mapping.
        QueryUIDto queryUIDto = new QueryUIDto(
                queryEntity.getQueryId(),
                queryEntity.getLabel(),
                Utils.getQueryText( queryEntity ),
                queryEntity.getUsername(),
                mapperHelper.mapClusterName( queryEntity.getCluster() ),
                queryEntity.getSessionId(),
                queryEntity.getDatabase(),
                queryEntity.getSubmitted(),
                queryEntity.getPid(),
                queryEntity.getStatus(),
                queryEntity.getPlanner() != null ? queryEntity.getPlanner().getValue() : null,
                queryEntity.getResourceGroup(),
                queryEntity.getRunAt(),
                queryEntity.getFinishAt(),
                Utils.getRunTime( queryEntity ),
                queryEntity.getSqlId() != null ? String.valueOf( queryEntity.getSqlId() ) : null,
                queryEntity.getTags(),
                null );

        // The command counter (ccnt) rides alongside the query view rather than inside it.
        return new TransactionCommandOverviewUIDto( queryUIDto, queryEntity.getCcnt() );
    }
}
