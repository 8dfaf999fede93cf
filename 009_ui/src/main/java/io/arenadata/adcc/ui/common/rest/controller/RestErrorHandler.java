/*
 * Turns exceptions thrown while handling web requests into HTTP error responses whose body is an
 * ApiErrorResponseDto holding a status code, optional field errors and a message. Each annotated
 * handler fixes its status through @ResponseStatus and mostly reports the message of the deepest
 * cause in the exception chain, so text from a wrapped error reaches the client. Three overrides
 * of the Spring base class reshape framework errors for invalid request bodies, unreadable JSON
 * and missing query parameters. For body validation, the private helper builds a list of field
 * errors sorted by field name.
 */
package io.arenadata.adcc.ui.common.rest.controller;

import static org.springframework.http.HttpStatus.BAD_REQUEST;

import com.fasterxml.jackson.databind.JsonMappingException;

import io.arenadata.adcc.common.exception.MigrationException;
import io.arenadata.adcc.ui.common.exception.DatabaseUnavailableException;
import io.arenadata.adcc.ui.common.exception.LdapServiceException;
import io.arenadata.adcc.ui.common.exception.ResourceNotFoundException;
import io.arenadata.adcc.ui.common.exception.ServiceUnavailableException;
import io.arenadata.adcc.ui.common.exception.SetClusterGucCommandException;
import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.common.rest.dto.error.ErrorValidationDto;

import jakarta.persistence.NoResultException;
import jakarta.validation.ConstraintViolationException;

import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Comparator;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.postgresql.util.PSQLException;
import org.springframework.beans.TypeMismatchException;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.ldap.NamingException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.validation.BindException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

/**
 * This is the central exception handler class that is responsible for mapping
 * various exceptions into a suitable HTTP response. The RestErrorHandler
 * handles responses for validation exceptions generically by assuming some specific
 * exception classes.
 */
@RestControllerAdvice
public class RestErrorHandler extends ResponseEntityExceptionHandler {

    /**
     * The message is taken from the deepest cause, so an unresolved address wrapped several layers
     * deep still reaches the client as a 400 with the connection hint below.
     */
    @ExceptionHandler(IllegalArgumentException.class)
    @ResponseStatus(BAD_REQUEST)
    public ApiErrorResponseDto handleError(final IllegalArgumentException e) {
        var rootCause = ExceptionUtils.getRootCause(e);
        String message;

        if (rootCause instanceof UnknownHostException) {
            var hostName = rootCause.getMessage();
            // The cause's message is used as the host, so a message of db-host-1 gives "Connection
            // error to host. Unknown host: db-host-1. Check that the entered address is correct".
            message = String.format("Connection error to host. Unknown host: %s. Check that the entered address is correct", hostName);
        } else {
            message = rootCause.getMessage();
        }

        return new ApiErrorResponseDto(BAD_REQUEST.value(), null, message);
    }

    @ExceptionHandler(PSQLException.class)
    @ResponseStatus(BAD_REQUEST)
    public ApiErrorResponseDto handleError(final PSQLException e) {
        String message = ExceptionUtils.getRootCause(e).getMessage();
        // Double quotes are removed, so relation "orders" does not exist becomes relation orders
        // does not exist.
        message = message.replace("\"", "");
        return new ApiErrorResponseDto(BAD_REQUEST.value(), null, message);
    }

    @ExceptionHandler(IllegalStateException.class)
    @ResponseStatus(BAD_REQUEST)
    public ApiErrorResponseDto handleError(final IllegalStateException e) {
        return new ApiErrorResponseDto(BAD_REQUEST.value(), null, ExceptionUtils.getRootCause(e).getMessage());
    }

    /**
     * The profile check looks at the outer exception's own message, while the fallback reports the
     * deepest cause.
     */
    @ExceptionHandler(HttpClientErrorException.class)
    @ResponseStatus(BAD_REQUEST)
    public ApiErrorResponseDto handleError(final HttpClientErrorException e) {
        String message = e.getMessage();
        // Keep only the part from "Db profile" up to the last closing bracket
        if (message.contains("Db profile")) {
            int dbProfileIndex = message.indexOf("Db profile");
            int lastBrackets = message.lastIndexOf("]");
            // For a message 400: "[Db profile p1 is busy]" the result is Db profile p1 is busy],
            // since the cut runs through the last closing bracket inclusive.
            String substring = message.substring(dbProfileIndex, lastBrackets + 1);

            return new ApiErrorResponseDto(BAD_REQUEST.value(), null, substring);
        }
        return new ApiErrorResponseDto(BAD_REQUEST.value(), null, ExceptionUtils.getRootCause(e).getMessage());
    }

    /**
     * Authorization failures become 403 with the deepest cause's message.
     */
    @ExceptionHandler(AccessDeniedException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public ApiErrorResponseDto handleError(final AccessDeniedException e) {
        return new ApiErrorResponseDto(HttpStatus.FORBIDDEN.value(), null, ExceptionUtils.getRootCause(e).getMessage());
    }

    /**
     * This handler and the NoResultException handler below both map to 404 and echo the deepest
     * cause's message.
     */
    @ExceptionHandler(ResourceNotFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ApiErrorResponseDto handleError(final ResourceNotFoundException e) {
        return new ApiErrorResponseDto(HttpStatus.NOT_FOUND.value(), null, ExceptionUtils.getRootCause(e).getMessage());
    }

    @ExceptionHandler(NoResultException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ApiErrorResponseDto handleError(final NoResultException e) {
        return new ApiErrorResponseDto(HttpStatus.NOT_FOUND.value(), null, ExceptionUtils.getRootCause(e).getMessage());
    }

    @ExceptionHandler(ConstraintViolationException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ApiErrorResponseDto handleError(final ConstraintViolationException e) {
        return new ApiErrorResponseDto(BAD_REQUEST.value(), null, ExceptionUtils.getRootCause(e).getMessage());
    }

    /**
     * Reported as 503, unlike most other handlers, which use 400.
     */
    @ExceptionHandler(ServiceUnavailableException.class)
    @ResponseStatus(HttpStatus.SERVICE_UNAVAILABLE)
    public ApiErrorResponseDto handleError(final ServiceUnavailableException e) {
        return new ApiErrorResponseDto(HttpStatus.SERVICE_UNAVAILABLE.value(), null,
                                       ExceptionUtils.getRootCause(e).getMessage());
    }

    /**
     * Builds the text from the database name instead of the exception message, e.g. orders gives
     * orders database is unavailable.
     */
    @ExceptionHandler(DatabaseUnavailableException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ApiErrorResponseDto handleError(final DatabaseUnavailableException e) {
        return new ApiErrorResponseDto(BAD_REQUEST.value(), null,
            String.format("%s database is unavailable", e.getDatabaseName()));
    }

    @ExceptionHandler(MethodArgumentTypeMismatchException.class)
    @ResponseStatus(BAD_REQUEST)
    public ApiErrorResponseDto handleError(final MethodArgumentTypeMismatchException e) {
        return new ApiErrorResponseDto(BAD_REQUEST.value(), null, ExceptionUtils.getRootCause(e).getMessage());
    }

    /**
     * Migration failures are reported as 409 Conflict.
     */
    @ExceptionHandler(MigrationException.class)
    @ResponseStatus(HttpStatus.CONFLICT)
    public ApiErrorResponseDto handleError(final MigrationException e) {
        return new ApiErrorResponseDto(HttpStatus.CONFLICT.value(), null,
                ExceptionUtils.getRootCause(e).getMessage());
    }

    @ExceptionHandler(SetClusterGucCommandException.class)
    @ResponseStatus(BAD_REQUEST)
    public ApiErrorResponseDto handleError(final SetClusterGucCommandException e) {
        // Uses the exception's own message rather than its deepest cause, as the LDAP service
        // handler below also does, so text from any wrapped cause is not shown.
        return new ApiErrorResponseDto(BAD_REQUEST.value(), null, e.getMessage());
    }

    @ExceptionHandler(NamingException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ApiErrorResponseDto handleError(final NamingException e) {
        return new ApiErrorResponseDto(BAD_REQUEST.value(), null, ExceptionUtils.getRootCause(e).getMessage());
    }

    @ExceptionHandler(LdapServiceException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ApiErrorResponseDto handleError(final LdapServiceException e) {
        return new ApiErrorResponseDto(BAD_REQUEST.value(), null, e.getMessage());
    }


    /**
     * The body's status comes from the status the base class passes in, while the response status
     * is fixed at 400; the body carries the sorted field errors with the message Validation error.
     */
    @Override
    public ResponseEntity<Object> handleMethodArgumentNotValid(final MethodArgumentNotValidException e, final HttpHeaders headers, final HttpStatusCode status, final WebRequest request) {
        return new ResponseEntity<>(new ApiErrorResponseDto(status.value(), getErrorMessage(e), "Validation error"), headers, HttpStatus.BAD_REQUEST);
    }

    @Override
    public ResponseEntity<Object> handleHttpMessageNotReadable(HttpMessageNotReadableException exception, HttpHeaders headers, HttpStatusCode status, WebRequest request) {
        // Without a JsonMappingException cause the framework exception's own message is returned
        // unchanged.
        String message = exception.getMessage();
        var cause = exception.getCause();

        // Strip Jackson's source location from the mapping error message
        if (cause instanceof JsonMappingException) {
            String messageFromEx = cause.getMessage();
            // A message like Cannot deserialize value of type int from String "x"\n at [Source:
            // ...; line: 1] is cut before the location; when the marker is absent (index -1) the
            // whole cause message is kept.
            int i = messageFromEx.indexOf("\n at [Source:");
            message = i >= 0 ? messageFromEx.substring(0, i) : messageFromEx;
        }

        return new ResponseEntity<>(new ApiErrorResponseDto(BAD_REQUEST.value(), null, message), headers, BAD_REQUEST);
    }

    /**
     * The response status is the one handed in by the base class, while the code in the body is
     * always 400.
     */
    @Override
    protected ResponseEntity<Object> handleMissingServletRequestParameter(MissingServletRequestParameterException ex,
                                                                          HttpHeaders headers,
                                                                          HttpStatusCode status,
                                                                          WebRequest request) {
        return new ResponseEntity<>(
                new ApiErrorResponseDto(BAD_REQUEST.value(), null, ex.getMessage()),
                headers, status
        );
    }


    /**
     * Only field-level errors are read, so object-level errors of the binding result do not
     * appear; the result is sorted by field name and cannot be modified.
     */
    private Collection<ErrorValidationDto> getErrorMessage(final BindException e) {
        return e.getBindingResult()
                .getFieldErrors().stream()
                .map(error -> {
                    // Conversion failures report the message of the deepest cause of the unwrapped
                    // TypeMismatchException, not the binding's default message.
                    if ("typeMismatch".equals(error.getCode())) {
                        var exception = error.unwrap(TypeMismatchException.class);
                        var rootCause = ExceptionUtils.getRootCause(exception);
                        String message;

                        // Falls back to Mismatch error when no cause message can be found.
                        if (rootCause != null) {
                            message = rootCause.getMessage();
                        } else {
                            message = "Mismatch error";
                        }

                        return new ErrorValidationDto(error.getField(), error.getRejectedValue(), message);
                    }

                    // Other validation failures keep the default message from the constraint,
                    // together with the field name and the rejected value.
                    return new ErrorValidationDto(error.getField(), error.getRejectedValue(), error.getDefaultMessage());
                })
                .sorted(Comparator.comparing(ErrorValidationDto::getField))
                .collect(Collectors.toUnmodifiableList());
    }

}
