/*
 * Stand-in for the IAIK commons library's at.iaik.commons.jconfig.JConfigDefaultValidator, which
 * no registry serves. Each assert checks the category that was last asserted, logs what it finds
 * at its level and remembers the highest level found.
 */
package at.iaik.commons.jconfig;

import at.iaik.commons.parser.ParserException;
import at.iaik.commons.parser.text.TextParser;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class JConfigDefaultValidator {

  private static final Logger log = Logger.getLogger(JConfigDefaultValidator.class);

  private static final int MAX_PORT = 65535;

  private final JConfigDefaultConfiguration cfg;

  private String category;

  private Level maxSeverity = Level.ALL;

  public JConfigDefaultValidator(JConfigDefaultConfiguration cfg) {
    this.cfg = cfg;
  }

  public abstract void doValidate();

  public abstract String getApplicationName();

  public void validate() {
    doValidate();
  }

  /**
   * @return the highest level of all findings, {@link Level#ALL} when there are none.
   */
  public Level getMaxSeverity() {
    return maxSeverity;
  }

  public JConfigDefaultConfiguration getJConfigDefaultConfiguration() {
    return cfg;
  }

  protected boolean assertConfigurationWasLoaded(Level level) {
    return check(cfg.isLoaded(), level, "configuration \"" + cfg.getURI() + "\" could not be found.");
  }

  /**
   * Makes <code>path</code> the category that the following property asserts check.
   */
  protected boolean assertCategory(String path, Level level) {
    category = path;
    return check(cfg.hasCategory(path), level, "category \"" + path + "\" is missing.");
  }

  protected boolean assertProperty(String name) {
    return assertProperty(name, Level.ERROR);
  }

  protected boolean assertProperty(String name, Level level) {
    return check(StringUtils.isNotEmpty(value(name)), level, propertyFinding(name, "is missing."));
  }

  protected boolean assertProperty(String name, String[] allowedValues, Level level) {
    return check(ArrayUtils.contains(allowedValues, value(name)), level,
        propertyFinding(name, "is not one of " + ArrayUtils.toString(allowedValues) + "."));
  }

  protected boolean assertPortProperty(String name) {
    int port = NumberUtils.toInt(value(name), 0);
    return check(port > 0 && port <= MAX_PORT, Level.ERROR, propertyFinding(name, "is no port number."));
  }

  protected boolean assertRegexPatternProperty(String name, Level level) {
    String value = value(name);
    boolean valid = value != null;
    try {
      if (valid) {
        Pattern.compile(value);
      }
    }
    catch (PatternSyntaxException e) {
      valid = false;
    }
    return check(valid, level, propertyFinding(name, "is no regular expression."));
  }

  protected boolean assertTextParserPatternProperty(String name, String prefix, String suffix, Level level) {
    boolean valid = true;
    try {
      new TextParser(value(name), prefix, suffix, true);
    }
    catch (ParserException e) {
      valid = false;
    }
    return check(valid, level, propertyFinding(name, "is no valid pattern."));
  }

  private String value(String name) {
    return cfg.getProperty(name, null, category);
  }

  private String propertyFinding(String name, String finding) {
    return "property \"" + name + "\" in category \"" + category + "\" " + finding;
  }

  private boolean check(boolean valid, Level level, String finding) {
    if (!valid) {
      log.log(level, getApplicationName() + ": " + finding);
      if (level.isGreaterOrEqual(maxSeverity)) {
        maxSeverity = level;
      }
    }
    return valid;
  }

}
