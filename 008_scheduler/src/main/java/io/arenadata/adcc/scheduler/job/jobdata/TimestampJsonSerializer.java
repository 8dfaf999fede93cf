/*
 * Timestamp.toInstant keeps the nanoseconds, and Instant.toString prints only as many fraction
 * digits as needed (none, 3, 6 or 9). A microsecond value therefore survives the round trip
 * through TimestampJsonDeserializer unchanged.
 */
package io.arenadata.adcc.scheduler.job.jobdata;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.sql.Timestamp;

/**
 * Writes a Timestamp as an ISO-8601 instant, e.g. "2024-05-01T10:00:00.123456Z", keeping the
 * sub-millisecond part that the export positions compare on.
 */
public class TimestampJsonSerializer extends JsonSerializer<Timestamp> {

    @Override
    public void serialize(Timestamp value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeString(value.toInstant().toString());
    }
}
