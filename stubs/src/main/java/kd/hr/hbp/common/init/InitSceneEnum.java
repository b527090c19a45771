/*
 * Stand-in for the host platform's enum of this name: the data scenes an initialization writes in.
 */
package kd.hr.hbp.common.init;

public enum InitSceneEnum {
    COMMON, LINETIEMSEQ, LINETIMESEQ_VERSION, NONLINETIMESEQ
}
