/*
 * Checks that HtmlTextView turns HTML into spanned text with one ClickableSpan per anchor. A
 * tapped anchor goes to a registered OnATagClickListener instead of starting an activity, and with
 * no listener the link's address is opened. Each test pulls the span out of the view's Spanned
 * text and calls its onClick directly, so no touch handling is involved.
 */
package app.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HtmlTextViewTest {

    @Test
    public void linksGoToTheListenerAndTrailingNewlinesAreDropped() {
        HtmlTextView view = new HtmlTextView(RuntimeEnvironment.getApplication());
        // The two trailing br tags would become newlines; the assertion below expects them
        // dropped, while the bold tag leaves only its text.
        view.setHtml("see <b>the</b> <a href=\"https://localhost/item/7\">item</a><br><br>");
        final List<String> clicks = new ArrayList<>();
        // The listener is set after setHtml, so the test expects the spans that were already built
        // to report to it.
        view.setOnClickATagListener(new OnATagClickListener() {
            @Override
            public boolean onClick(View widget, String spannedText, String href) {
                clicks.add(spannedText + "|" + href);
                // Returning true marks the click as handled; the final check that no activity
                // started relies on it.
                return true;
            }
        });
        Spanned text = (Spanned) view.getText();
        assertEquals("see the item", text.toString());
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(view);
        assertEquals("[item|https://localhost/item/7]", clicks.toString());
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anUnhandledLinkOpensItsAddress() {
        // A real Activity is built so that the view intent the span starts can be read from that
        // activity's shadow.
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        HtmlTextView view = new HtmlTextView(activity);
        view.setHtml("<a href=\"https://localhost/faq\">FAQ</a>");
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("https://localhost/faq", opened.getDataString());
    }
}
