/*
 * Stand-in for the host platform's class of this name: a field item of an entity's design
 * metadata, with its features (only whether it can be imported).
 */
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class Field<T> extends EntityItem<T> {
    private final Features features;

    public Field(String key, boolean importable) {
        super(key);
        this.features = new Features(importable);
    }

    public Features getFeatures() {
        return features;
    }

    public static class Features {
        private final boolean importable;

        Features(boolean importable) {
            this.importable = importable;
        }

        public boolean isImportable() {
            return importable;
        }
    }
}
