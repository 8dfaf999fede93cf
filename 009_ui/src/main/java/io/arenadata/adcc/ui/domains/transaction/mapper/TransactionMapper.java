/*
 * Declares the mapping from a query entity to a transaction command row; MapStruct generates the
 * implementation as a Spring bean.
 */
package io.arenadata.adcc.ui.domains.transaction.mapper;

import io.arenadata.adcc.ui.common.mapper.MapperHelper;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntity;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionCommandOverviewUIDto;

import org.mapstruct.InjectionStrategy;
import org.mapstruct.Mapper;

/**
 * Spring component model plus constructor injection means the generated class receives the helpers
 * it needs as constructor arguments instead of field injection.
 */
@Mapper(
        componentModel = "spring",
        uses = {MapperHelper.class, Utils.class},
        injectionStrategy = InjectionStrategy.CONSTRUCTOR
)
public interface TransactionMapper {
    /**
     * One command (query) of a transaction, with its command counter.
     */
    TransactionCommandOverviewUIDto toTransactionCommandsUIDto(QueryEntity queryEntity);
}
