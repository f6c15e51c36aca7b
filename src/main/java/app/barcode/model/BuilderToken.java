/*
 * It has no instances, since its only constructor is private, so callers pass null.
 */
package app.barcode.model;

/** Marks the builder constructors that only the messages themselves call (with null). */
public final class BuilderToken {
  private BuilderToken() {}
}
