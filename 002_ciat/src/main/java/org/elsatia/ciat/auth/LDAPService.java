package org.elsatia.ciat.auth;

import java.util.ArrayList;
import java.util.List;

import org.elsatia.ciat.params.ADClientBuilder;
import org.elsatia.ciat.params.Parameters;

/**
 *
 * Servicio de autenticación y búsqueda de usuarios en el directorio activo.
 *
 */
public class LDAPService {

    /**
     * Drives every connection this service builds; true means internal scope, the same default as
     * ADClientBuilder.
     */
    private boolean internalConnection;

    public LDAPService() {
        internalConnection = true;
    }

    /**
     *
     * @param internalConnection true: conexión interna.
     * false: conexión externa.
     */
    public LDAPService(boolean internalConnection) {
        this.internalConnection = internalConnection;
    }
    

    /**
     * Uses the shared login and password from Credentials; generic mode ignores any credentials,
     * port, domain or host.
     */
    private ADConexion createADConectionGeneric() {
        return new ADClientBuilder().generic().connectionScope(internalConnection).build();
    }

    /**
     *
     * Con una conexión por defecto a active directory se usan las
     * credenciales por defecto para buscar el usuario por correo 
     *
     * @param email is the email of the user to search for
     * @return the user found, or null if there is none or no connection
     */
    public LDAPUser searchUserByEmail(String email) {
        ADConexion adConection = createADConectionGeneric();
        LDAPUser user = null;
        if (adConection.isConnected()) {
            user = adConection.searchUserByEmail(email);
            // Only a connection that succeeded has a context to close; the user found is returned
            // after it is closed.
            adConection.closeContext();
        }
        return user;
    }

    /**
     *
     * Busca el usuario cuyo correo es igual al emailAdress e intenta autenticarse
     * con el password dado; si el usuario existe, devuelve la conexión creada.
     *
     * @param emailAdress the user email
     * @param password the password
     * @return ADConexion for the user, or null if the user was not found
     */
    public ADConexion authenticateUserFromEmail(String emailAdress, String password) {
        // Se busca al usuario con las credenciales por defecto        
        LDAPUser ldapUser = new LDAPService(internalConnection).searchUserByEmail(emailAdress);        
        // The lookup uses its own generic connection with the same scope. Null means the email was
        // not found or that connection failed.
        if (ldapUser != null) {
            // se crea la conexión con credenciales del usuario encontrado
            return new ADClientBuilder().credentials(ldapUser.getLogin(), password).connectionScope(internalConnection).build();
        }
        // A non-null result is not proof the password is right; callers must check isConnected()
        // on it.
        return null;
    }

    /**
     *
     * Dadas las credenciales se crea una conexión con las propiedades por
     * defecto.
     *
     * @param login es nombre del usuario
     * @param password la clave del usuario
     * @return es la conexión con AD
     */
    public ADConexion authenticateUser(String login, String password) {
        return new ADClientBuilder().credentials(login, password).connectionScope(internalConnection).build();
    }

    /**
     *
     * Se intenta abrir una conexión con AD con las credenciales dadas y usando
     * el puerto port.
     *
     * @param login el nombre del usuario
     * @param password la clave del usuario
     * @param port es el puerto a usar en la conexión.
     * @return la conexión con AD
     */
    public ADConexion authenticateUser(String login, String password, int port) {
        // A port of -1 means no port, so this then behaves like the two-argument overload.
        return new ADClientBuilder().credentials(login, password).port(port).connectionScope(internalConnection).build();
    }

    /**
     *
     * Se intenta abrir una conexión con AD con las credenciales y el
     * dominio dados.
     *
     * @param login es el nombre del usuario
     * @param password la clave del usuario
     * @param domain es el nombre del dominio
     * @return la conexión con AD
     */
    public ADConexion authenticateUser(String login, String password, String domain) {
        // A null domain makes this behave like the two-argument overload.
        return new ADClientBuilder().credentials(login, password).domain(domain).connectionScope(internalConnection).build();
    }

    /**
     *
     * @param login el nombre del usuario
     * @param password la clave del usuario
     * @param host es el host o controlador de dominio
     * @param port es el puerto por el cual se hace la conexión
     * @return la conexión con AD
     */
    public ADConexion authenticateUser(String login, String password, String host, int port) {
        // With a null host and a real port only the port is used; with a port of -1 and a host,
        // the builder returns null.
        return new ADClientBuilder().credentials(login, password).port(port).host(host).connectionScope(internalConnection).build();
    }

    /**
     *
     * @param login el nombre del usuario
     * @param password la clave del usuario
     * @param domain es el nombre del dominio
     * @param host es el host o controlador de dominio
     * @param port es el puerto por el cual se hace la conexión
     * @return la conexión con AD
     */
    public ADConexion authenticateUser(String login, String password, String domain, String host, int port) {
        // A null domain falls back to the host-and-port connection; a port of -1 makes the builder
        // return null.
        return new ADClientBuilder().credentials(login, password).domain(domain).host(host).port(port).connectionScope(internalConnection).build();
    }

    
    /**
     * Affects only connections built after this call.
     */
    public void setInternalConnection(boolean internalConnection) {
        this.internalConnection = internalConnection;
    }

    public boolean isInternalConnection() {
        return internalConnection;
    }

    /**
     *
     * Busca los usuarios cuyo nombre de cuenta contiene accountName.
     *
     * @param accountName el nombre de cuenta a buscar
     * @return los usuarios encontrados, o una lista vacía
     */
    public List<LDAPUser> searchUsers(String accountName) {
        List<LDAPUser> users = new ArrayList<>();
        // Null or empty input returns an empty list without connecting. Whitespace-only input
        // passes this check and is searched as an empty value.
        if (accountName != null && !accountName.equalsIgnoreCase("")) {
            // Example: " ab " becomes "AB", giving the filter "(sAMAccountName=*AB*)".
            accountName = accountName.trim().toUpperCase();
            ADConexion adConection = createADConectionGeneric();
            if (adConection.isConnected()) {
                users = adConection.searchUsers(Parameters.getAccountNameFilter(accountName), Parameters.getGlobalBaseDN());
                adConection.closeContext();
            }
            return users;
        }
        return users;
    }

}
