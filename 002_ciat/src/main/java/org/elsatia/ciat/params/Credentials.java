/*
 * Holds one login and password pair in a single lazily created instance: getInstance builds it on
 * the first call and returns that same object afterwards, and ADClientBuilder reads both values
 * for generic connections.
 */
package org.elsatia.ciat.params;

/**
 * 
 * Clase contenedora para las credenciales genericas y por defecto.
 * 
 */
public class Credentials {
    
    private String login = "ldapuser";
    private String password = "CHANGE_ME";
    private static Credentials instance;
    
    
    public static Credentials getInstance(){
        if(instance == null){
            instance = new Credentials();
        }
        return instance;
    }    
    
    private Credentials(){}
        
    public String getLogin(){
        return login;
    }
    
    public String getPassword(){
        return password;
    }
    
    
}
