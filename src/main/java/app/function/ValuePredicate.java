/*
 * A generic single-method test returning true or false for a T value.
 */
package app.function;

public interface ValuePredicate<T> {

    /**
     * 判断内容
     */
    boolean test(T value);
}
