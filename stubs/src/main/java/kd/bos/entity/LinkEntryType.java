/*
 * Stand-in for the host platform's class of this name: a link entry. The metadata files declare
 * none, so nothing creates one.
 */
package kd.bos.entity;

public abstract class LinkEntryType extends EntryType {
    protected LinkEntryType(String name) {
        super(name);
    }
}
