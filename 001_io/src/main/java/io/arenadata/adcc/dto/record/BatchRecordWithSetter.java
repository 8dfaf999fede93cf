package io.arenadata.adcc.dto.record;

import org.springframework.jdbc.core.ParameterizedPreparedStatementSetter;

/**
 * More powerful alternative for batch updater.
 *
 * @param <T> capture of type set on client side
 */
public interface BatchRecordWithSetter<T extends BatchRecordWithSetter<T>> extends BatchRecord {
    @Override
    default Object[] getArgs() {
        // Records of this kind supply values only through getSetter, so the plain argument path
        // fails fast.
        throw new IllegalStateException("Such function should not be invoked for BatchRecordWithSetter");
    }

    /**
     * See interface description for {@link ParameterizedPreparedStatementSetter}
     *
     * @return setter for batch update
     */
    ParameterizedPreparedStatementSetter<T> getSetter();
}
