/*
 * Reads and updates configuration parameters stored per group, converting their text values to
 * typed Java objects. update loads the group's entities, has checkAndGetValues validate and
 * convert only the changed entries, then builds the full typed parameter map for the group's
 * AppConfigHandler and finally saves the changed raw strings through AppConfigDao. TYPE_MAP is the
 * one place where a parameter type decides how text is parsed, and both validation and default
 * resolution go through it.
 */
package io.arenadata.adcc.ui.domains.appconfig.service.impl;

import io.arenadata.adcc.common.enums.appconfig.AppConfigGroupName;
import io.arenadata.adcc.common.enums.appconfig.AppConfigParamName;
import io.arenadata.adcc.common.enums.appconfig.AppConfigParamType;
import io.arenadata.adcc.ui.common.exception.ResourceNotFoundException;
import io.arenadata.adcc.ui.domains.appconfig.dao.AppConfigDao;
import io.arenadata.adcc.ui.domains.appconfig.dao.entity.AppConfigEntity;
import io.arenadata.adcc.ui.domains.appconfig.mapper.AppConfigMapper;
import io.arenadata.adcc.ui.domains.appconfig.rest.dto.ApplicationConfigUIDto;
import io.arenadata.adcc.ui.domains.appconfig.rest.dto.ConfigGroupUIDto;
import io.arenadata.adcc.ui.domains.appconfig.service.AppConfigHandler;
import io.arenadata.adcc.ui.domains.appconfig.service.AppConfigService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class AppConfigServiceImpl implements AppConfigService {

    /**
     * Parsers per parameter type; a parse failure throws, which checkAndGetValues turns into a
     * type error. DATE expects yyyy-MM-dd, and BOOLEAN never fails: any text other than "true",
     * ignoring case, becomes false.
     */
    private static final Map<AppConfigParamType, Function<String, Object>> TYPE_MAP =
            Map.of(
                    AppConfigParamType.STRING, value -> value,
                    AppConfigParamType.DATE, value -> LocalDate.parse(value, DateTimeFormatter.ISO_LOCAL_DATE),
                    AppConfigParamType.DATETIME, value -> LocalDateTime.parse(value, DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                    AppConfigParamType.BOOLEAN, Boolean::parseBoolean,
                    AppConfigParamType.INTEGER, Integer::parseInt,
                    AppConfigParamType.DOUBLE, Double::parseDouble);
    private final AppConfigDao appConfigDao;
    private final AppConfigMapper appConfigMapper;
    /**
     * One handler per group, keyed with Collectors.toMap, so two handlers reporting the same group
     * make construction fail with IllegalStateException.
     */
    private final Map<AppConfigGroupName, AppConfigHandler> handlers;

    public AppConfigServiceImpl(final AppConfigDao appConfigDao,
                                final AppConfigMapper appConfigMapper,
                                final Collection<AppConfigHandler> handlers) {
        this.appConfigDao = appConfigDao;
        this.appConfigMapper = appConfigMapper;
        this.handlers = handlers.stream().collect(Collectors.toMap(AppConfigHandler::getGroup, Function.identity()));
    }

    @Override
    public Collection<ConfigGroupUIDto> getConfigGroups() {
        return appConfigDao.getConfigGroups()
                .stream()
                .map(entity -> new ConfigGroupUIDto(entity.getName().getValue(), entity.getDescription()))
                .toList();
    }

    @Override
    public Map<AppConfigParamName, ApplicationConfigUIDto> get(final AppConfigGroupName group) {
        Collection<AppConfigEntity> result = appConfigDao.getByGroup(group);
        // A group with no parameter rows counts as nonexistent, so the caller gets
        // ResourceNotFoundException rather than an empty map.
        if (result.isEmpty()) {
            throw new ResourceNotFoundException(String.format("%s group does not exist", group));
        }
        return result.stream().collect(Collectors.toMap(AppConfigEntity::getName, appConfigMapper::toApplicationParameterDto));
    }

    /**
     * synchronized serializes updates on this instance, so two requests cannot read the same
     * current values and interleave handler runs and writes.
     */
    @Override
    public synchronized void update(final AppConfigGroupName group, final Map<AppConfigParamName, String> configs) {
        Map<AppConfigParamName, AppConfigEntity> groupConfigs = appConfigDao.getByGroup(group)
                .stream()
                .collect(Collectors.toMap(AppConfigEntity::getName, Function.identity()));
        Map<AppConfigParamName, Object> values = checkAndGetValues(configs, groupConfigs);
        // When every submitted value equals the stored one, values is empty and neither the
        // handler nor the database is touched.
        if (!values.isEmpty()) {
            // The handler gets every parameter of the group: a changed key takes its new converted
            // value, any other its stored or default value. The HashMap is filled by hand because
            // Collectors.toMap rejects nulls, and a parameter with neither value maps to null.
            // Example: A stored "5" INTEGER changed to "7", B stored null with default "true"
            // BOOLEAN gives {A=7, B=true}.
            Map<AppConfigParamName, Object> parameters = groupConfigs
                    .entrySet()
                    .stream()
                    .collect(
                            HashMap::new,
                            (map, entry) -> map.put(
                                    entry.getKey(),
                                    Optional
                                            .ofNullable(values.get(entry.getKey()))
                                            .orElseGet(() -> getDefaultValue(entry.getValue()))),
                            Map::putAll);
            // The handler runs before the save, so if it throws, updateValues is not reached in
            // this call; groups without a handler skip this step.
            Optional
                    .ofNullable(handlers.get(group))
                    .ifPresent(handler -> handler.execute(parameters));
            // Only changed entries are saved, as the caller's original strings rather than
            // converted objects; in the example above that is {A="7"}.
            Map<AppConfigParamName, String> updateValues = configs.entrySet().stream()
                    .filter(entry -> values.containsKey(entry.getKey()))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            appConfigDao.updateValues(updateValues);
        }
    }

    /**
     * Checks every submitted entry before any is accepted and gathers all problems into one
     * exception; entries equal to the stored value are skipped without error.
     */
    private Map<AppConfigParamName, Object> checkAndGetValues(final Map<AppConfigParamName, String> configs,
                                                              final Map<AppConfigParamName, AppConfigEntity> groupConfigs) {
        Map<AppConfigParamName, Object> values = new HashMap<>();
        Map<AppConfigParamName, String> errors = new HashMap<>();
        configs.forEach((name, value) ->
                Optional
                        .ofNullable(groupConfigs.get(name))
                        .ifPresentOrElse(
                                config -> {
                                    // Compared with the stored value only, so with stored null and
                                    // default "true", submitting "true" still counts as a change
                                    // and is saved.
                                    if (!Objects.equals(config.getValue(), value)) {
                                        try {
                                            String[] dictionary = config.getDictionary();
                                            String defaultValue = config.getDefaultValue();
                                            // A non-empty dictionary limits the value to its
                                            // listed strings, matched exactly; a null or empty one
                                            // allows any value.
                                            if (dictionary != null && dictionary.length > 0 && !Arrays.asList(dictionary).contains(value)) {
                                                errors.put(name, "New value isn't in the allowed values for this parameter: " +
                                                        Arrays.toString(dictionary));
                                            } else if (defaultValue != null && !defaultValue.isEmpty() && value.isEmpty()) {
                                                errors.put(name, String.format("New param value cannot be empty if the default value is set (%s)",
                                                        defaultValue));
                                            } else {
                                                values.put(config.getName(), TYPE_MAP.get(config.getType()).apply(value));
                                            }
                                        } catch (Exception e) {
                                            // Any exception from the checks or the parser lands
                                            // here, so "abc" for an INTEGER parameter reports the
                                            // required type name.
                                            errors.put(name, "Invalid param type, required type - " + config.getType().name());
                                        }
                                    }
                                },
                                () -> errors.put(name, "Invalid param name")));
        // The message joins "NAME : reason" pairs with "; " in HashMap order, not request order.
        if (!errors.isEmpty()) {
            throw new IllegalArgumentException(errors
                    .entrySet()
                    .stream()
                    .map(entry -> entry.getKey() + " : " + entry.getValue())
                    .collect(Collectors.joining("; ")));
        }
        return values;
    }

    /**
     * Stored text if present, else the default, converted through TYPE_MAP; null when both are
     * null. Stored null with default "10" on an INTEGER gives 10.
     */
    private Object getDefaultValue(final AppConfigEntity entity) {
        String value = Optional.ofNullable(entity.getValue()).orElseGet(entity::getDefaultValue);
        return value == null ? null : TYPE_MAP.get(entity.getType()).apply(value);
    }
}
