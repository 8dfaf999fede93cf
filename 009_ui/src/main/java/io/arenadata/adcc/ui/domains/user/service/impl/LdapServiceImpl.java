/*
 * Authenticates users against an LDAP directory, resolves their group memberships to objectGUID
 * UUIDs, and searches directory groups. The constructor fixes the user and group search bases.
 * findUser runs one authentication task per user base on the executor, takes the memberOf values
 * from the first task that succeeds, then looks up those group DNs under every group base.
 * getGroups combines the group object class with optional name and id filters, pages through each
 * group base, and returns the groups sorted by name.
 */
package io.arenadata.adcc.ui.domains.user.service.impl;

import io.arenadata.adcc.common.exception.AdccException;
import io.arenadata.adcc.common.util.UUIDTransformerUtils;
import io.arenadata.adcc.ui.common.exception.LdapServiceException;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.LdapCriteriaDto;
import io.arenadata.adcc.ui.domains.user.service.LdapService;
import io.arenadata.adcc.ui.domains.user.service.dto.LdapGroupDto;
import io.arenadata.adcc.ui.domains.user.service.dto.LdapUserDto;
import io.arenadata.adcc.ui.security.ldap.LdapProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.control.PagedResultsDirContextProcessor;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.EqualsFilter;
import org.springframework.ldap.filter.Filter;
import org.springframework.ldap.filter.HardcodedFilter;
import org.springframework.ldap.filter.LikeFilter;
import org.springframework.ldap.filter.OrFilter;
import org.springframework.ldap.query.LdapQueryBuilder;

public class LdapServiceImpl implements LdapService {
	private static final Logger log = LoggerFactory.getLogger(LdapServiceImpl.class);

	private static final String DELIMITER = ",";
	private static final Filter DEFAULT_GROUP_FILTER = new EqualsFilter("objectClass", "group");
	private static final String OBJECT_GUID_ATTR = "objectGUID";
	private static final String MEMBER_OF_ATTR = "memberOf";
	private static final String GROUP_NAME_ATTR = "cn";

	private final LdapTemplate ldapTemplate;
	private final LdapProperties ldapProperties;
	private final ExecutorService executorService;
	/**
	 * Each configured OU is prefixed to the base DN, e.g. "OU=a" and "DC=x" give "OU=a,DC=x"; a
	 * null or empty OU list leaves the base DN alone as the only search base.
	 */
	private final Collection<String> userBaseDns;
	private final Collection<String> groupBaseDns;

	public LdapServiceImpl(final LdapTemplate ldapTemplate, final LdapProperties ldapProperties,
						   final ExecutorService executorService) {
		this.ldapTemplate = ldapTemplate;
		this.ldapProperties = ldapProperties;
		this.executorService = executorService;
		this.userBaseDns = Optional.ofNullable(ldapProperties.getUserOUList())
				.filter(userOUList -> !userOUList.isEmpty())
				.map(userOUList -> userOUList.stream()
						.map(ou -> ou + DELIMITER + ldapProperties.getUserBaseDns())
						.collect(Collectors.toList())
				).orElseGet(() -> List.of(ldapProperties.getUserBaseDns()));
		this.groupBaseDns = Optional.ofNullable(ldapProperties.getGroupOUList())
				.filter(groupOUList -> !groupOUList.isEmpty())
				.map(groupOUList -> groupOUList.stream()
						.map(ou -> ou + DELIMITER + ldapProperties.getGroupBaseDns())
						.collect(Collectors.toList())
				).orElseGet(() -> List.of(ldapProperties.getGroupBaseDns()));
	}

	@Override
	public Optional<LdapUserDto> findUser(final String username, final String password) {
		try {
			// invokeAny returns the list of the first task that completes without throwing. If
			// every task throws, ExecutionException is raised; if none finishes within two
			// minutes, TimeoutException is raised.
			Collection<String> userGroups = executorService.invokeAny(userBaseDns.stream()
					.map(userBaseDn -> (Callable<List<String>>) () ->
							getUserGroups(userBaseDn, username, password).orElse(List.of()))
					.collect(Collectors.toUnmodifiableList()), 2, TimeUnit.MINUTES);
			// A user found without any memberOf values also yields an empty Optional, the same as
			// an unknown user.
			if (!userGroups.isEmpty()) {
				OrFilter groupsFilter = new OrFilter();
				AndFilter groupFilter = new AndFilter();
				// groupsFilter is attached before it is filled; AndFilter keeps the reference and
				// encodes it later, so the alternatives added below are part of the query.
				groupFilter.and(DEFAULT_GROUP_FILTER).and(groupsFilter);

				//by default each group has the distinguishedName attribute that is equals to MEMBER_OF_ATTR
				userGroups.stream().map(group -> new EqualsFilter("distinguishedName", group)).forEach(groupsFilter::or);

				// A base where the search fails contributes no ids; the set merges UUIDs found
				// under several bases.
				Set<UUID> groupIds = groupBaseDns.stream()
						.map(groupBaseDn -> getGroupUUIDs(groupBaseDn, groupFilter))
						.flatMap(Collection::stream)
						.collect(Collectors.toUnmodifiableSet());
				return Optional.of(LdapUserDto.builder().username(username).groupIds(groupIds).build());
			} else {
				return Optional.empty();
			}
		} catch (IllegalArgumentException | ExecutionException e) {
			log.info("LDAP: user with username {} doesn't exist", username);
			return Optional.empty();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public Collection<LdapGroupDto> getGroups(LdapCriteriaDto dto) {
		try {
			Collection<Filter> filters = new ArrayList<>();
			if (dto.getGroupName() != null) {
				// Substring match on cn, e.g. "adm" becomes cn=*adm*.
				filters.add(new LikeFilter(GROUP_NAME_ATTR, "*" + dto.getGroupName() + "*"));
			}
			if (dto.getGroupId() != null) {
				// The UUID is converted to the LDAP GUID encoding and inserted into the filter
				// text without further escaping.
				filters.add(new HardcodedFilter("(objectGUID=" + UUIDTransformerUtils.uuidToLdapGuid(dto.getGroupId()) + ")"));
			}
			// Any failure while building filters, searching or sorting is wrapped in
			// LdapServiceException.
			return getGroupsByFilter(filters).stream().sorted(Comparator.comparing(LdapGroupDto::getGroupName)).toList();
		} catch (Exception e) {
			throw new LdapServiceException(e);
		}
	}

	/**
	 * Searches every group base with the group class filter ANDed with all the given filters,
	 * using subtree scope.
	 */
	private Collection<LdapGroupDto> getGroupsByFilter(Collection<Filter> ldapFilters) {
		AndFilter groupFilter = new AndFilter();
		groupFilter.and(DEFAULT_GROUP_FILTER);
		ldapFilters.forEach(groupFilter::and);
		SearchControls searchControls = new SearchControls();
		searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

		return groupBaseDns.stream().map(base -> {
			Collection<LdapGroupDto> ldapGroups = new ArrayList<>();
			// Each base gets its own paged processor of the configured page size, and the loop
			// keeps searching until the server reports no further page.
			PagedResultsDirContextProcessor processor = new PagedResultsDirContextProcessor(ldapProperties.getPageSize());
			do {
				ldapGroups.addAll(ldapTemplate.search(base, groupFilter.encode(), searchControls, this::attributesToLdapGroupDto, processor));
			} while (processor.hasMore());
			// Results are collected into a set, so an equal group found under two bases appears
			// only once.
			return ldapGroups;
		}).flatMap(Collection::stream).collect(Collectors.toUnmodifiableSet());
	}

	private Optional<List<String>> getUserGroups(final String base, final String username, final String password) {
		try {
			EqualsFilter usernameFilter = new EqualsFilter("samaccountname", username);
			//AndFilter.encode() description: "Filters will be different objects, but they will represent equal pieces of Ldap queries, i.e. &(uid=some_value)(l=another_value).equals(&(l=another_value)(uid=some_value))"
			//It means that it's pretty safe to add an EqualsFilter to our AndFilter because we are sure that its structure will not be changed.
			Filter filter = Optional.ofNullable(ldapProperties.getRequiredUserGroup())
					.filter(reqGroup -> !reqGroup.isBlank())
					.map(reqGroup -> (Filter) new AndFilter().and(usernameFilter).and(new EqualsFilter(MEMBER_OF_ATTR, reqGroup)))
					.orElse(usernameFilter);

			// authenticate checks the password against the entry matched by the query; the
			// callback then reads memberOf through the context it is given and returns every value
			// as a string.
			return ldapTemplate.authenticate(LdapQueryBuilder.query().base(base).filter(filter), password, (ctx, entry) -> {
				try {
					return Optional.ofNullable(ctx.getAttributes(entry.getRelativeName()).get(MEMBER_OF_ATTR))
							.map(attr -> {
								List<String> result = new ArrayList<>();
								try {
									attr.getAll().asIterator().forEachRemaining(group -> result.add(group.toString()));
								} catch (NamingException e) {
									throw new AdccException(e.getMessage());
								}
								return Optional.of(result);
							})
							.orElseGet(() -> {
								log.warn("Ldap: {} has no groups to map roles", username);
								// A missing memberOf attribute gives an empty list, which findUser
								// treats as no user.
								return Optional.of(Collections.emptyList());
							});
				} catch (NamingException namingException) {
					throw new AdccException(namingException.getMessage());
				}
			});
		} catch (ClassCastException e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Requests only objectGUID and turns its raw bytes into a UUID; any failure returns an empty
	 * list, so one faulty base does not abort findUser.
	 */
	private Collection<UUID> getGroupUUIDs(final String base, final Filter groupFilter) {
		try {
			return ldapTemplate.search(LdapQueryBuilder.query()
							.attributes(new String[]{OBJECT_GUID_ATTR})
							.base(base)
							.filter(groupFilter),
					(Attributes attrs) -> UUIDTransformerUtils.bytesToUUID((byte[]) attrs.get(OBJECT_GUID_ATTR).get()));
		} catch (Exception e) {
			return List.of();
		}
	}

	/**
	 * Both cn and objectGUID must be present on the entry; their values become the group name and
	 * the UUID.
	 */
	private LdapGroupDto attributesToLdapGroupDto(final Attributes attributes) throws NamingException {
		return LdapGroupDto.builder()
				.groupName(attributes.get(GROUP_NAME_ATTR).get().toString())
				.groupId(UUIDTransformerUtils.bytesToUUID((byte[]) attributes.get(OBJECT_GUID_ATTR).get()))
				.build();
	}
}
