/*
 * Converts a QueryEntity into the UI row for a resource group command. The status string becomes a
 * QueryStatus, and the planner and sqlId are reduced to display values.
 */
package io.arenadata.adcc.ui.domains.resourcegroup.transformer;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.ui.common.transformer.Transformer;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntity;
import io.arenadata.adcc.ui.resourcegroups.commands.ResourceGroupCommandUIDto;

import org.springframework.stereotype.Component;

@Component
public class ResourceGroupCommandsTransformer implements Transformer<QueryEntity, ResourceGroupCommandUIDto> {

    @Override
    public ResourceGroupCommandUIDto transform(QueryEntity input) {
        // QueryStatus.valueOf throws IllegalArgumentException for a status string with no matching
        // constant, and a null queryId fails on longValue. A missing planner yields null.
        // String.valueOf turns a null sqlId object into the text null.
        return new ResourceGroupCommandUIDto(
            input.getQueryId().longValue(),
            input.getLabel(),
            input.getQueryText(),
            QueryStatus.valueOf(input.getStatus()),
            input.getPlanner() != null ? input.getPlanner().getValue() : null,
            input.getSubmitted(),
            String.valueOf(input.getSqlId())
        );
    }
}
