/*
 * A generic single-method function mapping a T value to an R result.
 */
package app.function;

public interface ValueMapper<T, R> {

    /**
     * 取得映射值
     */
    R map(T value);
}
