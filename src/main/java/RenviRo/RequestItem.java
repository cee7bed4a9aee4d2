/*
 * Callback through which a RequestQueue hands each queued request its response bytes.
 */
package RenviRo;

/**
 * A request waiting in a RequestQueue. When its response arrives the queue hands the bytes over
 * with event 1: onBytes(1, total byte count, the item's place in the queue, the bytes).
 */
interface RequestItem {
    void onBytes(int event, long total, int index, byte[] buffer);
}
