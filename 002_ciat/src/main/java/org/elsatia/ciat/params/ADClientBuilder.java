/*
 * Collects Active Directory connection settings through chained calls that each store one value
 * and return the same builder, and build turns them into an ADConexion. build picks the ADConexion
 * constructor by which of port, domain and host were set, with port -1 and null meaning unset.
 * After generic, the login and password come from the shared Credentials instance and all settings
 * but the scope are ignored. The scope defaults to true, meaning internal, and goes to every
 * constructor.
 */
package org.elsatia.ciat.params;

import org.elsatia.ciat.auth.ADConexion;

/**
 *
 * Es el constructor de la conexión con AD
 *
 */
public class ADClientBuilder {

    private String login;
    private String password;
    
    //The scope is true when the connection is internal.
    private boolean scope = true;   
    //{@code generic} is true when the configuration is the generic.
    private boolean generic = false;
    //{@code port} is -1 when no port is defined.
    private int port = -1;
    //The domain name 
    private String domain;
    private String host;

    public ADClientBuilder connectionScope(ConnectionScope connectionScope) {
        // INTERNAL gives true and EXTERNAL gives false, the same flag the boolean overload sets
        // directly.
        scope = connectionScope.equals(ConnectionScope.INTERNAL);
        return this;
    }
    
    public ADClientBuilder connectionScope(boolean connectionScope){
        scope = connectionScope;
        return this;
    }

    public ADClientBuilder credentials(String login, String password) {
        this.login = login;
        this.password = password;
        return this;
    }

    public ADClientBuilder generic() {
        generic = true;
        return this;
    }

    public ADClientBuilder port(int port) {
        this.port = port;
        return this;
    }

    public ADClientBuilder domain(String domain) {
        this.domain = domain;
        return this;
    }

    public ADClientBuilder host(String host) {
        this.host = host;
        return this;
    }
    
    
    
    public ADConexion build(){
        ADConexion adConection = null;
        if (generic) {
            adConection = new ADConexion(Credentials.getInstance().getLogin(),Credentials.getInstance().getPassword(),scope);
        } else {
            if (port == -1 && domain == null && host == null) {
                adConection = new ADConexion(login, password,scope);
            } else if (domain != null && port == -1 && host == null) {
                adConection = new ADConexion(login, password, domain,scope);
            } else if (port != -1 && domain == null && host == null) {
                adConection = new ADConexion(login, password, port,scope);
            } else if (port != -1 && host != null && domain == null) {
                adConection = new ADConexion(login, password, host, port,scope);
            } else if (port != -1 && host != null) {
                adConection = new ADConexion(login, password, domain, host, port,scope);
            }
        }
        return adConection;
    }
    
}
