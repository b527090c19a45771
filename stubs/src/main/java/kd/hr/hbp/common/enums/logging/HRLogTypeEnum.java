/*
 * Stand-in for the host platform's enum of this name: kinds of business log lines.
 */
package kd.hr.hbp.common.enums.logging;

public enum HRLogTypeEnum {
    TYPE_INITMSG_SEND
}
