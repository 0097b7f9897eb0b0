package stubserver;

import java.util.concurrent.atomic.AtomicInteger;

/** For tests: the backend's app search fails its next n calls, as in an outage, then answers again. */
public final class Outages {
    private Outages() {
    }

    public static void failAppSearches(StubServer s, int n) {
        AtomicInteger left = new AtomicInteger(n);
        s.route(SearchApi.API + "/search/apps", ex -> {
            if (left.getAndDecrement() > 0) {
                StubServer.fail(ex, "outage");
            } else {
                SearchApi.apps(ex);
            }
        });
    }
}
