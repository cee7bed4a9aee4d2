package RenviRo;

/**
 * A request waiting in a RequestQueue. When its response arrives the queue hands the bytes over
 * with event 1: a(1, total byte count, the item's place in the queue, the bytes).
 */
interface RequestItem {
    void a(int bytesRead, long total, int recordID, byte[] buffer);
}
