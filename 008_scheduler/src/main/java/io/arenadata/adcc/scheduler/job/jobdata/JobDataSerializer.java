/*
 * Turns job data objects into JSON strings stored in a Quartz job data map and reads them back,
 * stamping each write with the schema version. The ObjectMapper comes from the Spring builder,
 * extended with a module for java.sql.Timestamp. JobDataMigrator uses toJobDataMap and deserialize
 * around its migrations.
 */
package io.arenadata.adcc.scheduler.job.jobdata;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.sql.Timestamp;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.quartz.JobDataMap;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class JobDataSerializer {

    /**
     * Every write stores this as the string "1" under SCHEMA_VERSION_KEY; nothing in this class
     * reads it back.
     */
    public static final int CURRENT_SCHEMA_VERSION = 1;
    private final ObjectMapper objectMapper;

    public JobDataSerializer(Jackson2ObjectMapperBuilder builder) {
        ObjectMapper mapper = builder.build();
        mapper.registerModule(createTimestampModule());
        this.objectMapper = mapper;
    }

    private SimpleModule createTimestampModule() {
        SimpleModule module = new SimpleModule();
        module.addSerializer(Timestamp.class, new TimestampJsonSerializer());
        module.addDeserializer(Timestamp.class, new TimestampJsonDeserializer());
        return module;
    }

    /**
     * Returns empty instead of throwing in four cases: a null or empty map, a missing key, a
     * non-string value that getString cannot cast, or malformed JSON. Only the failures caught by
     * the catch block are logged, at warn level.
     */
    public <T> Optional<T> deserialize(JobDataMap jobDataMap, Class<T> clazz, JobDataKey key) {
        if (jobDataMap == null || jobDataMap.isEmpty()) {
            return Optional.empty();
        }

        try {
            String jsonStr = jobDataMap.getString(key.getValue());
            if (jsonStr == null) {
                return Optional.empty();
            }
            return Optional.of(objectMapper.readValue(jsonStr, clazz));
        } catch (Exception e) {
            log.warn("Failed to deserialize jobDataMap for class {}: {}", clazz.getName(), e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Writes into the caller's map, overwriting the version and the given key but leaving every
     * other entry in place, unlike toJobDataMap, which starts from an empty map.
     */
    public void updateJobData(JobDataMap jobDataMap, Object jobDataObj, JobDataKey key) {
        jobDataMap.put(JobDataKey.SCHEMA_VERSION_KEY.getValue(), String.valueOf(CURRENT_SCHEMA_VERSION));
        jobDataMap.put(key.getValue(), toJson(jobDataObj));
    }

    public JobDataMap toJobDataMap(Object jobDataObj, JobDataKey key) {
        JobDataMap jobDataMap = new JobDataMap();
        jobDataMap.put(JobDataKey.SCHEMA_VERSION_KEY.getValue(), String.valueOf(CURRENT_SCHEMA_VERSION));
        jobDataMap.put(key.getValue(), toJson(jobDataObj));
        return jobDataMap;
    }

    public String toJson(Object jobDataObj) {
        try {
            return objectMapper.writeValueAsString(jobDataObj);
        } catch (Exception e) {
            // Serialization errors are not swallowed like read errors; they surface as an
            // unchecked exception that keeps the cause.
            throw new RuntimeException("Failed to serialize object to json string", e);
        }
    }
}
