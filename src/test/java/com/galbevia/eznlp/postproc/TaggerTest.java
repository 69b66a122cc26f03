/*
 * Tests the tagger, which wraps each named capture group of a matching sect rule in a FONT tag
 * whose classes name the rule and whose seg_ class is the group's name.
 */
package com.galbevia.eznlp.postproc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaggerTest {
  @TempDir Path dir;

  @Test
  void tagsEachNamedGroupAsASect() throws Exception {
    // denorm and mask stay empty because only tagging runs; the groups E and N become seg_E and
    // seg_N.
    assertEquals("<FONT CLASS='number_tagging ntp_apartment ntpd_apartment_letter seg_E' denorm='' mask=''>에이</FONT>"
        + "<FONT CLASS='number_tagging ntp_apartment ntpd_apartment_letter seg_N' denorm='' mask=''>동삼백일호</FONT>\n",
        Cli.run(Tagger::main, "에이동삼백일호\n", "-r", "tagging/sect"));
  }

  // a unit with a backslash escape, and text between two groups
  @Test
  void unpacksEscapedUnitsAndKeepsTheTextBetweenGroups() throws Exception {
    // The text block turns \\\\d+ into \\d+ in the file, which JSON reads as the regex \d+.
    Files.writeString(dir.resolve("unit.json"), """
        {"format": "eznlp/postproc", "purpose": "tagging", "what": "unit", "options": ["compile_regex"],
         "groups": [{"group": "unit", "rules": [{"name": "digits", "tag": "\\\\d+"}]}]}""");
    // The unpack_regex_rule option fills {{digits}} with the unit rule's regex before the pattern
    // is compiled.
    Files.writeString(dir.resolve("sect.json"), """
        {"format": "eznlp/postproc", "purpose": "tagging", "what": "sect", "options": ["unpack_regex_rule", "compile_regex"],
         "groups": [{"group": "lot", "rules": [{"name": "lot", "tag": "(?<N1>{{digits}})다시(?<N2>{{digits}})"}]}]}""");
    // The property points the repository at the temp directory, and it is cleared in finally so
    // later tests load the default rules.
    System.setProperty("EZNLP_POSTPROC_RULE_DIR", dir.toString());
    try {
      Cli.run(Tagger::main, "12다시3번지\n", "-r", "tagging/sect");
    } finally {
      System.clearProperty("EZNLP_POSTPROC_RULE_DIR");
    }
    // Text outside the groups, 다시 between them and 번지 after them, is copied through untagged, and
    // N1 and N2 become seg_N1 and seg_N2.
    assertEquals("<FONT CLASS='number_tagging ntp_lot ntpd_lot seg_N1' denorm='' mask=''>12</FONT>다시"
        + "<FONT CLASS='number_tagging ntp_lot ntpd_lot seg_N2' denorm='' mask=''>3</FONT>번지\n", Cli.out);
  }
}
