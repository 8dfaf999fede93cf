package io.arenadata.adcc.ui.domains.transaction.rest.controller;

import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ResourceGroupDto;
import io.arenadata.adcc.ui.domains.transaction.service.TransactionService;
import io.arenadata.adcc.ui.security.LoggedUser;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Actions on a running transaction. The kill rights are checked by the service;
 * AuditTransactionAspect audits every route and reads the arguments by position.
 */
@Validated
@RestController
@RequestMapping(value = "/api/transactions", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "Transactions")
public class TransactionRestController {
    private final TransactionService transactionService;

    public TransactionRestController(final TransactionService transactionService) {
        this.transactionService = transactionService;
    }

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
        return transactionService.cancel(loggedUser, transactionId);
    }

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
        return transactionService.terminate(loggedUser, transactionId);
    }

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
        return transactionService.reassignResourceGroup(loggedUser, transactionId, resourceGroupDto.getResourceGroup());
    }
}
