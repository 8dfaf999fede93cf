/*
 * Pairs two collections of the same BatchRecord subtype, one for records that succeeded and one
 * for records to retry, with final references and generated getters.
 */
package io.arenadata.adcc.dto;

import io.arenadata.adcc.dto.record.BatchRecord;

import java.util.Collection;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
@Getter
public class DatabaseResultDto<T extends BatchRecord> {
    Collection<T> successRecords;
    Collection<T> retryableRecords;
}
