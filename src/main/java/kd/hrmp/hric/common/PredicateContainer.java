/*
 * Collects conditions on one value and tells whether all of them hold. The conditions are tested
 * in the order they were appended, and testing stops at the first that fails.
 */
package kd.hrmp.hric.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class PredicateContainer<T> {
    private final List<Predicate<T>> predicates = new ArrayList<>();

    public static <T> PredicateContainer<T> getInstance() {
        return new PredicateContainer<>();
    }

    public PredicateContainer<T> append(Predicate<T> predicate) {
        predicates.add(predicate);
        return this;
    }

    public boolean allMatch(T value) {
        return predicates.stream().allMatch(predicate -> predicate.test(value));
    }
}
