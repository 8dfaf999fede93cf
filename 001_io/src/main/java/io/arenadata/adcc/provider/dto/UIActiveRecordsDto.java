/*
 * Holds active query ids and transaction labels, each map keyed by server target; the fields are
 * final and set once by the generated constructor.
 */
package io.arenadata.adcc.provider.dto;

import ADBCC.UI.UIModel;

import java.util.Collection;
import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class UIActiveRecordsDto {
    private final Map<String, Collection<UIModel.ActiveRecords.QueryId>> queries;
    private final Map<String, Collection<String>> transactions;
}
