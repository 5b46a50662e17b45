/*
 * Carries a set of string ids; setHashIds stores the reference and getHashIds returns that same
 * set.
 */
package mobi.meldalio.quikpic.eventbus;

import java.util.HashSet;

public class EventContentResolverChanged {

    public HashSet<String> mHashIds;

    public HashSet<String> getHashIds() {
        return mHashIds;
    }

    public void setHashIds(HashSet<String> hashIds) {
        mHashIds = hashIds;
    }
}
