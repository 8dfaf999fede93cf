/*
 * Immutable carrier of the database-side details attached to an authentication audit event, sent
 * out by the UI REST layer. Every value is fixed once by the constructor and only read back
 * through getters, and the Swagger annotations describe each field in the generated API
 * documentation.
 */
package io.arenadata.adcc.ui.domains.audit.rest.dto;

import io.swagger.v3.oas.annotations.media.Schema;

public class AuditAuthAdbDetailsUIDto {

    @Schema(description = "Process ID", type = "string")
    private final String pid;

    @Schema(description = "The database in which the action initiating the formation of the log was performed", type = "string")
    private final String database;

    @Schema(description = "Port on which the action initiating the formation of the log was performed", type = "integer")
    private final Integer port;

    @Schema(description = "Segment on which the action initiating the formation of the log was performed", type = "string")
    private final String segment;

    @Schema(description = "Transaction ID", type = "string")
    private final Integer transaction;

    @Schema(description = "Command ID within a session", type = "string")
    private final String cmdCount;

    /**
     * Arguments are stored in the order given, with no checks, so null is kept as is for any
     * field; segment and cmdCount are both String, so swapping them still compiles but mislabels
     * the data.
     */
    public AuditAuthAdbDetailsUIDto(final String pid,
                                    final String database,
                                    final Integer port,
                                    final String segment,
                                    final Integer transaction,
                                    final String cmdCount) {
        this.pid = pid;
        this.database = database;
        this.port = port;
        this.segment = segment;
        this.transaction = transaction;
        this.cmdCount = cmdCount;
    }

    public String getPid() {
        return pid;
    }

    public String getDatabase() {
        return database;
    }

    /**
     * Integer rather than int, so a missing port reaches callers as null and not as zero.
     */
    public Integer getPort() {
        return port;
    }

    public String getSegment() {
        return segment;
    }

    /**
     * Boxed like port, so callers must handle null before unboxing.
     */
    public Integer getTransaction() {
        return transaction;
    }

    public String getCmdCount() {
        return cmdCount;
    }
}
