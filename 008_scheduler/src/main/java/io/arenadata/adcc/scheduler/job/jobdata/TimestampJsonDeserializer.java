/*
 * Takes the current token's value as a string and hands it to Instant.parse, then wraps the result
 * in a Timestamp. Text that Instant.parse cannot read throws rather than producing null.
 */
package io.arenadata.adcc.scheduler.job.jobdata;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.sql.Timestamp;
import java.time.Instant;

/**
 * Reads the ISO-8601 instant written by TimestampJsonSerializer back into a Timestamp.
 */
public class TimestampJsonDeserializer extends JsonDeserializer<Timestamp> {

    @Override
    public Timestamp deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        return Timestamp.from(Instant.parse(p.getValueAsString()));
    }
}
