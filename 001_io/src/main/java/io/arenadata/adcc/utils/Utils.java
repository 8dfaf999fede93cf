/*
 * Static helpers shared by the services. They build query labels and a tuple literal from a query
 * id and convert epoch seconds to Timestamp. They also supply comparators for batch records that
 * allow nulls, and a gRPC observer that removes a UI server when its call fails.
 */
package io.arenadata.adcc.utils;

import ADBCC.agent.QueryId;

import com.google.protobuf.Empty;

import io.arenadata.adcc.common.util.QueryUtils;
import io.arenadata.adcc.dto.record.AbstractBatchRecord;
import io.arenadata.adcc.dto.record.transaction.TransactionCreateBatchRecord;
import io.arenadata.adcc.provider.UIServersProvider;
import io.grpc.stub.StreamObserver;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.Comparator;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.slf4j.Logger;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class Utils {

    public static String getLabel(final QueryId queryId, final int cluster) {
        return QueryUtils.getLabel(queryId.getTmid(), queryId.getSsid(), queryId.getCcnt(), cluster);
    }

    /**
     * For tmid 1, ssid 2 and ccnt 3 it returns "(1,2,3)", a row literal for SQL text.
     */
    public static String getQueryIdSqlType(final QueryId queryId) {
        return "(" + queryId.getTmid() + "," + queryId.getSsid() + "," + queryId.getCcnt() + ")";
    }

    /**
     * Unboxing a null sec throws NullPointerException before any conversion takes place.
     */
    public static Timestamp convertToTimestamp(final Long sec) {
        return Timestamp.from(Instant.ofEpochSecond(sec));
    }

    /**
     * Records are ordered by query label with nulls first. Equal labels, including two nulls,
     * compare as 0.
     */
    public static Comparator<AbstractBatchRecord> getRecordComparator() {
        return (r1, r2) -> {
            if (Objects.equals(r1.getQueryLabel(), r2.getQueryLabel())) {
                return 0;
            }
            if (r1.getQueryLabel() == null) {
                return -1;
            }
            if (r2.getQueryLabel() == null) {
                return 1;
            }
            return r1.getQueryLabel().compareTo(r2.getQueryLabel());
        };
    }

    /**
     * Only failure has an effect: the error is logged and the target is removed from the provider.
     * Values and completion are ignored.
     */
    public static StreamObserver<Empty> getStreamObserver(final String target, final Logger log, final UIServersProvider provider) {
        return new StreamObserver<Empty>() {
            @Override
            public void onNext(final Empty empty) {
            }

            @Override
            public void onError(final Throwable throwable) {
                log.error(throwable.getMessage());
                // NullPointerException and ArrayIndexOutOfBoundsException from removal are logged
                // only at debug level, and other exceptions at error level. onError never
                // rethrows.
                try {
                    provider.remove(target);
                } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                    log.debug(e.getMessage());
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }

            @Override
            public void onCompleted() {
            }
        };
    }

    /**
     * Sorts by the string form of the transaction key, with nulls first. The equals check comes
     * first, so equal keys return 0 even if their strings would differ.
     */
    public static Comparator<TransactionCreateBatchRecord> getTransactionComparator() {
        return (r1, r2) -> {
            if (Objects.equals(r1.getTransactionIdDto(), r2.getTransactionIdDto())) {
                return 0;
            }
            if (r1.getTransactionIdDto() == null) {
                return -1;
            }
            if (r2.getTransactionIdDto() == null) {
                return 1;
            }
            return r1.getTransactionIdDto().toString().compareTo(r2.getTransactionIdDto().toString());
        };
    }
}
