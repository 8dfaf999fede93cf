/*
 * Reads one parameter value from the adcc.app_config table through JdbcTemplate, binding the name
 * as a query parameter.
 */
package io.arenadata.adcc.dao.impl;

import io.arenadata.adcc.dao.AppConfigDao;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class AppConfigDaoImpl implements AppConfigDao {

    private final JdbcTemplate jdbcTemplate;

    @Override
    public String getParamValue(String paramName) {
        final var query = "SELECT param_value FROM adcc.app_config WHERE param_name = ?";
        // queryForObject expects exactly one row: no match throws EmptyResultDataAccessException,
        // several matches throw IncorrectResultSizeDataAccessException, and a SQL NULL value comes
        // back as null.
        return jdbcTemplate.queryForObject(query,
                String.class,
                paramName);
    }
}
