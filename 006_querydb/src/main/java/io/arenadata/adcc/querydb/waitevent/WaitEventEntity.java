/*
 * Maps one row of adcc.wait, a wait event seen in a cluster session, and derives the query and
 * transaction keys that link it to other records.
 */
package io.arenadata.adcc.querydb.waitevent;

import io.arenadata.adcc.querydb.query.QueryKey;
import io.arenadata.adcc.querydb.transaction.TransactionKey;
import io.arenadata.adcc.querydb.type.EnumToStringType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.Type;

@Getter
@Setter
@Entity
@Table(schema = "adcc", name = "wait")
public class WaitEventEntity {
    @Id
    @Column(name = "wait_id")
    private Long waitId;
    
    /**
     * Status is stored through the custom EnumToStringType; the DAO queries compare it with
     * 'ACTIVE'.
     */
    @Type(EnumToStringType.class)
    private String status;
    
    private Integer pid;
    
    @Column(name = "session_id")
    private Integer sessionId;
    
    private Integer ccnt;
    
    @Column(name = "seg_id")
    private Integer segId;
    
    private Integer cluster;

    @Column(name = "event_type")
    private String eventType;
    
    private String event;
    
    @Column(name = "start_time")
    private Timestamp startTime;
    
    @Column(name = "end_time")
    private Timestamp endTime;

    /**
     * The query key adds ccnt to cluster and session, while the transaction key uses cluster and
     * session alone, so waits with different ccnt values share one transaction key.
     */
    public QueryKey getQueryKey() {
        return new QueryKey(cluster, sessionId, ccnt);
    }

    public TransactionKey getTransactionKey() {
        return new TransactionKey(cluster, sessionId);
    }
}
