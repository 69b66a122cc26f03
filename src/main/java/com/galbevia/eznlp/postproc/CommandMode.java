/*
 * Holds a set of pipeline steps as bit flags in one int and parses a user command string into that
 * set. Each DO_* constant is a distinct power of two, and the MODE_* constants OR several of them
 * together. setCommandMode replaces command_mode with the parsed bits and logs them, isEnabled
 * tests bits, and getCommandModeToString renders the enabled single steps back to names. Parsing
 * first ORs in every plain token and then clears every "~" token, so an exclusion wins wherever it
 * appears in the string.
 */
package com.galbevia.eznlp.postproc;

import java.util.StringJoiner;
import java.util.logging.Logger;

public class CommandMode {
  public static Logger LOG = DefaultLogger.Init();

  public static final int DO_SEGMENTING = 1;
  public static final int DO_SECT_TAGGING = 2;
  public static final int DO_MASKING = 4;
  public static final int DO_DENORMALIZING = 8;
  public static final int DO_DETAGGING = 16;
  public static final int DO_BEAUTIFY = 32;
  public static final int DO_AFTERTOUCH = 64;
  public static final int DO_RESTORING = 128;

  /**
   * Single-step flags, in the order getCommandModeToString lists them. Composite MODE_* values are
   * left out so each name appears at most once.
   */
  public static final int[] list_of_all_command_mode = new int[]{
      DO_SEGMENTING,
      DO_SECT_TAGGING,
      DO_MASKING,
      DO_DENORMALIZING,
      DO_DETAGGING,
      DO_BEAUTIFY,
      DO_AFTERTOUCH,
      DO_RESTORING
  };
  /**
   * Composite masks. For example, MODE_SECT_TAGGER is 1|2 = 3, and MODE_POSTPROC ORs all eight
   * steps to 255.
   */
  public static final int MODE_SECT_TAGGER = DO_SEGMENTING | DO_SECT_TAGGING;
  // every step except denormalizing
  public static final int MODE_MASKER = DO_SEGMENTING | DO_SECT_TAGGING | DO_MASKING | DO_DETAGGING | DO_BEAUTIFY | DO_AFTERTOUCH | DO_RESTORING;
  // every step except masking
  public static final int MODE_DENORMALIZER = DO_SEGMENTING | DO_SECT_TAGGING | DO_DENORMALIZING | DO_DETAGGING | DO_BEAUTIFY | DO_AFTERTOUCH | DO_RESTORING;
  public static final int MODE_POSTPROC = DO_SEGMENTING | DO_SECT_TAGGING | DO_MASKING | DO_DENORMALIZING | DO_DETAGGING | DO_BEAUTIFY | DO_RESTORING | DO_AFTERTOUCH;

  /**
   * Starts with every step enabled until setCommandMode replaces it. The field is package-private,
   * so other code in this package can read or set it directly.
   */
  int command_mode = MODE_POSTPROC;

  //
  // public methods
  //

  /**
   * parse the given command string and replace the enabled command bits.
   *
   * @param	mode	(string) command mode
   */
  public void setCommandMode(String mode) {
    // Replaces the previous set rather than merging with it. A null or empty string restores
    // MODE_POSTPROC.
    command_mode = parseCommandMode(mode);

    LOG.info("command_mode: " + getCommandModeToString());
  }

  public String getCommandModeToString() {
    // Joins names in the list_of_all_command_mode order, for example "SEGMENTING|SECT_TAGGING" for
    // MODE_SECT_TAGGER. When nothing is enabled the result is an empty string.
    StringJoiner j = new StringJoiner("|");

    for (int point : list_of_all_command_mode) {
      if (isEnabled(point)) {
        j.add(convCommandModeToString(point));
      }
    }

    return j.toString();
  }

  /**
   * True only if every bit of mode is set, so composites work too. With command_mode = 3,
   * isEnabled(MODE_SECT_TAGGER) is true, while isEnabled(DO_MASKING) gives 3&4 = 0 and is false.
   * isEnabled(0) is always true.
   */
  public boolean isEnabled(int mode) {
    return (mode == (command_mode & mode));
  }

  //
  // private func.
  //
  private static int parseCommandMode(String mode) {
    if (null == mode || 0 == mode.length()) {
      return MODE_POSTPROC;
    }

    // Upper-casing first makes names match regardless of case. Tokens may be separated by |,
    // comma, colon, semicolon, space or /, and empty tokens from repeated separators are skipped
    // below.
    String[] modes = mode.toUpperCase().split("[\\|,:; /]");

    // Starts from no steps, so a string made only of "~" tokens yields 0, with every step off.
    int bits = 0;

    // first enable every command without '~'
    for (String m : modes) {
      m = m.trim();
      if (0 == m.length()) {
        continue;
      } else if (m.substring(0, 1).equals("~")) {
        continue;
      }
      LOG.info(m);
      bits |= convCommandModeStringToCode(m);
    }

    // then disable every command marked with '~'
    for (String m : modes) {
      m = m.trim();
      if (0 == m.length()) {
        continue;
      } else if (!m.substring(0, 1).equals("~")) {
        continue;
      }
      LOG.info(m);
      // Clearing only after all additions makes an exclusion win wherever it sits. For example,
      // "all,~masking" gives 255 & ~4 = 251, and "tagging,~tagging" gives 0.
      bits &= ~convCommandModeStringToCode(m.replaceAll("^~", ""));
    }
    return bits;
  }

  private static int convCommandModeStringToCode(String mode) {
    // Normalises prefixes, so "DO_MASKING" is tested as "MASKING" and "MODULE_TAGGER" as
    // "MODE_TAGGER".
    mode = mode.replaceAll("^DO_", "");
    mode = mode.replaceAll("^MODULE_", "MODE_");

    if (null == mode) {
      return 0;
    } else if (0 == mode.length()) {
      return 0;
    } else if (FileManager.startsWith(mode, "SEGMENT")) {
      return DO_SEGMENTING;
    } else if (FileManager.startsWith(mode, "SECT_TAG")) {
      return DO_SECT_TAGGING;
    } else if (FileManager.startsWith(mode, "TAG")) {
      return DO_SECT_TAGGING;
    } else if (FileManager.startsWith(mode, "MASK")) {
      return DO_MASKING;
    } else if (FileManager.startsWith(mode, "DENORM")) {
      return DO_DENORMALIZING;
    } else if (FileManager.startsWith(mode, "DETAG")) {
      return DO_DETAGGING;
    } else if (FileManager.startsWith(mode, "BEAUTI")) {
      return DO_BEAUTIFY;
    } else if (FileManager.startsWith(mode, "AFTERTOUCH")) {
      return DO_AFTERTOUCH;
    } else if (FileManager.startsWith(mode, "RESTOR")) {
      return DO_RESTORING;
    } else if (FileManager.startsWith(mode, "PREPROC")) {
      return MODE_POSTPROC;
    } else if (FileManager.startsWith(mode, "ALL")) {
      return MODE_POSTPROC;
    } else if (FileManager.startsWith(mode, "MODE_SECT_TAG")) {
      return MODE_SECT_TAGGER;
    } else if (FileManager.startsWith(mode, "MODE_TAG")) {
      return MODE_SECT_TAGGER;
    } else if (FileManager.startsWith(mode, "MODE_MASK")) {
      return MODE_MASKER;
    } else if (FileManager.startsWith(mode, "MODE_DENORM")) {
      return MODE_DENORMALIZER;
    } else if (FileManager.startsWith(mode, "MODE_POSTPROC")) {
      return MODE_POSTPROC;
    }

    // An unknown name is logged and contributes 0. In the first pass it adds nothing, and after
    // "~" it clears nothing.
    LOG.severe("Unknown command: '" + mode + "'");
    assert mode.equals("unknown command");
    return 0;
  }

  /**
   * Names a single step bit for display. A composite or unknown value falls through to its decimal
   * form, and 0 gives an empty string.
   */
  private static String convCommandModeToString(int mode) {
    if (0 == mode) {
      return "";
    }

    switch (mode) {
      case DO_AFTERTOUCH:
        return "AFTERTOUCH";
      case DO_BEAUTIFY:
        return "BEAUTIFY";
      case DO_DENORMALIZING:
        return "DENORMALIZING";
      case DO_DETAGGING:
        return "DETAGGING";
      case DO_MASKING:
        return "MASKING";
      case DO_RESTORING:
        return "RESTORING";
      case DO_SEGMENTING:
        return "SEGMENTING";
      case DO_SECT_TAGGING:
        return "SECT_TAGGING";
      default:
        return "" + mode;
    }
  }
}
