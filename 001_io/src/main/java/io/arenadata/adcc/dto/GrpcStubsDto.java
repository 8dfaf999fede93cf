/*
 * Holds two gRPC stub objects of independent generic types, one of them blocking, in final fields.
 */
package io.arenadata.adcc.dto;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
@Getter
public class GrpcStubsDto<S, B> {
    S stub;
    B blockingStub;
}
