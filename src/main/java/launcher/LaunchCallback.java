package launcher;

/**
 * The callback that an {@link app.launch.ActivityLaunch} carries with its launch Intent.
 */
public interface LaunchCallback {
}
