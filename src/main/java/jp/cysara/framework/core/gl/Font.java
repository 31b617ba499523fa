/*
 * Loads glyph metrics from a BMFont text file and draws strings as one sprite per character. Font
 * pixels become world units through scale / lineHeight. wrap inserts line breaks before text
 * reaches the box's right edge; drawWrappedText and drawTypedText draw the result, and layoutLines
 * groups it into pages. Because every public draw path wraps again from the same x, leftEdge and
 * scale, the pages and what is drawn break at the same places.
 */
package jp.cysara.framework.core.gl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cysara.framework.core.GameContext;
import jp.cysara.ghostlodge.SaveData;

/**
 * A bitmap font: glyph regions of one texture, described by a BMFont text file. Text is placed
 * in world units: a line is scale units high, y is the middle of the first line, and each '\n'
 * starts a new line scale units lower. Message text wraps at the inner edge of the message box,
 * 18.5 units right of the view's left edge, and a page of it holds three lines.
 */
public class Font {
	/**
	 * The distance from the box's left edge at which wrapped lines must end.
	 */
	static final float RIGHT_MARGIN = 18.5f;
	static final int LINES_PER_PAGE = 3;

	/**
	 * The metrics of one character, in font pixels as read from the file.
	 */
	static class Glyph {
		Sprite region;
		float xOffset, yOffset, width, height, xAdvance;
	}

	/**
	 * Keyed by character; a character missing from the file has no glyph and is measured as half a
	 * line.
	 */
	final HashMap<Character, Glyph> glyphs = new HashMap<Character, Glyph>();
	/**
	 * Stays 1 if the file has no common line, so the metrics are then read as world units at scale
	 * 1.
	 */
	float lineHeight = 1;

	public Font(GameContext game, Texture texture, String fntFile) {
		BufferedReader reader = null;
		try {
			// The file is read as UTF-8, one record per line.
			reader = new BufferedReader(new InputStreamReader(game.getAssetLoader().readAsset(fntFile), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				HashMap<String, String> values = new HashMap<String, String>();
				// Splits a line on whitespace into key=value tokens; tokens with no '=', or with
				// '=' at their start, are skipped.
				for (String part : line.trim().split("\\s+")) {
					int eq = part.indexOf('=');
					if (eq > 0) values.put(part.substring(0, eq), part.substring(eq + 1));
				}
				// Only the common and char records are used; every char record must carry all of
				// the keys read below.
				if (line.startsWith("common ")) {
					lineHeight = Float.parseFloat(values.get("lineHeight"));
				} else if (line.startsWith("char ")) {
					Glyph glyph = new Glyph();
					glyph.width = Float.parseFloat(values.get("width"));
					glyph.height = Float.parseFloat(values.get("height"));
					glyph.xOffset = Float.parseFloat(values.get("xoffset"));
					glyph.yOffset = Float.parseFloat(values.get("yoffset"));
					glyph.xAdvance = Float.parseFloat(values.get("xadvance"));
					glyph.region = new Sprite(texture, Float.parseFloat(values.get("x")),
							Float.parseFloat(values.get("y")), glyph.width, glyph.height);
					// id is a character code; codes above 0xFFFF are cut to 16 bits by the cast.
					glyphs.put((char) Integer.parseInt(values.get("id")), glyph);
				}
			}
		} catch (IOException e) {
			// A missing or unreadable file stops the load with an unchecked exception, after the
			// reader is closed below.
			throw new RuntimeException("Couldn't load font '" + fntFile + "'", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Width of one line of text in world units. */
	float lineWidth(String text, float scale) {
		// Sums the advances and ignores '\n', so it measures a single line only.
		float width = 0;
		for (int i = 0; i < text.length(); i++) {
			width += advance(text.charAt(i), scale);
		}
		return width;
	}

	float advance(char c, float scale) {
		// With lineHeight 32, an xAdvance of 16 at scale 1 gives 0.5 units, and a missing glyph
		// gives 16 * 1 / 32 = 0.5 units too.
		Glyph glyph = glyphs.get(c);
		// A character the font lacks takes the room of half a line.
		return (glyph != null ? glyph.xAdvance : lineHeight / 2) * scale / lineHeight;
	}

	/**
	 * Draws every character with no wrapping; '\n' still starts a new line.
	 */
	public void drawText(SpriteBatch batch, String text, float x, float y, float scale) {
		drawCharacters(batch, text, x, y, scale, text.length());
	}

	/** The x at which text starts so that its widest line is centred on centerX. */
	public float getCenteredX(SpriteBatch batch, String text, float scale, float centerX) {
		// Splitting with -1 keeps empty lines, and a blank line is 0 wide, so only the widest line
		// sets the offset.
		float widest = 0;
		for (String line : text.split("\n", -1)) {
			widest = Math.max(widest, lineWidth(line, scale));
		}
		return centerX - widest / 2;
	}

	/** Wraps text to the message box and draws all of it. */
	public void drawWrappedText(SpriteBatch batch, String text, float x, float y, float leftEdge, float scale) {
		drawText(batch, wrap(text, x, leftEdge, scale), x, y, scale);
	}

	/**
	 * Wraps text to the message box and draws as many characters as have come out after elapsed
	 * seconds at the player's text speed.
	 */
	public void drawTypedText(SpriteBatch batch, String text, float x, float y, float leftEdge, float scale,
			float elapsed) {
		String wrapped = wrap(text, x, leftEdge, scale);
		// charSpeed is seconds per character: at 0.05 with 0.5 s elapsed, 10 characters show. Line
		// breaks added by wrap also count as characters, and a speed of 0 or below shows the whole
		// text.
		int shown = SaveData.charSpeed > 0 ? (int) (elapsed / SaveData.charSpeed) : wrapped.length();
		drawCharacters(batch, wrapped, x, y, scale, Math.min(shown, wrapped.length()));
	}

	/** Splits text into pages of up to three wrapped lines, joined by '\n'. */
	public ArrayList layoutLines(String text, float x, float leftEdge, float scale) {
		// The -1 limit keeps trailing empty lines, so a text ending in '\n' gives a final empty
		// line.
		String[] lines = wrap(text, x, leftEdge, scale).split("\n", -1);
		ArrayList pages = new ArrayList();
		StringBuilder page = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			// Every third line starts a new page, so seven lines make pages of 3, 3 and 1 lines.
			// Lines within a page are joined by '\n'.
			if (i > 0 && i % LINES_PER_PAGE == 0) {
				pages.add(page.toString());
				page.setLength(0);
			} else if (i > 0) {
				page.append('\n');
			}
			page.append(lines[i]);
		}
		// The last page is always added, so an empty text still yields one empty page.
		pages.add(page.toString());
		return pages;
	}

	/** Breaks lines that would run past the box's inner right edge. */
	String wrap(String text, float x, float leftEdge, float scale) {
		// With leftEdge 0 and x 1, a line may be 17.5 units wide.
		float maxWidth = leftEdge + RIGHT_MARGIN - x;
		StringBuilder out = new StringBuilder();
		float width = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				width = 0;
			} else {
				float w = advance(c, scale);
				// Wraps per character, even in the middle of a word. The width > 0 test keeps a
				// character wider than the whole line from producing an endless series of empty
				// lines: it goes alone on its own line.
				if (width > 0 && width + w > maxWidth) {
					out.append('\n');
					width = 0;
				}
				width += w;
			}
			out.append(c);
		}
		return out.toString();
	}

	void drawCharacters(SpriteBatch batch, String text, float x, float y, float scale, int count) {
		// font pixels times factor gives world units
		float factor = scale / lineHeight;
		float penX = x;
		// y is the middle of the first line, so the top of the line is half a line above it.
		float top = y + scale / 2;
		for (int i = 0; i < count; i++) {
			char c = text.charAt(i);
			// '\n' returns to the starting x and drops one line height; it is never drawn.
			if (c == '\n') {
				penX = x;
				top -= scale;
				continue;
			}
			Glyph glyph = glyphs.get(c);
			// Glyphs with no width, such as a space, draw nothing but still advance the pen below.
			if (glyph != null && glyph.width > 0) {
				// BMFont offsets are measured right and down from the pen at the line's top, so
				// the quad centre adds xOffset and subtracts yOffset.
				batch.draw(penX + (glyph.xOffset + glyph.width / 2) * factor,
						top - (glyph.yOffset + glyph.height / 2) * factor, glyph.width * factor,
						glyph.height * factor, glyph.region);
			}
			// Uses the same advance as wrap and lineWidth, so what is measured matches what is
			// drawn.
			penX += advance(c, scale);
		}
	}
}
