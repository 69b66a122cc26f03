/*
 * Tests the rule repository: the rule indexes it prints, and how extract answers for an index it
 * does not have.
 */
package com.galbevia.eznlp.postproc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class RuleRepositoryTest {
  @Test
  void showsTheRuleIndexes() throws Exception {
    Cli.run(RuleRepository::main, "", "--test", "showRuleIndex", "--input", "2");
    // The output is compared as a set, so the order of the printed indexes does not matter.
    assertEquals(Set.of("tagging/unit", "tagging/sect", "replace/denorm", "replace/format", "replace/etc"), Set.of(Cli.out.trim().split("\n")));
  }

  @Test
  void extractsAMissingIndexAsNullOnlyWhenRequired() {
    RuleRepository rule_repository = new RuleRepository(null);
    // When the first argument is true, a missing index gives null; when it is false, it gives an
    // empty result.
    assertNull(rule_repository.extract(true, "replace/denorm/final"));
    assertTrue(rule_repository.extract(false, "replace/denorm/final").isEmpty());
  }
}
