/*
 * Maps the transaction table with the columns inherited from AbstractTransactionEntity. It also
 * carries two query helpers that the DAO layer can refer to by name: a JPQL query returning only a
 * transaction's end time, and a native result-set mapping that turns status and cnt rows into
 * CountersEntity objects.
 */
package io.arenadata.adcc.ui.domains.transaction.dao.entity;

import jakarta.persistence.ColumnResult;
import jakarta.persistence.ConstructorResult;
import jakarta.persistence.Entity;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.SqlResultSetMapping;
import jakarta.persistence.Table;

/**
 * Selects only endTime, so callers get a Timestamp instead of loading the whole entity.
 */
@NamedQuery(
    name = "TransactionEntity.getEndTimeByTransactionId",
    query = "SELECT e.endTime " +
        "FROM TransactionEntity e " +
        "WHERE e.transactionId = :transactionId"
)
@Entity
@Table(name = "transaction")
@SqlResultSetMapping(
        name = "transactionCounters",
        classes = @ConstructorResult(
                targetClass = CountersEntity.class,
                columns = {
                        @ColumnResult(name = "status", type = String.class),
                        @ColumnResult(name = "cnt", type = int.class)
                }
        )
)
public class TransactionEntity extends AbstractTransactionEntity {
}
