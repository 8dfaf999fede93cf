/*
 * Exports ADB 7 wait event records into a target database in pages. Reading is delegated to
 * WaitEventDao, which receives a state built from the stored cursor (last end time, cluster and
 * wait id) plus time bounds. Writing is a batched insert into adcc.wait done here. The inner task
 * fills in the generic export template's hooks: getDto and setDto select the wait event part of
 * the shared export dtos, and createDto derives the next cursor from the page just read.
 */
package io.arenadata.adcc.scheduler.v7.export;

import io.arenadata.adcc.querydb.util.DaoUtils;
import io.arenadata.adcc.querydb.waitevent.WaitEventDao;
import io.arenadata.adcc.querydb.waitevent.WaitEventEntity;
import io.arenadata.adcc.querydb.waitevent.WaitEventExportState;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportCounterResultDto;
import io.arenadata.adcc.scheduler.enums.TargetExportDatabaseType;
import io.arenadata.adcc.scheduler.export.ExportJdbcTemplateProvider;
import io.arenadata.adcc.scheduler.export.targets.ExportTargetParameters;
import io.arenadata.adcc.scheduler.export.tasks.AbstractExportTaskFactory;
import io.arenadata.adcc.scheduler.export.tasks.ExportTask;
import io.arenadata.adcc.scheduler.export.tasks.ExportTaskParameters;
import io.arenadata.adcc.scheduler.export.tasks.ExportTaskTemplate;
import io.arenadata.adcc.scheduler.service.dto.export.ExportDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResultDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportWaitEventDto;
import io.arenadata.common.StorageVersion;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class WaitEventExportTaskFactoryV7 extends AbstractExportTaskFactory {

    /**
     * Eleven positional values in column order; for targets other than ADB, insertEntities appends
     * a conflict clause on wait_id.
     */
    protected static final String INSERT_WAIT_EVENT =
            "INSERT INTO adcc.wait (wait_id, status, pid, session_id, ccnt, seg_id, cluster, " +
            "event_type, event, start_time, end_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Read-side access for wait events; the inner task reads through it via the enclosing factory.
     */
    private final WaitEventDao waitEventDao;

    public WaitEventExportTaskFactoryV7(WaitEventDao waitEventDao, ExportJdbcTemplateProvider templateProvider) {
        // ADB_7 is the only storage version this factory declares.
        super(Set.of(StorageVersion.ADB_7), templateProvider);
        this.waitEventDao = waitEventDao;
    }

    @Override
    protected ExportTask createTask(ExportTaskParameters taskParameters,
                                    ExportTargetParameters targetParameters,
                                    Map<Integer, Collection<String>> databasesToExport) {
        return new WaitEventExportTaskV7(taskParameters, targetParameters, databasesToExport);
    }

    /**
     * Non-static inner class, so it reads through the waitEventDao of the factory that created it.
     */
    public class WaitEventExportTaskV7 extends ExportTaskTemplate<ExportWaitEventDto, WaitEventEntity> {

        public WaitEventExportTaskV7(ExportTaskParameters taskParameters,
                                     ExportTargetParameters targetParameters,
                                     Map<Integer, Collection<String>> databasesToExport) {
            super(taskParameters, targetParameters, databasesToExport);
        }

        /**
         * Only the cluster ids, the keys of databasesToExport, are passed on; the batch limit goes
         * to WaitEventDao.getForExport along with the state.
         */
        @Override
        protected Collection<WaitEventEntity> requestEntities(ExportTaskParameters taskParameters,
                                                              Map<Integer, Collection<String>> databasesToExport,
                                                              ExportWaitEventDto dto) {
            Set<Integer> clusters = databasesToExport.keySet();
            // The state carries four things: the lower bound derived from the last end time and
            // the interval, the upper bound derived from the delay, and the cursor's last cluster
            // and wait id.
            WaitEventExportState state =
                    new WaitEventExportState(DaoUtils.getExportMinDatetime(dto.getLastEndTime(), taskParameters.interval()),
                            DaoUtils.getExportMaxEndTimeAsTimestamp(taskParameters.delay()),
                            dto.getLastClusterId(),
                            dto.getLastWaitId());
            return waitEventDao.getForExport(state, clusters, taskParameters.batchSize());
        }

        @Override
        protected int[][] insertEntities(ExportTargetParameters targetParameters,
                                         Collection<WaitEventEntity> entities) {

            final String query;
            // ADB targets get the plain insert. Other targets get a conflict clause keyed on
            // wait_id alone, while the cursor also uses end time and cluster.
            if (Objects.equals(targetParameters.databaseType(), TargetExportDatabaseType.ADB)) {
                query = INSERT_WAIT_EVENT;
            } else {
                query = INSERT_WAIT_EVENT + getOnConflictQuery("wait_id");
            }
            // The batch size equals entities.size(), so the page is sent as one batch, and update
            // counts come back grouped per batch.
            return getTargetTemplate(targetParameters)
                    .batchUpdate(query, entities, entities.size(), (ps, entity) -> {
                        ps.setLong(1, entity.getWaitId());
                        ps.setString(2, entity.getStatus());
                        ps.setInt(3, entity.getPid());
                        ps.setInt(4, entity.getSessionId());
                        ps.setInt(5, entity.getCcnt());
                        ps.setInt(6, entity.getSegId());
                        ps.setInt(7, entity.getCluster());
                        ps.setString(8, entity.getEventType());
                        ps.setString(9, entity.getEvent());
                        ps.setTimestamp(10, entity.getStartTime());
                        ps.setTimestamp(11, entity.getEndTime());
                    });
        }

        @Override
        protected ExportWaitEventDto getDto(ExportDto exportDto) {
            return exportDto.getWaitEventDto();
        }

        @Override
        protected void setDto(ExportResultDto exportResultDto, ExportWaitEventDto dto, int count) {
            exportResultDto.setWaitEventDto(new ExportCounterResultDto<>(dto, count));
        }

        @Override
        protected ExportWaitEventDto createDto(ExportWaitEventDto prev, Collection<WaitEventEntity> entities) {
            var newLastEndTime = entities.stream()
                    .map(WaitEventEntity::getEndTime)
                    .max(Comparator.comparingLong(Timestamp::getTime)).orElseThrow();

            // Filtering with equals on the chosen Timestamp keeps only rows ending at exactly that
            // instant, so cluster and wait id are chosen among them.
            var newLastClusterId = entities.stream().filter(entity -> newLastEndTime.equals(entity.getEndTime()))
                    .mapToInt(WaitEventEntity::getCluster).max().orElseThrow();

            var newLastWaitId = entities.stream().filter(entity -> newLastEndTime.equals(entity.getEndTime()))
                    .filter(entity -> newLastClusterId == entity.getCluster())
                    .mapToLong(WaitEventEntity::getWaitId).max().orElseThrow();

            return new ExportWaitEventDto(newLastEndTime, newLastClusterId, newLastWaitId);
        }
    }
}
