package org.elsatia.ciat.params;

/**
 * Scope of the Active Directory connection: internal or external.
 */
public enum ConnectionScope {

    /**Internal connection to the Active Directory*/
    INTERNAL,
    /**External connection to the Active Directory*/
    EXTERNAL;

}
