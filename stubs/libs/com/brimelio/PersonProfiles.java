// Stand-in for the BrimeLio product-analytics SDK (com.brimelio), which no registry serves here;
// when the server may build a person profile from an event.
package com.brimelio;

public enum PersonProfiles {
    IDENTIFIED_ONLY,
    NEVER,
}
