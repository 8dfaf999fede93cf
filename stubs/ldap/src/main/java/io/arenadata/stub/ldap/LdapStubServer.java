// Stand-in for an outside program: the LDAP / Active Directory server 009_ui logs users in against.
// An in-memory UnboundID directory with the entries of directory.ldif, on 127.0.0.1:1389 (first argument: another port).
package io.arenadata.stub.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import java.net.InetAddress;

public final class LdapStubServer {

    public static final String BASE_DN = "dc=adcc,dc=local";
    public static final String ADMIN_DN = "cn=admin," + BASE_DN;
    public static final String ADMIN_PASSWORD = "admin";

    private LdapStubServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1389;
        InMemoryDirectoryServer server = start(port);
        System.out.println("LDAP stand-in on 127.0.0.1:" + server.getListenPort() + ", base " + BASE_DN);
    }

    /**
     * Active Directory attributes (samaccountname, memberOf, objectGUID, distinguishedName, objectClass group) are
     * not in the standard schema, so schema checking is off.
     */
    public static InMemoryDirectoryServer start(int port) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        config.addAdditionalBindCredentials(ADMIN_DN, ADMIN_PASSWORD);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), port, null));
        config.setSchema(null);
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        // Entries come only from directory.ldif; unlike Active Directory, which maintains memberOf
        // and objectGUID itself, this in-memory server generates neither, so the file must carry
        // them.
        server.importFromLDIF(true, new LDIFReader(LdapStubServer.class.getResourceAsStream("/directory.ldif")));
        server.startListening();
        return server;
    }
}
