/*
 * Holds active and blocked transaction counts for one entry of a transaction-status series.
 */
package io.arenadata.adcc.ui.domains.cluster.dao.dto.statistic;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TransactionStatusesStatisticDaoDto {
	private int activeTxn;
	/**
	 * Lombok derives accessor names from this field name as spelled, giving getBlockedTxt and
	 * setBlockedTxt.
	 */
	private int blockedTxt;
}
