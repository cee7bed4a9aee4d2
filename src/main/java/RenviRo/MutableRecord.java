/*
 * A Record with a changed flag, which is false until setChanged sets it.
 */
package RenviRo;

/**
 * A record that knows whether it was changed after it was read.
 */
public class MutableRecord extends Record {
    private boolean changed;

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
