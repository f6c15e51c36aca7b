/*
 * Builds HTML fragments from pieces of text, each optionally wrapped in a font tag (color, size)
 * and a b tag, and turns them into Spanned with Html.fromHtml. Setters return this for chaining.
 * addChild groups pieces in the first builder's children list, with that builder itself first.
 */
package app.synovel;

import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * 用來組合文字屬性的自定義工具 <br>
 * <br>
 * 1.字可以有粗體或非粗體 <br>
 * 2.顏色 <br>
 * 3.大小 <br>
 * 
 * @deprecated
 * 
 * 
 */
@Deprecated
public class HtmlSpanBuilder {
	public static final Logger LOG = LoggerFactory
			.getLogger(HtmlSpanBuilder.class);

	public final String text;
	public boolean bold = false;
	public String color;
	public int size;

	/**
	 * Once addChild runs, this list holds the builder itself at index 0; toString ignores
	 * children, so rendering doesn't recurse.
	 */
	public List<HtmlSpanBuilder> children = new ArrayList<HtmlSpanBuilder>();

	/**
	 * To construct $SPANNED into single $SPANNED
	 */
	public static Spanned flattenToHtml(final List<HtmlSpanBuilder> source) {

		List<HtmlSpanBuilder> candidates = new ArrayList<HtmlSpanBuilder>();

		for (HtmlSpanBuilder b : source) {
			// Flattening goes one level deep; a grouped builder contributes its children, and
			// those already include the builder itself.
			if (b.children.isEmpty()) {
				candidates.add(b);
			} else {
				candidates.addAll(b.children);
			}
		}

		return listToHtml(candidates);
	}

	public static Spanned listToHtml(final List<HtmlSpanBuilder> list) {
		String html = "";
		for (HtmlSpanBuilder i : list) {
			html = String.format("%s%s", html, i.toString());
		}
		return Html.fromHtml(html);
	}

	/**
	 * compose current text (this pointer) and given span builder into a child
	 * list
	 */
	public HtmlSpanBuilder addChild(final HtmlSpanBuilder next) {

		// Adding itself first makes its own text come before the next piece; a null next still
		// turns the builder into a one-element group.
		if (this.children.isEmpty()) {
			this.children.add(this);
		}

		if (next != null) {
			this.children.add(next);
		}

		return this;
	}

	public Spanned toSpanned() {

		if (this.children.isEmpty()) {
			return Html.fromHtml(this.toString());
		} else {
			return listToHtml(this.children);
		}
	}

	public HtmlSpanBuilder(final String text) {
		this.text = text;
	}

	public HtmlSpanBuilder bold() {
		return setBold(true);
	}

	public HtmlSpanBuilder setBold(final boolean bold) {
		this.bold = bold;
		return this;
	}

	/**
	 * 設定顏色
	 * 
	 * 預設的Color constants 使用 API <br>
	 * {@link android.graphics.Color} 中定義的字串
	 */
	public HtmlSpanBuilder setColor(final String color) {
		this.color = color;
		return this;
	}

	/**
	 * 設定文字的大小
	 */
	public HtmlSpanBuilder setSize(final int size) {
		this.size = size;
		return this;
	}

	/**
	 * 回傳故式化後的字串
	 */
	public String toString() {

		String word = this.text;
		boolean hasColor = StringUtils.isNotBlank(this.color);
		// A size of zero or less leaves out the size attribute.
		boolean hasSize = this.size > 0;

		if (hasColor || hasSize) {
			String a1 = hasColor ? String.format("color=\"%s\"", this.color)
					: "";
			String a2 = hasSize ? String.format("size=\"%s\"", this.size) : "";

			// For text "Hi" with color "red" and no size, this gives <font color="red" >Hi</font>;
			// bold then wraps outside the font tag.
			word = String.format("<font %s %s>%s</font>", a1, a2, this.text);
		}

		if (this.bold) {
			word = String.format("<b>%s</b>", word);
		}

		return word;
	}

}
