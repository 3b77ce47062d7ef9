/*
 * Stand-in for the IAIK commons library's at.iaik.commons.parser.text.TextParser, which no
 * registry serves. A pattern such as "invoice_${number}_${recipient}.pdf" holds placeholders,
 * each a name between the given prefix and suffix, inside literal text; parse matches a text
 * against it and returns the placeholders' values.
 */
package at.iaik.commons.parser.text;

import at.iaik.commons.parser.ParserException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class TextParser {

  private final Pattern regex;

  private final List<String> names = new ArrayList<String>();

  /**
   * @throws ParserException if the pattern, the prefix or the suffix is empty, or a placeholder
   *           is not closed.
   */
  public TextParser(String pattern, String prefix, String suffix, boolean ignoreCase) throws ParserException {
    if (StringUtils.isEmpty(pattern) || StringUtils.isEmpty(prefix) || StringUtils.isEmpty(suffix)) {
      throw new ParserException("Pattern, prefix and suffix must not be empty.");
    }
    StringBuilder regexText = new StringBuilder();
    int position = 0;
    int start;
    while ((start = pattern.indexOf(prefix, position)) >= 0) {
      int end = pattern.indexOf(suffix, start + prefix.length());
      if (end < 0) {
        throw new ParserException("Placeholder at position " + start + " of \"" + pattern + "\" is not closed.");
      }
      regexText.append(Pattern.quote(pattern.substring(position, start))).append("(.*?)");
      names.add(pattern.substring(start + prefix.length(), end));
      position = end + suffix.length();
    }
    regexText.append(Pattern.quote(pattern.substring(position)));
    regex = Pattern.compile(regexText.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE : 0);
  }

  /**
   * @return the placeholders' values by name; empty when <code>text</code> does not match.
   */
  public Properties parse(String text) {
    Properties values = new Properties();
    Matcher matcher = regex.matcher(text);
    if (matcher.matches()) {
      for (int i = 0; i < names.size(); i++) {
        values.setProperty(names.get(i), matcher.group(i + 1));
      }
    }
    return values;
  }

}
