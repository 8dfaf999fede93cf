/*
 * Maps a String-to-String map to a jsonb column through a Jackson ObjectMapper held per instance.
 * Reads parse the column text as JSON into a Map, and writes serialize the map to a JSON string
 * bound as type OTHER. SQL NULL maps to null in both directions. JSON errors are rethrown as
 * IllegalStateException carrying the Jackson message.
 */
package io.arenadata.adcc.querydb.type;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

import org.hibernate.engine.spi.SharedSessionContractImplementor;

public class TagType extends AbstractDataType<Map<String, String>> {
    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, String> nullSafeGet(ResultSet rs,
            int position,
            SharedSessionContractImplementor session,
            Object owner) throws SQLException {
        String cellContent = rs.getString(position);
        if (cellContent == null) {
            return null;
        }
        try {
            // Parsing targets the raw Map class, so value types follow the JSON: {"env":"prod"}
            // gives a String value, while a JSON number gives a numeric one.
            return (Map<String, String>) mapper.readValue(cellContent.getBytes(StandardCharsets.UTF_8),
                    returnedClass());
        } catch (IOException ex) {
            throw new IllegalStateException("Failed convert String to Map: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void nullSafeSet(PreparedStatement st,
            Map<String, String> value,
            int position,
            SharedSessionContractImplementor session) throws SQLException {
        if (value == null) {
            st.setNull(position, Types.OTHER);
            return;
        }
        try {
            st.setObject(position, mapper.writeValueAsString(value), Types.OTHER);
        } catch (IOException ex) {
            throw new IllegalStateException("Failed convert Map to String: " + ex.getMessage(), ex);
        }
    }

    @Override
    public String getTypeName() {
        // Only the base class's array binding uses this name, and nullSafeSet here overrides that
        // binding.
        return "jsonb";
    }

    @Override
    @SuppressWarnings("unchecked")
    public Class<Map<String, String>> returnedClass() {
        return (Class<Map<String, String>>) (Class) Map.class;
    }
}
