/*
 * Exposes the transaction REST endpoints and hands nearly all work to TransactionService and
 * TransactionCommandsService, always passing the logged-in user. Both list endpoints share one
 * path: toCriteriaDto turns the validated request into the service's criteria, and getTransactions
 * passes the service a per-entity function. That function builds each row from detailTransformer
 * plus a metrics transform chosen by the caller, so the monitor and history lists differ only in
 * default statuses and metrics shape. The monitor response also embeds the same counters the
 * /counters endpoint returns.
 */
package io.arenadata.adcc.ui.domains.transaction.rest.controller;

import io.arenadata.adcc.common.enums.dao.TransactionStatus;
import io.arenadata.adcc.ui.common.rest.dto.DateTimeRangeDto;
import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.common.transformer.Transformer;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ResourceGroupDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsCriteriaUiDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.AbstractTransactionEntity;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.ClusterTransactionMetricEntity;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.AbstractTransactionCriteriaDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionCommandOverviewUIDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionCommandsCriteriaDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionCountersUIDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionDetailsSystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionDetailsUIDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionHistoryCriteriaDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionHistorySystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionIdCriteriaDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionIdUIDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionMonitorCounterUIDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionMonitorCriteriaDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionMonitorUIDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionSegmentSystemMetricsRefreshableUIDto;
import io.arenadata.adcc.ui.domains.transaction.service.TransactionCommandsService;
import io.arenadata.adcc.ui.domains.transaction.service.TransactionService;
import io.arenadata.adcc.ui.domains.transaction.service.dto.TransactionCriteriaDto;
import io.arenadata.adcc.ui.domains.transaction.transformer.TransactionSystemMetricsTransformer;
import io.arenadata.adcc.ui.security.LoggedUser;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.springdoc.core.annotations.ParameterObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Transactions: the monitor and history lists, one transaction's details, metrics and commands,
 * and actions on a running transaction. The list criteria hold clusters as objects with their
 * databases, so they come as a JSON body, as the query lists' do. The view and kill rights are
 * checked by the services; AuditTransactionAspect audits the actions and reads their arguments by
 * position.
 */
@Validated
@RestController
@RequestMapping(value = "/api/transactions", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "Transactions")
public class TransactionRestController {
    /**
     * Serves the lists, counters, details, metrics and the cancel, terminate and reassign actions.
     */
    private final TransactionService transactionService;
    /**
     * Used only by the commands endpoint.
     */
    private final TransactionCommandsService transactionCommandsService;
    /**
     * Builds the details part of every list row; the single-transaction details endpoint gets its
     * DTO from the service instead.
     */
    private final Transformer<AbstractTransactionEntity, TransactionDetailsUIDto> detailTransformer;
    /**
     * Supplies the two method references that give the monitor and history lists their different
     * metrics types.
     */
    private final TransactionSystemMetricsTransformer systemMetricsTransformer;

    /**
     * Spring injects all four collaborators through this constructor; none is optional.
     */
    public TransactionRestController(final TransactionService transactionService,
                                     final TransactionCommandsService transactionCommandsService,
                                     final Transformer<AbstractTransactionEntity, TransactionDetailsUIDto> detailTransformer,
                                     final TransactionSystemMetricsTransformer systemMetricsTransformer) {
        this.transactionService = transactionService;
        this.transactionCommandsService = transactionCommandsService;
        this.detailTransformer = detailTransformer;
        this.systemMetricsTransformer = systemMetricsTransformer;
    }

    @PostMapping("/monitoring")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Running transactions (all monitored statuses unless statuses are given) with their counters",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have a \"VIEW_*_QUERIES\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public TransactionMonitorCounterUIDto getMonitoring(@LoggedUser final UserDetails loggedUser,
                                                        @Valid @RequestBody final TransactionMonitorCriteriaDto criteria) {
        // The list and the counters are two separate service calls. The counters take no criteria,
        // so they count all the caller's monitored transactions whatever filters the list applied.
        return new TransactionMonitorCounterUIDto(
                getTransactions(loggedUser, criteria, TransactionStatus.MONITOR_STATUSES, systemMetricsTransformer::transformMonitorMetrics),
                getCounters(loggedUser));
    }

    /**
     * Same flow as the monitor list, but with the history default statuses and the history metrics
     * shape, and without counters.
     */
    @PostMapping("/history")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Finished transactions (all final statuses unless statuses are given)",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have a \"VIEW_*_QUERIES\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public Collection<TransactionMonitorUIDto<TransactionHistorySystemMetricsUIDto>> getHistory(
            @LoggedUser final UserDetails loggedUser,
            @Valid @RequestBody final TransactionHistoryCriteriaDto criteria) {
        // The history transform is the metrics function here, so each row's metrics have type
        // TransactionHistorySystemMetricsUIDto.
        return getTransactions(loggedUser, criteria, TransactionStatus.HISTORY_STATUSES, systemMetricsTransformer::transformHistoryMetrics);
    }

    /**
     * Also called directly by getMonitoring, so a change here changes the monitor response too.
     */
    @GetMapping("/counters")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Number of running transactions per monitored status",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have a \"VIEW_*_QUERIES\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public TransactionCountersUIDto getCounters(@LoggedUser final UserDetails loggedUser) {
        // The service returns counts keyed by status for what the caller may see.
        final Map<TransactionStatus, Integer> counters = transactionService.getCounters(loggedUser);
        // Statuses missing from the map count as 0: a map {ACTIVE=3} gives active 3 and waiting 0.
        // Only ACTIVE and WAITING are read, and any other key the service returns is dropped.
        return new TransactionCountersUIDto(counters.getOrDefault(TransactionStatus.ACTIVE, 0),
                counters.getOrDefault(TransactionStatus.WAITING, 0));
    }

    @GetMapping("/id")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Id of the transaction given by its backend id, lxid, transaction manager id and cluster",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have a \"VIEW_*_QUERIES\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public TransactionIdUIDto getTransactionId(@LoggedUser final UserDetails loggedUser,
                                               @Valid @ParameterObject final TransactionIdCriteriaDto criteria) {
        // Wraps the service's result so the response is a JSON object rather than a bare value.
        return new TransactionIdUIDto(transactionService.getTransactionId(loggedUser, criteria));
    }

    @GetMapping("/commands")
    @ResponseStatus(HttpStatus.OK)
    @Secured({"ROLE_VIEW_ALL_QUERIES", "ROLE_VIEW_SOME_QUERIES", "ROLE_VIEW_SELF_QUERIES"})
    @Operation(
            description = "Commands (queries) of a transaction",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have a \"VIEW_*_QUERIES\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public Collection<TransactionCommandOverviewUIDto> getTransactionCommands(@LoggedUser final UserDetails loggedUser,
                                                                              @Valid @ParameterObject final TransactionCommandsCriteriaDto criteria) {
        // Returns the service's collection unchanged.
        return transactionCommandsService.getTransactionCommands(loggedUser, criteria);
    }

    /**
     * The variable segment would match any single path segment, but Spring prefers the literal
     * mappings /counters, /id and /commands. Those names therefore never reach this method. A
     * non-numeric id fails conversion to long before the service is called.
     */
    @GetMapping("/{transactionId}")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Details of a transaction",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have a \"VIEW_*_QUERIES\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public TransactionDetailsUIDto getTransactionDetails(@LoggedUser final UserDetails loggedUser,
                                                         @PathVariable("transactionId") final long transactionId) {
        // The service returns the details DTO already built, so detailTransformer is not involved
        // here.
        return transactionService.getTransactionDetails(loggedUser, transactionId);
    }

    /**
     * Whole-cluster metrics for one transaction; the per-segment breakdown is the next endpoint.
     */
    @GetMapping("/{transactionId}/system-metrics")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "System metrics of a transaction over the cluster",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have a \"VIEW_*_QUERIES\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public TransactionDetailsSystemMetricsUIDto getSystemMetrics(@LoggedUser final UserDetails loggedUser,
                                                                 @PathVariable("transactionId") final long transactionId) {
        // The user goes along so the service can apply the caller's view rights to this
        // transaction.
        return transactionService.getSystemMetrics(loggedUser, transactionId);
    }

    /**
     * The segment criteria come from query parameters, the same way as the id lookup.
     */
    @GetMapping("/{transactionId}/system-metrics/segments")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "System metrics of a transaction per segment",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have a \"VIEW_*_QUERIES\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public TransactionSegmentSystemMetricsRefreshableUIDto getSegmentSystemMetrics(
            @LoggedUser final UserDetails loggedUser,
            @PathVariable("transactionId") final long transactionId,
            @Valid @ParameterObject final SegmentSystemMetricsCriteriaUiDto criteria) {
        // The path id and the validated segment criteria go to the service together.
        return transactionService.getTransactionSegmentSystemMetrics(loggedUser, transactionId, criteria);
    }

    /**
     * The audit aspect reads arguments by position, so the loggedUser-then-transactionId order of
     * this and the other action methods must stay as is.
     */
    @PutMapping("/{transactionId}/cancel")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Cancel the current command of a transaction. Returns whether the cluster cancelled it",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have a \"KILL_*_QUERIES\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public Boolean cancel(@LoggedUser final UserDetails loggedUser,
                          @PathVariable("transactionId") final long transactionId) {
        // The boxed result is the response body. A false answer still returns status 200, so
        // clients must read the body to know whether the cancel took effect.
        return transactionService.cancel(loggedUser, transactionId);
    }

    /**
     * Terminate acts on the transaction's backend rather than only its current command, so it is
     * the stronger of the two kill actions.
     */
    @PutMapping("/{transactionId}/terminate")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
            description = "Terminate the backend of a transaction. Returns whether the cluster terminated it",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have a \"KILL_*_QUERIES\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public Boolean terminate(@LoggedUser final UserDetails loggedUser,
                             @PathVariable("transactionId") final long transactionId) {
        // As with cancel, the HTTP status stays 200 whatever the boolean says.
        return transactionService.terminate(loggedUser, transactionId);
    }

    /**
     * Only callers with the reassign role reach the method; the body is validated before the call.
     */
    @PutMapping("/{transactionId}/resource-group")
    @ResponseStatus(HttpStatus.OK)
    @Secured("ROLE_REASSIGN_QUERIES_RESOURCE_GROUP")
    @Operation(
            description = "Move the queries of a transaction to another resource group",
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK"),
                    @ApiResponse(responseCode = "400", description = "Bad request",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class))),
                    @ApiResponse(responseCode = "403",
                            description = "There are not enough permissions to execute this request. You must have the \"REASSIGN_QUERIES_RESOURCE_GROUP\" privilege",
                            content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)))})
    public boolean reassignResourceGroup(@LoggedUser final UserDetails loggedUser,
                                         @PathVariable("transactionId") final long transactionId,
                                         @Valid @RequestBody final ResourceGroupDto resourceGroupDto) {
        // Only the resource group string taken from the body reaches the service, together with
        // the path id.
        return transactionService.reassignResourceGroup(loggedUser, transactionId, resourceGroupDto.getResourceGroup());
    }

    /**
     * Each transaction with its details and, when collected, its system metrics in the list's form.
     */
    private <T extends SystemMetricsUIDto> Collection<TransactionMonitorUIDto<T>> getTransactions(
            final UserDetails loggedUser,
            final AbstractTransactionCriteriaDto criteria,
            final Set<TransactionStatus> defaultStatuses,
            final Function<ClusterTransactionMetricEntity, T> systemMetrics) {
        // The lambda runs inside the service once per entity. An entity without system metrics
        // still yields a row, with null metrics, so the metrics function is never called with
        // null.
        return transactionService.getTransactions(loggedUser, toCriteriaDto(criteria, defaultStatuses),
                entity -> new TransactionMonitorUIDto<>(detailTransformer.transform(entity),
                        Optional.ofNullable(entity.getSystemMetrics()).map(systemMetrics).orElse(null)));
    }

    /**
     * Without statuses a list shows the statuses of its kind: the monitor the running, the history
     * the final ones.
     */
    private static TransactionCriteriaDto toCriteriaDto(final AbstractTransactionCriteriaDto criteria,
                                                        final Set<TransactionStatus> defaultStatuses) {
        // A missing range leaves both bounds null. A range with only from set gives startTimeTo
        // null, because mapping to a null getter result empties the Optional.
        final Optional<DateTimeRangeDto> startTimeRange = Optional.ofNullable(criteria.getStartTimeRange());
        // Paging, sorting and filter fields are copied as they come, nulls included. An explicit
        // status list such as ["ACTIVE"] passes through unchanged. A null or empty list becomes
        // the names of the default set, so the service always receives at least the statuses of
        // the list's kind.
        return TransactionCriteriaDto.builder()
                .limit(criteria.getLimit())
                .offset(criteria.getOffset())
                .sortDirection(criteria.getSortDirection())
                .sortColumn(criteria.getSortColumn())
                .transactionId(criteria.getTransactionId())
                .sessionId(criteria.getSessionId())
                .username(criteria.getUsername())
                .clusters(criteria.getClusters())
                .startTimeFrom(startTimeRange.map(DateTimeRangeDto::getFrom).orElse(null))
                .startTimeTo(startTimeRange.map(DateTimeRangeDto::getTo).orElse(null))
                .tags(criteria.getTags())
                .statuses(Optional.ofNullable(criteria.getStatuses()).filter(statuses -> !statuses.isEmpty())
                        .orElseGet(() -> defaultStatuses.stream().map(TransactionStatus::name).toList()))
                .build();
    }
}
