/*
 * Maps one audit_auth row recording an authentication event. Rows are written through the named
 * native query AuditAuth.create, which AuditAuthDaoImpl.create runs, and read back through the
 * criteria search in AuditAuthDaoImpl.getAuths. The class itself has only getters. The three
 * enum-typed columns travel as plain strings both ways: the insert casts them into database enum
 * types, and the read transformers cast them back to text.
 */
package io.arenadata.adcc.ui.domains.audit.dao.entity;

import io.arenadata.adcc.querydb.type.EnumToStringType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.NamedNativeQuery;
import jakarta.persistence.Table;

import java.sql.Timestamp;

import org.hibernate.annotations.ColumnTransformer;
import org.hibernate.annotations.Type;

/**
 * Each enum parameter is a constant name passed as text and cast to its database enum type inside
 * the SQL, so an unknown name fails in the database, not in Java. Hibernate replaces {h-schema}
 * with the configured default schema.
 */
@NamedNativeQuery(
        name = "AuditAuth.create",
        query = "INSERT INTO {h-schema}audit_auth (time, username, session_time, session, host," +
                " auth_type, type, result, message) VALUES (" +
                ":time, :username, :session_time, :session," +
                " :host,  CAST(:auth_type AS {h-schema}audit_auth_type)," +
                " CAST(:type AS {h-schema}audit_auth_action_type)," +
                " CAST(:result AS {h-schema}audit_auth_result), :message)"
)
@Table(name = "audit_auth")
@Entity
public class AuditAuthEntity {

    /**
     * IDENTITY means the database assigns id on insert, which is why the native insert leaves this
     * column out.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column
    private Integer id;

    @Column
    private Timestamp time;

    private String    username;

    @Column(name = "session_time")
    private Timestamp sessionTime;

    @Column
    private String    session;

    @Column
    private String    host;

    /**
     * The ::text read transformer makes the select return the enum label as text, which is what
     * lets it land in a String field.
     */
    @Column(name = "auth_type")
    @Type(EnumToStringType.class)
    @ColumnTransformer(read = "auth_type::text")
    private String    authType;

    @Column
    @Type(EnumToStringType.class)
    @ColumnTransformer(read = "type::text")
    private String    type;

    @Column
    @Type(EnumToStringType.class)
    @ColumnTransformer(read = "result::text")
    private String    result;

    @Column
    private String    message;


    public Integer getId() {
        return id;
    }

    public Timestamp getTime() {
        return time;
    }

    public String getUsername() {
        return username;
    }

    public Timestamp getSessionTime() {
        return sessionTime;
    }

    public String getSession() {
        return session;
    }

    public String getHost() {
        return host;
    }

    public String getAuthType() {
        return authType;
    }

    public String getType() {
        return type;
    }

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

}
