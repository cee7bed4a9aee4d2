/*
 * Posts once per queued item in the order added, passes each response to its item, then empties
 * the queue.
 */
package RenviRo;

import java.util.ArrayList;

/**
 * Requests waiting to be posted through one HttpRequest. send posts once for each item, in the
 * order added, and hands each item its response bytes.
 */
class RequestQueue {
    private final HttpRequest request;
    private final ArrayList<RequestItem> items = new ArrayList<>();

    public RequestQueue(HttpRequest request) {
        this.request = request;
    }

    public void add(RequestItem item) {
        items.add(item);
    }

    public void send() throws SchemaException {
        for (int i = 0; i < items.size(); i++) {
            // The post carries nothing from the item, so the i-th response is simply the i-th
            // post.
            byte[] response = request.post();
            items.get(i).onBytes(1, response.length, i, response);
        }
        // Not reached if a post or a callback throws, so the items stay queued in that case.
        items.clear();
    }
}
