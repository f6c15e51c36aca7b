/*
 * Builds styled Android text from segments: each instance holds one text with color, size, bold,
 * italic, underline and click settings, and can chain child segments. toSpannedString turns one
 * segment into spans over its whole length; toSpanned and the static helpers join segments in
 * order. Once any child is added, the children list starts with the instance itself, so its own
 * text stays first.
 */
package app.synovel;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SpannedTextFormatter {
    public static final Logger LOG = LoggerFactory.getLogger(SpannedTextFormatter.class);
    /**
     * Must be non-null; toSpannedString calls length() on it.
     */
    public final String text;
    public boolean bold = false;
    public boolean italic = false;
    public boolean underline = false;
    public String textColor;
    /**
     * Applied in dp because the size span is built with dip set to true; zero or less adds no size
     * span.
     */
    public int textSize;
    public ClickableSpan clickSpan;
    /**
     * Empty, or [this, added...] after the first addChild.
     */
    public List<SpannedTextFormatter> children = new ArrayList<>();

    public SpannedTextFormatter(String text) {
        this.text = text;
    }

    public static boolean isUnderline(SpannedTextFormatter t) {
        return t.underline;
    }

    public static String getTextColor(SpannedTextFormatter t) {
        return t.textColor;
    }

    /**
     * Expands one level only: [a with children [a, b], c] renders a, b, c, and any children of b
     * are ignored because each item is rendered by toSpannedString.
     */
    public static Spanned flattenToSpanned(List<SpannedTextFormatter> headTextList) {
        List<SpannedTextFormatter> list = new ArrayList<>();
        for (SpannedTextFormatter item : headTextList) {
            if (item.children.isEmpty()) {
                list.add(item);
            } else {
                list.addAll(item.children);
            }
        }

        return buildSpannedText(list);
    }

    /**
     * Uses toSpannedString per item, so only each item's own text and style are used.
     */
    public static Spanned buildSpannedText(List<SpannedTextFormatter> list) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (SpannedTextFormatter s : list) {
            builder.append(s.toSpannedString());
        }

        return builder;
    }

    /**
     * Even a null argument puts this into an empty list. a.addChild(b).addChild(c) gives [a, b,
     * c].
     */
    public SpannedTextFormatter addChild(SpannedTextFormatter spannedTextFormatter) {
        if (children.isEmpty()) {
            children.add(this);
        }

        if (spannedTextFormatter != null) {
            children.add(spannedTextFormatter);
        }

        return this;
    }

    public Spanned toSpanned() {
        if (children.isEmpty()) {
            return toSpannedString();
        } else {
            return buildSpannedText(children);
        }
    }

    // 建立 SpannableString
    public final Spanned toSpannedString() {
        String myText = this.text;
        int length = myText.length();
        SpannableString ss = new SpannableString(myText);
        int style;

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, such as
        // "#12".
        if (StringUtils.isNotEmpty(textColor)) {
            ss.setSpan(new ForegroundColorSpan(Color.parseColor(textColor)), 0, length,
                       Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (textSize > 0) {
            ss.setSpan(new AbsoluteSizeSpan(textSize, true), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // A style span is always set; NORMAL is used when neither flag is on.
        if (italic && bold) {
            style = Typeface.BOLD_ITALIC;
        } else if (bold) {
            style = Typeface.BOLD;
        } else if (italic) {
            style = Typeface.ITALIC;
        } else {
            style = Typeface.NORMAL;
        }

        ss.setSpan(new StyleSpan(style), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (underline) {
            ss.setSpan(new UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (clickSpan != null) {
            ss.setSpan(clickSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }

    public SpannedTextFormatter bold() {
        return setBold(true);
    }

    public SpannedTextFormatter setBold(boolean b) {
        bold = b;
        return this;
    }

    /**
     * The span is only attached by a later toSpannedString call. The paint gets underline and
     * color only from this instance's settings, since updateDrawState does not call the default
     * link styling; the TextView passed in needs the link movement method for taps to arrive.
     */
    public SpannedTextFormatter setClickListener(Runnable action, TextView textView) {
        clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                action.run();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (isUnderline(SpannedTextFormatter.this)) {
                    ds.setUnderlineText(true);
                }

                if (StringUtils.isNotEmpty(getTextColor(SpannedTextFormatter.this))) {
                    ds.setColor(Color.parseColor(getTextColor(SpannedTextFormatter.this)));
                }
            }
        };

        // need this to make click work.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    public SpannedTextFormatter setTextColor(String color) {
        textColor = color;
        return this;
    }

    public SpannedTextFormatter setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    /**
     * Skips the first child, which is this instance, since printing it would recurse into this
     * method without end.
     */
    @Override
    public String toString() {
        return "SpannedTextFormater{" +
                "mText='" + text + '\'' +
                ", isBold=" + bold +
                ", isItalic=" + italic +
                ", isUnderline=" + underline +
                ", textColor='" + textColor + '\'' +
                ", textSize=" + textSize +
                ", list=" + (children.isEmpty() ? children : children.subList(1, children.size())) +
                '}';
    }
}
