package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The root of the app's screens: an AppCompatActivity. BaseActivity builds on it and hands its
 * work to its ActivityAdapter.
 */
public abstract class ActivityBase extends AppCompatActivity {
}
