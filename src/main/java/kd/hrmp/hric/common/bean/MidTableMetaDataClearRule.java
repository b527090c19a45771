/*
 * The clear rule of mid-table data, read from the JSON kept in the base configuration. Properties
 * of the JSON that the rule does not know are ignored.
 */
package kd.hrmp.hric.common.bean;

public class MidTableMetaDataClearRule {
}
