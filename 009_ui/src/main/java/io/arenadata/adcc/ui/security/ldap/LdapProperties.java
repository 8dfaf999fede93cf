/*
 * Holds the LDAP connection, search and paging settings that Spring binds from configuration keys
 * under the ldap prefix, with Lombok generating the accessors. The two OU lists are bound through
 * custom setters that each take one semicolon-separated string instead of a list.
 */
package io.arenadata.adcc.ui.security.ldap;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.logging.log4j.util.Strings;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
@ConfigurationProperties(prefix = "ldap")
public class LdapProperties {
    private Boolean enabled;
    private String url;
    private String userDn;
    private String password;
    private String requiredUserGroup;
    private String userBaseDns;
    private String groupBaseDns;

    private int poolSize;

    private Collection<String> userOUList;
    private Collection<String> groupOUList;

    private int pageSize = 1000;
    private int readTimeout = 60_000;

    /**
     * Splits the string on semicolons, trims each part and drops empty parts, so " a; b;;a "
     * becomes the unmodifiable set {a, b}. Duplicates collapse and the input order is not kept.
     */
    public void setUserOUList(String userOUList) {
        this.userOUList = Arrays.stream(userOUList.split(";"))
                .map(String::trim)
                .filter(Strings::isNotEmpty)
                .collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Uses the same parsing as setUserOUList.
     */
    public void setGroupOUList(String groupOUList) {
        this.groupOUList = Arrays.stream(groupOUList.split(";"))
                .map(String::trim)
                .filter(Strings::isNotEmpty)
                .collect(Collectors.toUnmodifiableSet());
    }
}
