/*
 * Stand-in for the host platform's class of this name: the row type of a tree entry, whose rows
 * carry a "pid" besides their "id".
 */
package kd.bos.entity;

public class TreeEntryType extends EntryType {
    public TreeEntryType(String name) {
        super(name);
    }
}
