/*
 * Holds HTML tag fragments for building entry markup, plus two converters: one strips tags and one
 * turns line breaks into break tags.
 */
package jp.co.alvelor.jugem.app.util;

public class HTMLUtil {
  public static final String START_TAG_BOLD = "<strong>";
  /**
   * The two image fragments go on either side of the image URL, so the result is the opening
   * fragment, the URL, then the closing fragment.
   */
  public static final String START_TAG_IMG_01 = "<img src=\"";
  public static final String START_TAG_IMG_02 = "\" class=\"pict\">";
  public static final String START_TAG_ITALIC = "<em>";
  public static final String START_TAG_LINK = "<a href=\"\" target=\"_blank\">";
  /**
   * The two link fragments wrap the link URL in the same way, while START_TAG_LINK is the same tag
   * with an empty href.
   */
  public static final String START_TAG_LINK_01 = "<a href=\"";
  public static final String START_TAG_LINK_02 = "\" target=\"_blank\">";
  public static final String START_TAG_UNDER_LINE = "<u>";
  public static final String START_TAG_DEL = "<del>";
  public static final String START_TAG_FONT_COLOR_RED = "<span style=\"color:#FF0000\">";
  public static final String START_TAG_FONT_COLOR_YELLOW = "<span style=\"color:#FFFF00\">";
  public static final String START_TAG_FONT_COLOR_GREEN = "<span style=\"color:#008000\">";
  public static final String START_TAG_FONT_COLOR_BLUE = "<span style=\"color:#0000FF\">";
  public static final String START_TAG_FONT_SIZE_SMALL = "<span style=\"font-size:small;\">";
  public static final String START_TAG_FONT_SIZE_LARGE = "<span style=\"font-size:large;\">";
  public static final String END_TAG_BOLD = "</strong>";
  public static final String END_TAG_ITALIC = "</em>";
  public static final String END_TAG_LINK = "</a>";
  public static final String END_TAG_UNDER_LINE = "</u>";
  public static final String END_TAG_DEL = "</del>";
  /**
   * Every colour and size tag opens a span, so all of their end tags are the same closing span.
   */
  public static final String END_TAG_FONT_COLOR_RED = "</span>";
  public static final String END_TAG_FONT_COLOR_YELLOW = "</span>";
  public static final String END_TAG_FONT_COLOR_GREEN = "</span>";
  public static final String END_TAG_FONT_COLOR_BLUE = "</span>";
  public static final String END_TAG_FONT_SIZE_SMALL = "</span>";
  public static final String END_TAG_FONT_SIZE_LARGE = "</span>";

  private static final String TAG_BR = "<br />";
  private static final String TAG_BR_OLD = "<br>";

  /**
   * This is the platform line separator, and it is also used below as a regex pattern.
   */
  public static final String LINE_SEPARATOR = System.getProperty("line.separator");

  public static String replaceTagToEmpty(String str) {
    String ret = null;
    if (str != null && str.length() > 0) {
      // The pattern skips over quoted attribute values, so a '>' inside quotes does not end the
      // tag early. Null or empty input returns null, not an empty string.
      ret = str.replaceAll("<(\"[^\"]*\"|'[^']*'|[^'\">])*>", "").replaceAll("<br />", "");
    }
    return ret;
  }

  public static String replaceLineSeparatorToBreakTag(String str) {
    String ret = null;
    if (str != null && str.length() > 0) {
      // Old-style breaks are made uniform first. Step two drops breaks that already come before a
      // newline, so step three does not double them. For example, "x<br>\ny\n" becomes "x<br
      // />\ny\n", then "x\ny\n", then "x<br />\ny<br />\n".
      ret = str.replaceAll(TAG_BR_OLD, TAG_BR);
      ret = ret.replaceAll(TAG_BR + LINE_SEPARATOR, LINE_SEPARATOR);
      ret = ret.replaceAll(LINE_SEPARATOR, TAG_BR + LINE_SEPARATOR);
    }
    return ret;
  }
}
