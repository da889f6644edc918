// Stand-in for the BrimeLio product-analytics SDK (com.brimelio), which no registry serves here;
// a hook run on each event before it is queued; returning null drops the event.
package com.brimelio;

public interface BrimeLioBeforeSend {
    BrimeLioEvent run(BrimeLioEvent event);
}
