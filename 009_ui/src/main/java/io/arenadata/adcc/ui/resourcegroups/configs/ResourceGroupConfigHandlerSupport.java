/*
 * Provides the shared steps for applying a resource group update one attribute at a time. Each
 * handler, keyed by its attribute, supplies the stored and requested values; a changed value is
 * written to the database and recorded in the config audit table. Every applied change is added to
 * a collection the caller supplies, and revertUpdatedAttributes can later replay that collection
 * backwards to restore the old values after a failure. Callers look up the group with
 * getResourceGroupById and pass one UpdateRgConfigAttrDto naming the user and the group to every
 * step.
 */
package io.arenadata.adcc.ui.resourcegroups.configs;

import com.google.common.collect.Lists;

import io.arenadata.adcc.adb.resourcegroups.AdbResourceGroupDao;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigAttribute;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.querydb.resourcegroups.audit.ResourceGroupConfigAuditDao;
import io.arenadata.adcc.querydb.resourcegroups.audit.ResourceGroupConfigAuditDaoDto;
import io.arenadata.adcc.ui.resourcegroups.dto.UpdateRequestResourceGroupDto;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class ResourceGroupConfigHandlerSupport {
    private static final Logger log =
        LoggerFactory.getLogger(io.arenadata.adcc.ui.resourcegroups.configs.ResourceGroupConfigHandlerSupport.class);
    private final AdbResourceGroupDao adbDao;
    private final ResourceGroupConfigAuditDao resourceGroupConfigAuditDao;
    /**
     * Holds at most one handler per attribute, because the map is keyed by attribute.
     */
    private final Map<ResourceGroupConfigAttribute, ResourceGroupConfigAttributeHandler> handlers;

    protected Collection<ResourceGroupConfigAttributeHandler> getSupportedHandlers() {
        return handlers.values();
    }

    protected void updateRgConfigAttributeValues(
        final ResourceGroupConfigAttributeHandler handler,
        final UpdateRgConfigAttrDto updateRgConfigAttrDto,
        final ResourceGroupConfigDaoDto currentRgConfigDto,
        final UpdateRequestResourceGroupDto updateRequestResourceGroupDto,
        final Collection<CompletedRgConfigAttrValue> completedRgConfigAttrValues) {
        // Reads both values through the handler, so this class needs no knowledge of the
        // attribute's type.
        updateRgConfigIfNeeded(
            updateRgConfigAttrDto,
            handler.getAttribute(),
            handler.getCurrentValue(currentRgConfigDto),
            handler.getValueForUpdate(updateRequestResourceGroupDto),
            completedRgConfigAttrValues);
    }

    /**
     * Method will be executed in case of any exception during attribute values update
     * Tries to revert changes in previous updated attributes
     *
     * @param completedRgAttrValues list of previously updated attributes
     */
    protected void revertUpdatedAttributes(final Collection<CompletedRgConfigAttrValue> completedRgAttrValues) {
        // The collection is copied into a list so it can be reversed, which undoes the most recent
        // change first. Example: if A and then B were updated, B is written back before A. Old and
        // new are swapped, so each undo also writes its own audit row.
        Lists.reverse(new ArrayList<>(completedRgAttrValues))
            .forEach(resGroupAttrValue -> {
                log.info("Start rollback resource group config attr value: {}", resGroupAttrValue);
                updateRgConfigAttributeValue(
                    resGroupAttrValue.getUpdateRgConfigAttrDto(),
                    resGroupAttrValue.getRgConfigAttr(),
                    resGroupAttrValue.getNewValue(),
                    resGroupAttrValue.getOldValue()
                );
            });
    }

    protected ResourceGroupConfigDaoDto getResourceGroupById(final int clusterId, final int groupId) {
        // An absent group fails with IllegalArgumentException naming both ids.
        return adbDao.getResourceGroupById(clusterId, groupId)
            .orElseThrow(() -> new IllegalArgumentException(
                String.format("Resource group config with groupId - %s and clusterId - %s doesn't exist", groupId, clusterId)
            ));
    }

    private void updateRgConfigIfNeeded(final UpdateRgConfigAttrDto updateRgConfigAttrDto, final ResourceGroupConfigAttribute rgConfigAttr,
                                        final Object oldValue, final Object newValue,
                                        final Collection<CompletedRgConfigAttrValue> completedRgAttrValues) {
        // Equal values, including both null, are skipped, so nothing is written, audited or added
        // to the rollback list.
        if (Objects.equals(oldValue, newValue)) return;
        updateRgConfigAttributeValue(updateRgConfigAttrDto, rgConfigAttr, oldValue, newValue);

        log.info("Updated resource group config attribute {} for clusterId {}, groupId {}, from {} to {}",
            rgConfigAttr,
            updateRgConfigAttrDto.getClusterId(),
            updateRgConfigAttrDto.getGroupId(),
            oldValue,
            newValue
        );
        // Added only after the write and its audit row succeed, so a write that threw is not part
        // of a later revert.
        completedRgAttrValues.add(
            new CompletedRgConfigAttrValue(
                updateRgConfigAttrDto,
                rgConfigAttr,
                oldValue,
                newValue
            ));
    }

    private void updateRgConfigAttributeValue(final UpdateRgConfigAttrDto updateRgConfigAttrDto, final ResourceGroupConfigAttribute rgConfigAttr,
                                              final Object oldValue, final Object newValue) {
        // A null new value skips the database write but still produces an audit row with an empty
        // new value.
        if (newValue != null) {
            var invalidCpuSetState = rgConfigAttr.equals(ResourceGroupConfigAttribute.CPUSET) && "-1".equals(newValue.toString());
            var invalidCpuRateLimitState = rgConfigAttr.equals(ResourceGroupConfigAttribute.CPU_RATE_LIMIT) && Integer.valueOf(-1).equals(newValue);

            // A value of -1 for CPUSET or CPU_RATE_LIMIT is not sent to the database, but the
            // audit row below is still written. The CPU set is compared by its string form, the
            // rate limit only as an Integer.
            if (!invalidCpuSetState && !invalidCpuRateLimitState) {
                adbDao.updateResourceGroupConfig(
                    updateRgConfigAttrDto.getClusterId(),
                    updateRgConfigAttrDto.getGroupName(),
                    rgConfigAttr,
                    newValue);
            }
        }

        // Null old or new values are stored as empty strings, and the timestamp comes from the
        // shared system clock.
        resourceGroupConfigAuditDao.create(
            new ResourceGroupConfigAuditDaoDto(
                updateRgConfigAttrDto.getClusterId(),
                updateRgConfigAttrDto.getGroupId(),
                Timestamp.from(Instant.now(CommonConfiguration.SYSTEM_CLOCK)),
                updateRgConfigAttrDto.getGroupName(),
                rgConfigAttr.name(),
                oldValue != null ? oldValue.toString() : "",
                newValue != null ? newValue.toString() : "",
                updateRgConfigAttrDto.getUsername()));
    }

    /**
     * Identifies the acting user and the target group for every write and audit row of one update.
     */
    @AllArgsConstructor
    @Getter
    public static class UpdateRgConfigAttrDto {
        private final String username;
        private final int clusterId;
        private final int groupId;
        private final String groupName;
    }

    /**
     * One applied change, holding the old and new value needed to undo it.
     */
    @AllArgsConstructor
    @Getter
    public static class CompletedRgConfigAttrValue {
        private final UpdateRgConfigAttrDto updateRgConfigAttrDto;
        private final ResourceGroupConfigAttribute rgConfigAttr;
        private final Object oldValue;
        private final Object newValue;
    }
}
