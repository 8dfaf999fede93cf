/*
 * Builds JPA Criteria predicates for time ranges given in epoch seconds, for JSONB tag searches
 * and for case-insensitive pattern matches. getTimePredicate picks an inclusive between, a
 * lower-bound or an upper-bound predicate from the range, delegating to getFromTimePredicate and
 * convertToDate. The tag and ilike helpers call database functions by name through
 * CriteriaBuilder.function, so functions with those names must be resolvable where the query runs.
 */
package io.arenadata.adcc.ui.common.utils;

import io.arenadata.adcc.common.util.SqlLikePatternUtil;
import io.arenadata.adcc.ui.common.rest.dto.DateTimeRangeDto;

import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Path;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Utilities for making expressions for criteria builder
 */
public class CriteriaPredicateFactoryUtils {

    private CriteriaPredicateFactoryUtils() {
    }

    /**
     * Converts from eagerly, so it must be non-null. A null to gives an at-or-after predicate;
     * otherwise both bounds are inclusive.
     */
    public static Predicate getFromTimePredicate(final CriteriaBuilder criteriaBuilder,
                                                 final Path<Timestamp> path,
                                                 final Long from,
                                                 final Long to) {
        Date fromDate = convertToDate(from);
        return Optional.ofNullable(to)
                .map(CriteriaPredicateFactoryUtils::convertToDate)
                .map(toDate -> criteriaBuilder.between(path, fromDate, toDate))
                .orElse(criteriaBuilder.greaterThanOrEqualTo(path, fromDate));
    }

    public static Optional<Predicate> getTimePredicate(final CriteriaBuilder criteriaBuilder,
                                                       final Path<Timestamp> path,
                                                       final DateTimeRangeDto range) {
        // A null range, or one with both bounds null, adds no predicate. A range with only to set
        // gives an at-or-before predicate.
        if (range == null) {
            return Optional.empty();
        }
        if (range.getFrom() != null) {
            return Optional.of(
                    getFromTimePredicate(criteriaBuilder, path, range.getFrom(), range.getTo())
            );
        }
        if (range.getTo() != null) {
            return Optional.of(criteriaBuilder
                    .lessThanOrEqualTo(path, convertToDate(range.getTo()))
            );
        }
        return Optional.empty();
    }

    /**
     * Reads the value as whole seconds since the epoch, so 60 becomes one minute after it. A null
     * argument fails when it is unboxed.
     */
    public static Date convertToDate(final Long sec) {
        return Date.from(Instant.ofEpochSecond(sec));
    }

    public static List<Predicate> getJsonbTagsPredicates(Collection<String> tags,
                                                         CriteriaBuilder criteriaBuilder,
                                                         Root<?> root) {
        // Returns one predicate per tag in an unmodifiable list and leaves it to the caller to
        // combine them.
        return tags.stream()
                .map(tag -> {
                    // Splits at the first colon only, so "a:b:c" passes key "a" and value "b:c".
                    // Both parts are trimmed, and the tags attribute comes from
                    // ParamNameConstants.TAGS.
                    if (tag.contains(":")) {
                        String[] tagKeyValue = tag.split(":", 2);
                        return criteriaBuilder.isTrue(criteriaBuilder.function("searchInJsonByKeyValue",
                                Boolean.class,
                                new Expression[]{root.get(ParamNameConstants.TAGS),
                                criteriaBuilder.literal(tagKeyValue[0].trim()),
                                criteriaBuilder.literal(tagKeyValue[1].trim())}));
                    } else {
                        // A tag without a colon passes just its trimmed text to the key-only
                        // function.
                        return criteriaBuilder.isTrue(criteriaBuilder.function("searchInJsonByKey",
                                Boolean.class,
                                new Expression[]{root.get(ParamNameConstants.TAGS),
                                criteriaBuilder.literal(tag.trim())}));
                    }
                })
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Runs the value through SqlLikePatternUtil with KEEP_CASE before passing it to the ilike
     * function, and then tests the result for true.
     */
    public static Predicate getILikePredicate(CriteriaBuilder criteriaBuilder, Path<?> parameterPath, String value) {
        return criteriaBuilder.isTrue(criteriaBuilder.function("ilike",
                Boolean.class,
                parameterPath,
                criteriaBuilder.literal(SqlLikePatternUtil.toLikePattern(value, SqlLikePatternUtil.Options.KEEP_CASE))));
    }
}
