/*
 * Stand-in for the host platform's class of this name: a date-range field made of a start and an
 * end field. The metadata files declare none, so nothing creates one.
 */
package kd.bos.metadata.entity.commonfield;

public abstract class DateRangeField extends Field<Object> {
    protected DateRangeField(String key) {
        super(key, true);
    }

    public abstract String getStartDateFieldKey();

    public abstract String getEndDateFieldKey();
}
