/*
 * Static helpers used when turning query records into UI values: percentage and per-second
 * arithmetic for metrics, durations and refresh checks measured against SYSTEM_CLOCK, the choice
 * between compressed and plain query or plan text, and the choice of which error to show. The
 * @Named methods are MapStruct qualifiers that mapping definitions pick by name. They read entity
 * getters and pass the work on to UITransformers or to the one decompressor instance held in a
 * static field.
 */
package io.arenadata.adcc.ui.common.utils;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.common.service.Decompressor;
import io.arenadata.adcc.common.service.impl.StringDecompressor;
import io.arenadata.adcc.ui.domains.query.dao.entity.AbstractQueryEntity;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryDetailsEntity;
import io.arenadata.adcc.ui.domains.query.rest.dto.PlanUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryErrorUIDto;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.OptionalDouble;
import java.util.OptionalLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.mapstruct.Named;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

import static io.arenadata.adcc.common.CommonConfiguration.SYSTEM_CLOCK;
import static java.sql.Timestamp.from;
import static java.util.Optional.of;
import static java.util.Optional.ofNullable;

public class Utils {

    /**
     * Holds the names of the QueryStatus.FINISHED constants as strings in an unmodifiable set, so
     * string statuses can be checked with contains. ACTIVE_STATUSES below does the same for
     * QueryStatus.ACTIVE.
     */
    public static final Collection<String> FINISH_STATUSES = QueryStatus.FINISHED.stream()
            .map(Enum::name)
            .collect(Collectors.toUnmodifiableSet());
    public static final Collection<String> ACTIVE_STATUSES = QueryStatus.ACTIVE.stream()
            .map(Enum::name)
            .collect(Collectors.toUnmodifiableSet());

    /**
     * Single decompressor shared by getQueryText, getPlanText and every other caller of
     * getDecompressedText.
     */
    private static final Decompressor<String> stringDecompressor = new StringDecompressor();

    private Utils() {
    }

    /**
     * Skew in percent measures how far the mean falls below the maximum. For 2, 4 and 6 the mean
     * is 4 and 1 - 4/6 is 0.333, which gives 33. No items gives 0. All zeros give 0/0, and
     * Math.round of NaN is 0.
     */
    public static long getSkew(final long ... items) {
        final OptionalDouble avg = LongStream.of(items).average();
        final OptionalLong max = LongStream.of(items).max();
        return avg.isPresent() && max.isPresent() ? Math.round((1-avg.getAsDouble()/max.getAsLong())*100) : 0;
    }

    /**
     * Percent of the estimate reached, rounded: 150 tuples against an estimate of 200 gives 75,
     * and values past the estimate go above 100.
     */
    public static long getPlanProgress(final long tuplesCountSum, final double estimated){
        return Math.round((double) tuplesCountSum / estimated * 100);
    }

    public static List<String> getAuthoritiesFromUserDetails(UserDetails loggedUser) {
        return loggedUser.getAuthorities().stream()
                .map(GrantedAuthority::getAuthority)
                .collect(Collectors.toUnmodifiableList());
    }

    public static Double getValuePerSec(Double value, int interval) {
        return value == null ? null : value / interval;

    }

    /**
     * Integer division truncates, so 7 over an interval of 2 gives 3. An interval of 0 throws
     * ArithmeticException here, while the Double overload gives infinity or NaN instead.
     */
    public static Long getValuePerSec(Long value, int interval) {
        return value == null ? null : value / interval;
    }


    /**
     * True when there is no end time, or while endTime plus the delay in seconds is still after
     * the current SYSTEM_CLOCK time. An end at 12:00:00 with a 30 second delay needs a refresh
     * until 12:00:30.
     */
    public static boolean isSystemMetricsRefreshNeeded(final Timestamp endTime, int metricsUpdateDelay) {
        return ofNullable(endTime)
                .map(time -> endTime.toLocalDateTime()
                        .plusSeconds(metricsUpdateDelay)
                        .isAfter(LocalDateTime.now(SYSTEM_CLOCK)))
                .orElse(true);
    }

    /**
     * A stored value that is null or 0 counts as absent, and the duration is then computed from
     * the two timestamps instead.
     */
    public static long getDiffTime(final Long value, final Timestamp time1, final Timestamp time2) {
        return ofNullable(value)
                .filter(val -> val != 0)
                .orElseGet(() -> getDurationSeconds(time1, time2));
    }

    /**
     * Whole seconds from time1 to time2, or to now when time2 is null. A null start, or an end not
     * after the start, yields 0, and 1500 ms truncates to 1.
     */
    public static long getDurationSeconds(final Timestamp time1, final Timestamp time2) {

        return time1 == null ? 0 : of(ofNullable(time2).orElse(from(SYSTEM_CLOCK.instant())))
                              .filter(time1::before)
                              .map(val -> (val.getTime() - time1.getTime()) / 1000)
                              .orElse(0L);
    }

    @Named("queryRunTime")
    public static long getRunTime(AbstractQueryEntity query) {
        return Utils.getDiffTime(query.getRunTime(), query.getRunAt(), query.getFinishAt());
    }

    @Named("queryText")
    public static String getQueryText(AbstractQueryEntity input) {
        final String result;
        // Non-empty compressed bytes take priority. A null or empty array falls back to the plain
        // text, and getPlanText follows the same rule.
        if (input.getQueryTextCompressed() != null &&
                input.getQueryTextCompressed().length > 0) {
            result = getDecompressedText(input.getQueryTextCompressed());
        } else {
            result = input.getQueryText();
        }
        return result;
    }

    @Named("planText")
    public static String getPlanText(AbstractQueryEntity input) {
        final String result;
        if (input.getPlanTextCompressed() != null &&
                input.getPlanTextCompressed().length > 0) {
            result = getDecompressedText(input.getPlanTextCompressed());
        } else {
            result = input.getPlanText();
        }
        return result;
    }

    /**
     * Prefers the first error whose slice id is null or 0, falls back to the first error of any
     * slice, and returns null when there are no errors.
     */
    @Named("queryError")
    public static QueryErrorUIDto getError(QueryDetailsEntity input) {
        return input.getErrors()
                .stream()
                .filter(val -> val.getSliceId() == null || val.getSliceId() == 0)
                .findFirst()
                .or(() -> input.getErrors()
                        .stream()
                        .findFirst())
                .map(UITransformers::queryErrorUIDto)
                .orElse(null);
    }

    @Named("queryNodes")
    public static List<PlanUIDto> getQueryNodes(QueryDetailsEntity input) {
        return UITransformers.planUIDto(input);
    }
    /**
     * Returns epoch milliseconds; a null timestamp throws NullPointerException.
     */
    @Named("timestampToLong")
    public static Long getTimestampToLong(Timestamp timestamp) {
        return timestamp.getTime();
    }

    public static String getDecompressedText(final byte[] bytes) {
        return stringDecompressor.decompress(bytes);
    }

    /**
     * @param predicates collection of predicates
     * @param <T>        type of element
     * @return method returns combined predicates by "AND" clause. In case no predicates
     * are passed in, predicate that always `true` is returned (i.e. no filtering is applied)
     */
    public static <T> Predicate<T> matchingAll(Collection<Predicate<T>> predicates) {
        return predicates.stream()
                .reduce(Predicate::and)
                .orElseGet(() -> to -> true);
    }
}
