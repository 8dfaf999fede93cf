/*
 * Describes a change of query status, optionally with run and finish times and a resource group,
 * and turns it into one of eight update calls. calculateQueryType picks one of four forms from
 * which of runAtSec and finishAtSec are non-null. The argument builders and getQueryTypeWithId
 * switch on that result, and the label-keyed type is the result itself. The choice is recomputed
 * on each call, so setting a time between getQueryType and getArgs would make the two disagree.
 */
package io.arenadata.adcc.dto.record;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.common.exception.AdccException;
import io.arenadata.adcc.service.PostgresQueryType;
import io.arenadata.adcc.service.QueryType;
import io.arenadata.adcc.utils.Utils;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

/**
 * Класс для обновления записи запроса в кеш таблице
 */
@Getter
public class QueryUpdateBatchRecord extends AbstractCacheBatchRecord {
    /**
     * Default no arguments place holder
     */
    public static final Object[] NO_ARGS = {};
    private final QueryStatus status;
    private final String resourceGroup;
    private @Setter Long runAtSec;
    private @Setter Long finishAtSec;

    /**
     * Constructor for a record with already resolved query PK and finish time
     *
     * @param queryId      reference to insert
     * @param status       query status that is true for every record
     * @param finishAtSec timestamp for full call
     */
    public QueryUpdateBatchRecord(
            final String queryLabel,
            int retryCount,
            final long queryId,
            final long finishAtSec,
            final QueryStatus status) {
        super(queryLabel, retryCount);
        this.status = status;
        // This constructor presets the PK, so the record is keyed by PK from its first send. With
        // runAtSec left null, it takes QUERY_UPDATE_FINISH_AT_ID unless runAtSec is set later. The
        // resource group is the empty string rather than null.
        this.resourceGroup = "";
        this.setQueryIdPK(queryId);
        this.finishAtSec = finishAtSec;
    }

    public QueryUpdateBatchRecord(
            final String queryLabel,
            int retryCount,
            final QueryStatus status,
            final String resourceGroup) {
        // Neither time is set here, so until a setter is called the record uses the status-only
        // QUERY_UPDATE form.
        super(queryLabel, retryCount);
        this.status = status;
        this.resourceGroup = resourceGroup;
    }

    public QueryUpdateBatchRecord(
            final String queryLabel,
            int retryCount,
            final QueryStatus status,
            final String resourceGroup,
            final Long runAtSec,
            final Long finishAtSec) {
        super(queryLabel, retryCount);
        this.status = status;
        this.resourceGroup = resourceGroup;
        this.runAtSec = runAtSec;
        this.finishAtSec = finishAtSec;
    }

    private PostgresQueryType calculateQueryType() {
        boolean existRunAt = getRunAtSec() != null;
        boolean existFinishAt = getFinishAtSec() != null;
        PostgresQueryType result;

        // Examples: runAtSec=10 with finishAtSec=20 gives QUERY_UPDATE_RUN_FINISH_AT, runAtSec=10
        // alone gives QUERY_UPDATE_RUN_AT, and both null gives QUERY_UPDATE.
        if (existRunAt && existFinishAt) {
            result = PostgresQueryType.QUERY_UPDATE_RUN_FINISH_AT;
        } else if (existRunAt) {
            result = PostgresQueryType.QUERY_UPDATE_RUN_AT;
        } else if (existFinishAt) {
            result = PostgresQueryType.QUERY_UPDATE_FINISH_AT;
        } else {
            result = PostgresQueryType.QUERY_UPDATE;
        }

        return result;
    }

    @Override
    protected Object[] getArgsWithId() {
        final Object[] result;

        switch (calculateQueryType()) {
            case QUERY_UPDATE:
                result = new Object[]{
                        status, status, getQueryIdPK()
                };
                break;
            case QUERY_UPDATE_RUN_AT:
                Timestamp runAtTimestamp = Utils.convertToTimestamp(runAtSec);

                // Status appears once here and the run timestamp three times, followed by the PK.
                result = new Object[]{
                        status, runAtTimestamp, runAtTimestamp, runAtTimestamp,
                        getQueryIdPK()
                };
                break;
            case QUERY_UPDATE_FINISH_AT:
                Timestamp finishAtTimestamp = Utils.convertToTimestamp(finishAtSec);

                // Seven values: the status and the finish timestamp twice each, the resource group
                // twice, then the PK.
                result = new Object[]{
                        status, status, finishAtTimestamp, finishAtTimestamp, resourceGroup,
                        resourceGroup, getQueryIdPK()
                };
                break;
            case QUERY_UPDATE_RUN_FINISH_AT:
                Timestamp runAtStamp = Utils.convertToTimestamp(runAtSec);

                // Ten values. The fourth and fifth are finishAtSec and runAtSec as plain Long
                // seconds, while the third, sixth and seventh are Timestamps built from them.
                result = new Object[]{
                        status, status, runAtStamp, finishAtSec,
                        runAtSec, runAtStamp, Utils.convertToTimestamp(finishAtSec),
                        resourceGroup, resourceGroup,
                        getQueryIdPK()
                };
                break;
            default:
                // calculateQueryType returns only the four constants handled above, so this branch
                // is not reached. If it were, it would yield the shared empty NO_ARGS array,
                // whereas the label variant throws instead.
                result = NO_ARGS;
        }

        return result;
    }

    @Override
    protected Object[] getArgsWithoutId() {
        final Object[] result;

        // Mirrors getArgsWithId value for value, with the query label in place of the PK at the
        // end of each list.
        switch (calculateQueryType()) {
            case QUERY_UPDATE:
                result = new Object[]{
                        status, status, getQueryLabel()
                };
                break;
            case QUERY_UPDATE_RUN_AT:
                Timestamp runAtTimestamp = Utils.convertToTimestamp(runAtSec);

                result = new Object[]{
                        status, runAtTimestamp, runAtTimestamp, runAtTimestamp,
                        getQueryLabel()
                };
                break;
            case QUERY_UPDATE_FINISH_AT:
                Timestamp finishAtTimestamp = Utils.convertToTimestamp(finishAtSec);

                result = new Object[]{
                        status, status, finishAtTimestamp, finishAtTimestamp, resourceGroup,
                        resourceGroup, getQueryLabel()
                };
                break;
            case QUERY_UPDATE_RUN_FINISH_AT:
                Timestamp runAtStamp = Utils.convertToTimestamp(runAtSec);

                result = new Object[]{
                        status, status, runAtStamp, finishAtSec,
                        runAtSec, runAtStamp, Utils.convertToTimestamp(finishAtSec),
                        resourceGroup, resourceGroup,
                        getQueryLabel()
                };
                break;
            default:
                // Not reached, for the same reason as the default branch in getArgsWithId:
                // calculateQueryType yields only the four constants handled above.
                throw new AdccException("Unknown type for query update");
        }
        return result;
    }

    @Override
    protected QueryType getQueryTypeWithId() {
        final QueryType result;

        // Each label-keyed form maps one-to-one to its _ID counterpart.
        switch (calculateQueryType()) {
            case QUERY_UPDATE:
                result = PostgresQueryType.QUERY_UPDATE_ID;
                break;
            case QUERY_UPDATE_RUN_AT:
                result = PostgresQueryType.QUERY_UPDATE_RUN_AT_ID;
                break;
            case QUERY_UPDATE_FINISH_AT:
                result = PostgresQueryType.QUERY_UPDATE_FINISH_AT_ID;
                break;
            case QUERY_UPDATE_RUN_FINISH_AT:
                result = PostgresQueryType.QUERY_UPDATE_RUN_FINISH_AT_ID;
                break;
            default:
                throw new AdccException("Unknown type for query update");
        }
        return result;
    }

    @Override
    protected QueryType getQueryTypeWithoutId() {
        return calculateQueryType();
    }
}
