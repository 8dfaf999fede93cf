/*
 * Converts authentication audit entities to UI DTOs in the form MapStruct generates. The string
 * columns that hold enum names become constants, and a zero transaction becomes an absent value.
 * Both methods read every property first and then build the immutable DTO through its constructor.
 */
package io.arenadata.adcc.ui.domains.audit.mapper;

import io.arenadata.adcc.common.enums.audit.auth.AuditAuthActionType;
import io.arenadata.adcc.common.enums.audit.auth.AuditAuthResult;
import io.arenadata.adcc.common.enums.audit.auth.AuditAuthType;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuditAuthAdbEntity;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuditAuthEntity;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditAuthAdbDetailsUIDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditAuthUIDto;

import java.sql.Timestamp;

import org.springframework.stereotype.Component;

@Component
public class AuditAuthMapperImpl implements AuditAuthMapper {

    @Override
    public AuditAuthUIDto toAuditAuthUIDto(AuditAuthEntity authEntity) {
        // A null entity maps to a null DTO instead of throwing.
        if ( authEntity == null ) {
            return null;
        }

        Integer id = null;
        Timestamp time = null;
        Timestamp sessionTime = null;
        String username = null;
        String session = null;
        String host = null;
        String message = null;
        AuditAuthType authType = null;
        AuditAuthActionType type = null;
        AuditAuthResult result = null;

        id = authEntity.getId();
        time = authEntity.getTime();
        sessionTime = authEntity.getSessionTime();
        username = authEntity.getUsername();
        session = authEntity.getSession();
        host = authEntity.getHost();
        message = authEntity.getMessage();
        // Enum.valueOf needs the stored string to match a constant name exactly. Otherwise it
        // throws IllegalArgumentException. A null column stays null.
        if ( authEntity.getAuthType() != null ) {
            authType = Enum.valueOf( AuditAuthType.class, authEntity.getAuthType() );
        }
        if ( authEntity.getType() != null ) {
            type = Enum.valueOf( AuditAuthActionType.class, authEntity.getType() );
        }
        if ( authEntity.getResult() != null ) {
            result = Enum.valueOf( AuditAuthResult.class, authEntity.getResult() );
        }

        // The constructor takes its arguments by position. If the DTO's field order changes, this
        // call must change to match.
        AuditAuthUIDto auditAuthUIDto = new AuditAuthUIDto( id, time, sessionTime, username, session, host, message, authType, type, result );

        return auditAuthUIDto;
    }

    @Override
    public AuditAuthAdbDetailsUIDto toAuditAuthAdbUIDto(AuditAuthAdbEntity authAdbEntity) {
        // A null entity yields a null DTO.
        if ( authAdbEntity == null ) {
            return null;
        }

        Integer transaction = null;
        String pid = null;
        String database = null;
        Integer port = null;
        String segment = null;
        String cmdCount = null;

        // A zero transaction is treated as absent. For example, 0 gives null in the DTO, while 57
        // is passed through as 57.
        if ( authAdbEntity.getTransaction() != 0 ) {
            transaction = authAdbEntity.getTransaction();
        }
        pid = authAdbEntity.getPid();
        database = authAdbEntity.getDatabase();
        port = authAdbEntity.getPort();
        segment = authAdbEntity.getSegment();
        cmdCount = authAdbEntity.getCmdCount();

        // The transaction is the fifth constructor argument, after segment. This differs from the
        // order in which the locals are declared.
        AuditAuthAdbDetailsUIDto auditAuthAdbDetailsUIDto = new AuditAuthAdbDetailsUIDto( pid, database, port, segment, transaction, cmdCount );

        return auditAuthAdbDetailsUIDto;
    }
}
