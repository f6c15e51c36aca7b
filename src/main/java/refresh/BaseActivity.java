/*
 * Two read-only offsets that a pull-to-refresh layout queries from the view being pulled.
 */
package refresh;

/**
 * A view that pulls down a refresh header: how far the header reaches when it refreshes, and
 * how far the content is pulled down now.
 */
public interface BaseActivity {
    int getRefreshHeaderOffset();

    int getTopBottomOffset();
}
