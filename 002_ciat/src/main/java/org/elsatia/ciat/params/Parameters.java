/*
 * Supplies Active Directory settings for one connection scope at a time. The cached instance
 * stores type 0 for internal or 1 for external, and the controller, port and primary host getters
 * use it as the index into arrays with one entry per scope, while the domain list and base DN are
 * shared by both. The static helpers build an account-name filter with the value escaped so LDAP
 * filter metacharacters match literally; LDAPService.searchUsers uses it together with the base
 * DN.
 */
package org.elsatia.ciat.params;

public class Parameters {

    /**
     * Built again whenever getConfigurador is asked for another scope than the last one, so the
     * settings are always those of the scope asked for.
     */
    private static Parameters parameters;
    //0 for internals
    private final int type;
    /** These constants of the configuration for the active directory */
    private final String[] domainsArray = new String[]{"ad.example",
                                                       "center01.ad.example",
                                                       "center02.ad.example",
                                                       "center03.ad.example",
                                                       "center04.ad.example",                                                                                                        
                                                       "center05.ad.example",
                                                       "center06.ad.example",
                                                       "center07.ad.example",
                                                       "center08.ad.example",
                                                       "center09.ad.example",
                                                       "center10.ad.example",
                                                       "center11.ad.example",
                                                       "center12.ad.example",
                                                       "center13.ad.example",
                                                       "center14.ad.example",
                                                       "center15.ad.example",
                                                       "center16.ad.example"
                                                   };
    
    private final String[][] DOMAIN_CONTROLLERS = new String[][]{{"dc1.ad.example","dc2.ad.example"},
                                                                 {"dc3.ad.example","dc4.ad.example"}};
    private final String[] PORTS =new String[]{"3268","636"};    
    
    private final String[] primaryHost = {"dc1.ad.example", "dc5.ad.example"};        
        
    private final static String BASE_DN = "DC=ad,DC=example";

    public static synchronized Parameters getConfigurador(boolean scope) {
        // Under the class lock, true maps to type 0 and false to 1; a call for the other scope
        // replaces the cached instance, while callers still holding the old one keep its type.
        if (parameters == null || parameters.type != (scope ? 0 : 1)) {
            parameters = new Parameters(scope);
        }
        return parameters;
    }

    private Parameters(boolean scope) {
       type = scope?0:1;
    }

    public final String[] getDomainContollers(){
        return DOMAIN_CONTROLLERS[type];
    }
    
    public final String getPort(){
        // For example, the internal type 0 gets "3268" and the external type 1 gets "636".
        return PORTS[type];
    }
    
    public final String getPrimaryHost(){
        return primaryHost[type];
    }
    
    public final String[] getDomainsArray(){
        return domainsArray;
    }

    public static String getGlobalBaseDN() {
        return BASE_DN;
    }

    public static String getAccountNameFilter(String accountName) {
        // The stars around the escaped value make this a contains match; for example "JO" gives
        // (sAMAccountName=*JO*) and "a*b" gives (sAMAccountName=*a\2a*b*).
        return new StringBuilder("(sAMAccountName=*").append(escapeFilterValue(accountName)).append("*)").toString();
    }

    // Escapes LDAP filter special characters (RFC 4515) so the value is matched literally
    private static String escapeFilterValue(String value) {
        if (value == null) {
            // A null value stays null.
            return null;
        }
        StringBuilder escaped = new StringBuilder();
        // Each character is handled once, so only the five listed characters become a backslash
        // and two hex digits and the backslashes added are never escaped again; for example "a(b)"
        // becomes a\28b\29.
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    escaped.append("\\5c");
                    break;
                case '*':
                    escaped.append("\\2a");
                    break;
                case '(':
                    escaped.append("\\28");
                    break;
                case ')':
                    escaped.append("\\29");
                    break;
                case '\0':
                    escaped.append("\\00");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

}
