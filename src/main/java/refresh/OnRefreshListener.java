package refresh;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Told when the user has pulled a list down to refresh it.
 */
public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
}
