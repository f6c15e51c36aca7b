package backend;

/**
 * The back end that an {@link app.component.CommonComponent} is built for.
 */
public interface Backend {
}
