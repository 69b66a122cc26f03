/*
 * Tests the rule-based replacer, both from the command line and by calling apply with a sect.
 */
package com.galbevia.eznlp.postproc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ReplacerTest {
  @Test
  void appliesTheRulesOfOneIndex() throws Exception {
    // The -r flag picks the rule index; these rules drop the space before punctuation and shrink
    // double spaces to one.
    assertEquals("안녕. 좋아요,\n", Cli.run(Replacer::main, "안녕 .  좋아요 ,\n", "-r", "replace/format/beautify"));
  }

  @Test
  void skipsATargetedRuleForAnotherSect() {
    Replacer format_by_sect = new Replacer(null, true, "replace/format/format_by_sect");
    // The sect argument decides which rules apply, so the same digits are formatted for phone but
    // left alone for apartment.
    assertEquals("010-1234-5678", format_by_sect.apply("01012345678", "phone", "N"));
    assertEquals("01012345678", format_by_sect.apply("01012345678", "apartment", "N"));
  }
}
