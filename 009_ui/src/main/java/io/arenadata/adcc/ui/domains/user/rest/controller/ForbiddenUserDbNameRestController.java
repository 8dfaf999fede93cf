/*
 * Serves the admin API for database bans on users: listing them, fetching one user's bans, saving
 * bans and removing them. Each handler passes the logged-in user to ForbiddenUserDbNameService
 * along with its inputs. Read results are turned into UI DTOs by UITransformers. Writes regroup
 * the request's per-cluster database lists into a map keyed by cluster id before the service sees
 * them. The only state is the injected service, so requests share nothing else.
 */
package io.arenadata.adcc.ui.domains.user.rest.controller;

import io.arenadata.adcc.ui.common.rest.dto.error.ApiErrorResponseDto;
import io.arenadata.adcc.ui.common.utils.UITransformers;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterUIDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ForbiddenUserDbCriteriaDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ForbiddenUserDbNameUIDto;
import io.arenadata.adcc.ui.domains.user.service.ForbiddenUserDbNameService;
import io.arenadata.adcc.ui.security.LoggedUser;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springdoc.core.annotations.ParameterObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping(value = "/api/admin/forbidden-user-db-names", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "ForbiddenUserDbName")
public class ForbiddenUserDbNameRestController {

    /**
     * Sole collaborator, set once by the constructor; every endpoint delegates to it.
     */
    private final ForbiddenUserDbNameService forbiddenUserDbNameService;

    public ForbiddenUserDbNameRestController(final ForbiddenUserDbNameService forbiddenUserDbNameService) {
        this.forbiddenUserDbNameService = forbiddenUserDbNameService;
    }

    @GetMapping
    @ResponseStatus(HttpStatus.OK)
    @Operation(
        description = "Returns a list of users and clusters with databases that the user does not have access to",
        responses = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(
                responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are not enough permissions to execute this request. You must have the \"MANAGE_USERS\" privilege")
        }
    )
    public Collection<ForbiddenUserDbNameUIDto> getForbiddenDbUsers(@LoggedUser final UserDetails loggedUser,
                                                                    @Valid @ParameterObject final ForbiddenUserDbCriteriaDto criteriaDto) {
        // Streams the service's collection, maps each entry with UITransformers and collects to an
        // unmodifiable list, so the response can't be altered after it leaves here. An empty
        // service result becomes an empty JSON array.
        return forbiddenUserDbNameService.get(loggedUser, criteriaDto).stream()
            .map(UITransformers::forbiddenUserDbNameUIDto)
            .collect(Collectors.toUnmodifiableList());
    }

    @GetMapping("/{username}")
    @ResponseStatus(HttpStatus.OK)
    @Operation(
        description = "Returns user and clusters with databases that the user does not have access to",
        responses = {
            @ApiResponse(responseCode = "200", description = "OK"),
            @ApiResponse(
                responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are not enough permissions to execute this request. You must have the \"MANAGE_USERS\" privilege")
        }
    )
    public ForbiddenUserDbNameUIDto getForbiddenDbUserByName(@LoggedUser final UserDetails loggedUser,
                                                             @PathVariable("username") final String username) {
        // The service result goes straight into the transformer with no check here, so any
        // handling of an unknown username happens inside getByUsername.
        return UITransformers.forbiddenUserDbNameUIDto(forbiddenUserDbNameService.getByUsername(loggedUser, username));
    }

    @PostMapping
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
        description = "Prohibits user access to the specified databases in the ADB cluster",
        responses = {
            @ApiResponse(responseCode = "204", description = "OK"),
            @ApiResponse(
                responseCode = "400",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "Bad request"),
            @ApiResponse(
                responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are not enough permissions to execute this request." +
                    "You must have the \"MANAGE_USERS\" privilege")
        }
    )
    public void forbidUserAccess(@LoggedUser final UserDetails loggedUser,
                                 @Valid @RequestBody final Collection<ForbiddenUserDbNameUIDto> dtoCollection) {
        // Each user in the body is saved by its own service call, in the collection's iteration
        // order. An empty body makes no calls and still answers 204.
        dtoCollection.forEach(dto -> {
            // Groups by cluster id and merges every listed database into one set per id, so
            // repeated clusters and duplicate names collapse. For example, [{id 1, dbs [a,b]}, {id
            // 1, dbs [b,c]}, {id 2, dbs []}] gives {1=[a,b,c], 2=[]}. A cluster with a null id
            // makes groupingBy throw NullPointerException.
            final Map<Integer, Set<String>> clusterDatabasesMap = dto.getClusters().stream()
                .collect(Collectors.groupingBy(ClusterUIDto::getId, Collectors.flatMapping(
                    val -> val.getDatabases().stream(), Collectors.toSet())));
            // The merged map, not the raw DTO, is what the service persists for this username.
            forbiddenUserDbNameService.save(loggedUser, dto.getUsername(), clusterDatabasesMap);
        });
    }

    @DeleteMapping("/{username}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Operation(
        description = "Removing the user's access ban to the specified databases in the ADB cluster",
        responses = {
            @ApiResponse(responseCode = "204", description = "OK"),
            @ApiResponse(
                responseCode = "403",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "There are not enough permissions to execute this request. You must have the \"MANAGE_USERS\" privilege"),
            @ApiResponse(
                responseCode = "404",
                content = @Content(schema = @Schema(implementation = ApiErrorResponseDto.class)),
                description = "User not found")
        }
    )
    public void deleteForbidUserAccess(@LoggedUser final UserDetails loggedUser,
                                       @PathVariable("username") final String username) {
        // Removes all bans for the user. Whether a missing user raises the documented 404 is
        // decided by the service.
        forbiddenUserDbNameService.delete(loggedUser, username);
    }
}
