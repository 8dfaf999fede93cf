/*
 * Pairs an export result with the error messages collected while producing it, and combines two
 * such pairs.
 */
package io.arenadata.adcc.scheduler.service.dto.export;

import java.util.Collection;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ExportResultWrapper {
    private final ExportResultDto resultDto;
    private final Collection<String> errors;

    /**
     * Errors keep their order, this object's first, in a new unmodifiable list from Stream.toList;
     * both collections must be non-null.
     */
    public ExportResultWrapper merge(ExportResultWrapper another) {
        return new ExportResultWrapper(
                resultDto.merge(another.resultDto),
                Stream.concat(errors.stream(), another.errors.stream()).toList()
        );
    }
}
