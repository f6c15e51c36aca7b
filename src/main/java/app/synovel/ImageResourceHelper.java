/*
 * Finds an ImageView inside the given parent by a fixed view id, sets a fixed drawable on it and
 * makes it visible; the cast fails if that view isn't an ImageView.
 */
package app.synovel;

import android.view.View;
import android.widget.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Helper for showing of a placeholder image.
 * @deprecated
 * 
 */
@Deprecated
public class ImageResourceHelper {
  public static final Logger LOG = LoggerFactory
      .getLogger(ImageResourceHelper.class);

  public static void showPlaceholder(View parent) {
    ImageView imageContainer = (ImageView) parent.findViewById(2131362455);
    imageContainer.setImageResource(2131231319);
    imageContainer.setVisibility(View.VISIBLE);
  }
}
