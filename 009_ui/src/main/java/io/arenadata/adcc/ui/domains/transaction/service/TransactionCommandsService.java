/*
 * Declares the lookup of a transaction's commands as overview DTOs, given the requesting user's
 * details and a criteria object that narrows the result.
 */
package io.arenadata.adcc.ui.domains.transaction.service;

import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionCommandOverviewUIDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionCommandsCriteriaDto;

import java.util.Collection;

import org.springframework.security.core.userdetails.UserDetails;

public interface TransactionCommandsService {

    Collection<TransactionCommandOverviewUIDto> getTransactionCommands(UserDetails userDetails,
                                                                       TransactionCommandsCriteriaDto criteria);

}
