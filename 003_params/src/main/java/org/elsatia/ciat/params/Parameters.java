package org.elsatia.ciat.params;

public class Parameters {

    
    private static Parameters parameters;
    private final int type;    
    private final String[] domainsArray = {"AD.EXAMPLE","CENTER01.AD.EXAMPLE","CENTER02.AD.EXAMPLE",
        "CENTER03.AD.EXAMPLE","CENTER04.AD.EXAMPLE","CENTER05.AD.EXAMPLE","CENTER06.AD.EXAMPLE","CENTER07.AD.EXAMPLE","CENTER08.AD.EXAMPLE","CENTER09.AD.EXAMPLE","CENTER10.AD.EXAMPLE","CENTER11.AD.EXAMPLE","CENTER12.AD.EXAMPLE","CENTER13.AD.EXAMPLE","CENTER14.AD.EXAMPLE","CENTER15.AD.EXAMPLE","CENTER16.AD.EXAMPLE"
    };
    

    /**
     * Answers with the settings of the scope asked for: the instance is built again when the scope
     * differs from the last call's.
     */
    public static synchronized Parameters getConfigurador(boolean scope) {
        if (parameters == null || parameters.type != (scope ? 0 : 1)) {
            parameters = new Parameters(scope);
        }
        return parameters;
    }

    private Parameters(boolean scope) {
    	// True selects index 0 and false index 1 in every per-scope array below, so each must keep
    	// two entries in that order.
    	type = scope ? 0 : 1;
    }

    //Controladores de dominio para cada alcance (scope)
    private final String[][] DOMAIN_CONTROLLERS = new String[][] {
    	
    	{"dc4.AD.EXAMPLE", "dc5.AD.EXAMPLE"},
    	{"remdc3.AD.EXAMPLE", "remdc-c2.AD.EXAMPLE"}
    	
    };

    private final String[] PORTS = new String[] {
    	"3268", "636"
    };


    private final String[] primaryHost= new String[] {
    	"dc3.AD.EXAMPLE", "remdc2.AD.EXAMPLE"
    };
    
    
    private static final String BASE_DN = "DC=AD,DC=EXAMPLE";
            
    
    public final String[] getDomainContollers() {

        return DOMAIN_CONTROLLERS[type];
    }

    public final String getPort() {

        return PORTS[type];
    }

    public final String getPrimaryHost() {

        return primaryHost[type];
    }
    
    public final String[] getDomainsArray(){
        return domainsArray;
    }
    
  
     public static String getGlobalBaseDN() {
        return (BASE_DN);
    }    

    /***
     * Builds a filter so as to only include those users whose account name
     * contains accountName
     * @param accountName
     * @return filter to search for users
     */
    public static String getAccountNameFilter(final String accountName) {
        // Wraps the escaped name in wildcards, so "jo" yields (sAMAccountName=*jo*); a null name
        // yields the literal text null.
        return "(sAMAccountName=*" + escapeFilterValue(accountName) + "*)";
    }

    // Escapes the characters that would change the structure of an LDAP filter or act as a wildcard (RFC 4515)
    private static String escapeFilterValue(final String value) {
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length());
        // Each escaped character becomes three characters, e.g. "a(b" becomes "a\28b".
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
