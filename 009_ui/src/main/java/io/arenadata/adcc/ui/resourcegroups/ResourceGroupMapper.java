/*
 * A MapStruct mapper declared as a Spring bean with constructor injection and with Utils available
 * for qualified mappings. It turns a query entity into a UI command row and converts two kinds of
 * UI criteria into their DAO counterparts. Most conversions come from matching property names; the
 * mappings and the default method below supply the exceptions.
 */
package io.arenadata.adcc.ui.resourcegroups;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigCriteriaDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigSortColumnName;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandsCriteriaDaoDto;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntity;
import io.arenadata.adcc.ui.resourcegroups.commands.ResourceGroupCommandUIDto;
import io.arenadata.adcc.ui.resourcegroups.commands.ResourceGroupQueueingCommandsCriteriaDto;
import io.arenadata.adcc.ui.resourcegroups.dto.ResourceGroupConfigCriteriaDto;

import org.mapstruct.InjectionStrategy;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

@Mapper(
        componentModel = "spring",
        uses = {Utils.class},
        injectionStrategy = InjectionStrategy.CONSTRUCTOR
)
public interface ResourceGroupMapper {


    @Mappings({
            // The whole entity is the source, so the Utils method qualified as "queryText" can
            // build the text from any of its fields. The entity's queryId becomes the target's id.
            @Mapping(source = "qe", target = "queryText", qualifiedByName = "queryText"),
            @Mapping(source = "queryId", target = "id")
    })
    ResourceGroupCommandUIDto toResourceGroupCommandsUIDto(QueryEntity qe);

    ResourceGroupQueueingCommandsCriteriaDaoDto toCriteriaDaoDto(ResourceGroupQueueingCommandsCriteriaDto criteriaDto);

    ResourceGroupConfigCriteriaDaoDto toConfigCriteriaDaoDto(ResourceGroupConfigCriteriaDto configCriteriaDto);

    // MapStruct uses this method for String-to-sort-column conversion in toConfigCriteriaDaoDto. A
    // null value stays null, so criteria without a sort column are allowed. Any other string goes
    // through fromValue.
    default ResourceGroupConfigSortColumnName mapSortColumn(String value) {
        if (value == null) {
            return null;
        } else {
            return ResourceGroupConfigSortColumnName.fromValue(value);
        }
    }
}
