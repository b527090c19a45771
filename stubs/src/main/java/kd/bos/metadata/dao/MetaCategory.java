/*
 * Stand-in for the host platform's enum of this name: the kinds of design metadata.
 */
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity, Form
}
