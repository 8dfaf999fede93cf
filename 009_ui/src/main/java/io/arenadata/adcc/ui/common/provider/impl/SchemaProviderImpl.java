/*
 * Builds a fixed set of column-layout trees, one per supported screen, and returns them by
 * SchemaName. Each tree has a root labelled ALL that holds the screen's own columns. Query and
 * transaction screens also get a Performance subtree of metric groups. Base columns take their
 * position from the enum ordinal, while columns appended after them or listed inside a metric
 * group take it from a running counter. All builders run from the constructor, so every tree
 * exists before get is first called.
 */
package io.arenadata.adcc.ui.common.provider.impl;

import io.arenadata.adcc.common.enums.SchemaName;
import io.arenadata.adcc.common.enums.columns.ColumnType;
import io.arenadata.adcc.common.enums.columns.CustomColumn;
import io.arenadata.adcc.common.enums.columns.query.QueryCommonColumn;
import io.arenadata.adcc.common.enums.columns.query.QueryHistoryColumn;
import io.arenadata.adcc.common.enums.columns.rg.ResourceGroupCommandsColumn;
import io.arenadata.adcc.common.enums.columns.session.SessionMonitorColumn;
import io.arenadata.adcc.common.enums.columns.systemmetric.SystemMetricColumn;
import io.arenadata.adcc.common.enums.columns.transaction.TransactionCommandsColumn;
import io.arenadata.adcc.common.enums.columns.transaction.TransactionCommonColumn;
import io.arenadata.adcc.common.enums.columns.transaction.TransactionHistoryColumn;
import io.arenadata.adcc.common.enums.columns.user.SessionSessionManagementColumn;
import io.arenadata.adcc.ui.common.provider.SchemaProvider;
import io.arenadata.adcc.ui.common.rest.dto.schema.SchemaColumnDto;
import io.arenadata.adcc.ui.common.rest.dto.schema.SchemaColumnGroupUIDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class SchemaProviderImpl implements SchemaProvider {

    /**
     * Label shared by the root node of every schema built here.
     */
    private final static String ALL_GROUP_NAME = "ALL";
    /**
     * Label of the wrapper node that holds only the metric subgroups and no columns of its own.
     */
    private final static String PERFORMANCE_GROUP_NAME = "Performance";

    /**
     * Filled only in the constructor and never changed later by this class; an EnumMap keeps the
     * entries in SchemaName declaration order.
     */
    private final Map<SchemaName, SchemaColumnGroupUIDto> schemas = new EnumMap<>(SchemaName.class);

    /**
     * Every builder creates its own lists, including a fresh Performance subtree, so no two
     * schemas share a column collection.
     */
    public SchemaProviderImpl() {
        schemas.put(SchemaName.QUERY_MONITOR, createQueryMonitoringSchema());
        schemas.put(SchemaName.QUERY_HISTORY, createQueryHistorySchema());
        schemas.put(SchemaName.TRANSACTION_MONITOR, createTransactionMonitoringSchema());
        schemas.put(SchemaName.TRANSACTION_HISTORY, createTransactionHistorySchema());
        schemas.put(SchemaName.TRANSACTION_COMMANDS, createTransactionCommandsSchema());
        schemas.put(SchemaName.RESOURCE_GROUP_COMMANDS, createRGCommandsSchema());
        schemas.put(SchemaName.SESSION_MONITOR, createSessionMonitoringSchema());
        schemas.put(SchemaName.USER_SESSIONS_MANAGEMENT, createUserSessionManagementSchema());
    }

    @Override
    public SchemaColumnGroupUIDto get(SchemaName schemaName) {
        // Returns the same instance on every call for a given name; a name that the constructor
        // did not register yields null.
        return schemas.get(schemaName);
    }

    private SchemaColumnGroupUIDto createQueryMonitoringSchema() {

        // The run-time column does not come from QueryCommonColumn, so it is defined here; this
        // copy passes false as its third argument, where the history copy passes true.
        CustomColumn queryMonitorRunTimeColumn = new CustomColumn("runTime", "Run time", false, true,
            ColumnType.DURATION);

        // The common columns sit at positions 0 to N-1 from their ordinals, and the list is newly
        // built, so appending to it does not touch other schemas.
        Collection<SchemaColumnDto> commonCommandColumns = getCommonCommandColumns();
        // Position is size plus one: with 5 common columns at 0 to 4, run time gets position 6.
        commonCommandColumns.add(new SchemaColumnDto(queryMonitorRunTimeColumn, commonCommandColumns.size() + 1));

        // true selects the command variants of the RAM and virtual-memory sets and adds the spill
        // group.
        SchemaColumnGroupUIDto performanceColumns = getPerformanceColumns(true);

        return SchemaColumnGroupUIDto.builder()
            .label(ALL_GROUP_NAME)
            .columns(commonCommandColumns)
            .groups(List.of(performanceColumns))
            .build();
    }

    private SchemaColumnGroupUIDto createQueryHistorySchema() {

        CustomColumn queryMonitorRunTimeColumn = new CustomColumn("runTime", "Run time", true, true,
            ColumnType.DURATION);

        Collection<SchemaColumnDto> overviewColumns = getCommonCommandColumns();
        // Here the position is size itself: with 5 common columns, run time gets position 5.
        overviewColumns.add(new SchemaColumnDto(queryMonitorRunTimeColumn, overviewColumns.size()));
        // The counter starts after run time, so with 6 columns so far the history columns take 6,
        // 7 and on in enum order; an AtomicInteger serves as a mutable holder the lambda may
        // capture.
        AtomicInteger sizeCommonCommandsCollection = new AtomicInteger(overviewColumns.size());
        Collection<SchemaColumnDto> historyOverViewColumns = Arrays
            .stream(QueryHistoryColumn.values())
            .map(column -> new SchemaColumnDto(column, sizeCommonCommandsCollection.getAndIncrement()))
            .collect(Collectors.toList());
        // The history columns are appended after run time, so list order matches their positions.
        overviewColumns.addAll(historyOverViewColumns);

        SchemaColumnGroupUIDto performanceColumns = getPerformanceColumns(true);

        return SchemaColumnGroupUIDto.builder()
            .label(ALL_GROUP_NAME)
            .columns(overviewColumns)
            .groups(List.of(performanceColumns))
            .build();
    }

    /**
     * Transaction screens pass false, which picks the transaction memory sets and leaves out the
     * spill group.
     */
    private SchemaColumnGroupUIDto createTransactionMonitoringSchema() {
        return SchemaColumnGroupUIDto.builder()
            .label(ALL_GROUP_NAME)
            .columns(getTransactionCommonColumns())
            .groups(List.of(getPerformanceColumns(false)))
            .build();
    }

    private SchemaColumnGroupUIDto createTransactionHistorySchema() {
        Collection<SchemaColumnDto> overviewColumns = getTransactionCommonColumns();

        // The common transaction columns fill ordinals 0 to M-1, so the history columns continue
        // at M.
        AtomicInteger sizeCommonTransactionsCollection = new AtomicInteger(overviewColumns.size());
        Collection<SchemaColumnDto> historyOverViewColumns = Arrays
            .stream(TransactionHistoryColumn.values())
            .map(column -> new SchemaColumnDto(column, sizeCommonTransactionsCollection.getAndIncrement()))
            .collect(Collectors.toList());
        overviewColumns.addAll(historyOverViewColumns);

        return SchemaColumnGroupUIDto.builder()
            .label(ALL_GROUP_NAME)
            .columns(overviewColumns)
            .groups(List.of(getPerformanceColumns(false)))
            .build();
    }

    /**
     * Flat schema with no subgroups; each position equals the enum ordinal, so reordering the enum
     * constants reorders the columns on screen.
     */
    private SchemaColumnGroupUIDto createTransactionCommandsSchema() {
        return SchemaColumnGroupUIDto.builder()
            .label(ALL_GROUP_NAME)
            .columns(
                Arrays.stream(TransactionCommandsColumn.values())
                    .map(column -> new SchemaColumnDto(column, column.ordinal()))
                    .collect(Collectors.toList()))
            .groups(Collections.emptyList())
            .build();
    }

    /**
     * Same flat layout as the transaction commands schema, built from the resource-group enum.
     */
    private SchemaColumnGroupUIDto createRGCommandsSchema() {
        return SchemaColumnGroupUIDto.builder()
            .label(ALL_GROUP_NAME)
            .columns(Arrays
                .stream(ResourceGroupCommandsColumn.values())
                .map(column -> new SchemaColumnDto(column, column.ordinal()))
                .collect(Collectors.toList()))
            .groups(Collections.emptyList())
            .build();
    }

    /**
     * No Performance subtree is attached here, unlike the query and transaction monitors.
     */
    private SchemaColumnGroupUIDto createSessionMonitoringSchema() {
        Collection<SchemaColumnDto> commonCommandColumns = Arrays
            .stream(SessionMonitorColumn.values())
            .map(column -> new SchemaColumnDto(column, column.ordinal()))
            .collect(Collectors.toList());

        return SchemaColumnGroupUIDto.builder()
            .label(ALL_GROUP_NAME)
            .columns(commonCommandColumns)
            .groups(Collections.emptyList())
            .build();
    }

    /**
     * Flat layout with ordinal positions and no subgroups, like the session monitor.
     */
    private SchemaColumnGroupUIDto createUserSessionManagementSchema() {
        List<SchemaColumnDto> schemaColumns = Arrays.stream(SessionSessionManagementColumn
            .values())
            .map(column -> new SchemaColumnDto(column, column.ordinal()))
            .collect(Collectors.toList());

        return SchemaColumnGroupUIDto.builder()
            .label(ALL_GROUP_NAME)
            .columns(schemaColumns)
            .groups(Collections.emptyList())
            .build();
    }

    /**
     * Builds a new list on each call; the query builders append run-time and history columns to
     * it, so caching one shared list would leak those columns across schemas.
     */
    private Collection<SchemaColumnDto> getCommonCommandColumns() {
        return Arrays
            .stream(QueryCommonColumn.values())
            .map(column -> new SchemaColumnDto(column, column.ordinal()))
            .collect(Collectors.toList());
    }

    /**
     * New list per call, because the transaction history builder appends to it.
     */
    private Collection<SchemaColumnDto> getTransactionCommonColumns() {
        return Arrays
            .stream(TransactionCommonColumn.values())
            .map(column -> new SchemaColumnDto(column, column.ordinal()))
            .collect(Collectors.toList());
    }

    /**
     * Fixed group order: CPU, RAM, Virtual Memory, Read, Write, then Spill files only when
     * isCommands is true. The wrapper's own column list is empty.
     */
    private SchemaColumnGroupUIDto getPerformanceColumns(boolean isCommands) {

        Collection<SchemaColumnGroupUIDto> columnGroups = new ArrayList<>();
        columnGroups.add(getCpuColumnsGroup());
        columnGroups.add(getMemoryColumnsGroup(isCommands));
        columnGroups.add(getVMemoryColumnsGroup(isCommands));
        columnGroups.add(getReadColumnsGroup());
        columnGroups.add(getWriteColumnsGroup());
        if (isCommands) {
            columnGroups.add(getSpillColumnsGroup());
        }

        return SchemaColumnGroupUIDto.builder()
            .label(PERFORMANCE_GROUP_NAME)
            .columns(Collections.emptyList())
            .groups(columnGroups)
            .build();
    }

    private SchemaColumnGroupUIDto getCpuColumnsGroup() {
        // Positions restart at 0 inside each metric group and follow the order of the list that
        // SystemMetricColumn returns.
        AtomicInteger positionCpuCounter = new AtomicInteger();

        Collection<SchemaColumnDto> cpuColumnsDto = SystemMetricColumn.getCpuColumns()
            .stream()
            .map(column -> new SchemaColumnDto(column, positionCpuCounter.getAndIncrement()))
            .collect(Collectors.toList());

        return SchemaColumnGroupUIDto.builder()
            .label("CPU")
            .columns(cpuColumnsDto)
            .groups(Collections.emptyList())
            .build();
    }

    private SchemaColumnGroupUIDto getMemoryColumnsGroup(boolean isCommands) {
        AtomicInteger positionMemoryCounter = new AtomicInteger();

        Collection<SystemMetricColumn> memoryColumns;
        // Query screens take the command memory columns and transaction screens take the
        // transaction ones; the group label is RAM either way.
        if (isCommands) {
            memoryColumns = SystemMetricColumn.getMemoryColumnsForCommands();
        } else {
            memoryColumns = SystemMetricColumn.getMemoryColumnsForTransactions();
        }

        Collection<SchemaColumnDto> memoryColumnsDto = memoryColumns
            .stream()
            .map(column -> new SchemaColumnDto(column, positionMemoryCounter.getAndIncrement()))
            .collect(Collectors.toList());

        return SchemaColumnGroupUIDto.builder()
            .label("RAM")
            .columns(memoryColumnsDto)
            .groups(Collections.emptyList())
            .build();
    }

    private SchemaColumnGroupUIDto getVMemoryColumnsGroup(boolean isCommands) {
        AtomicInteger positionVMemoryCounter = new AtomicInteger();

        Collection<SystemMetricColumn> vMemoryColumns;
        // Same switch as the RAM group, applied to the virtual-memory column sets.
        if (isCommands) {
            vMemoryColumns = SystemMetricColumn.getVMemoryColumnsForCommands();
        } else {
            vMemoryColumns = SystemMetricColumn.getVMemoryColumnsForTransactions();
        }

        Collection<SchemaColumnDto> vMemoryColumnsDto = vMemoryColumns
            .stream()
            .map(column -> new SchemaColumnDto(column, positionVMemoryCounter.getAndIncrement()))
            .collect(Collectors.toList());

        return SchemaColumnGroupUIDto.builder()
            .label("Virtual Memory")
            .columns(vMemoryColumnsDto)
            .groups(Collections.emptyList())
            .build();
    }

    private SchemaColumnGroupUIDto getReadColumnsGroup() {
        AtomicInteger positionReadCounter = new AtomicInteger();

        // Positions run 0, 1, 2 in the order that getReadColumns yields them.
        Collection<SchemaColumnDto> readColumnsDto = SystemMetricColumn.getReadColumns()
            .stream()
            .map(column -> new SchemaColumnDto(column, positionReadCounter.getAndIncrement()))
            .collect(Collectors.toList());

        return SchemaColumnGroupUIDto.builder()
            .label("Read")
            .columns(readColumnsDto)
            .groups(Collections.emptyList())
            .build();
    }

    private SchemaColumnGroupUIDto getWriteColumnsGroup() {
        AtomicInteger positionWriteCounter = new AtomicInteger();

        // Positions are counted from 0 again, independent of the Read group.
        Collection<SchemaColumnDto> writeColumnsDto = SystemMetricColumn.getWriteColumns()
            .stream()
            .map(column -> new SchemaColumnDto(column, positionWriteCounter.getAndIncrement()))
            .collect(Collectors.toList());

        return SchemaColumnGroupUIDto.builder()
            .label("Write")
            .columns(writeColumnsDto)
            .groups(Collections.emptyList())
            .build();
    }

    /**
     * Only reached from getPerformanceColumns when isCommands is true, so only the query monitor
     * and query history schemas contain this group.
     */
    private SchemaColumnGroupUIDto getSpillColumnsGroup() {
        AtomicInteger positionSpillCounter = new AtomicInteger();

        Collection<SchemaColumnDto> spillColumnsDto = SystemMetricColumn.getSpillColumns()
            .stream()
            .map(column -> new SchemaColumnDto(column, positionSpillCounter.getAndIncrement()))
            .collect(Collectors.toList());

        return SchemaColumnGroupUIDto.builder()
            .label("Spill files")
            .columns(spillColumnsDto)
            .groups(Collections.emptyList())
            .build();
    }
}
