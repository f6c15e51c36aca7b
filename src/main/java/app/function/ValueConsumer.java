/*
 * A generic single-method callback that consumes a value of type T.
 */
package app.function;

public interface ValueConsumer<T> {

    /**
     * 消费内容
     */
    void accept(T value);
}
