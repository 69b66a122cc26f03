/*
 * Tests the decision step: main takes a threshold argument and reads lines of two scores from
 * stdin. It echoes each line followed by a tab and good or bad. A line in the wrong format is
 * logged to stderr and skipped, and the lines after it are still read.
 */
package com.galbevia.eznlp.postproc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DecisionLowConfidenceTest {
  @Test
  void marksEachLineGoodOrBadAndGoesOnPastAWrongLine() throws Exception {
    // The line wrong has one token instead of two, so it is dropped from stdout.
    Cli.run(DecisionLowConfidence::main, "0.99 0.27\nwrong\n0.99 0.30\n", "0.1");

    // The two good lines differ only in their second score, 0.27 against 0.30, and that alone
    // changes bad to good.
    assertEquals("0.99 0.27\tbad\n0.99 0.30\tgood\n", Cli.out);
    assertTrue(Cli.err.contains("[ERROR] wrong format: 'wrong' has 1 tokens"));
  }

  @Test
  void lowAcousticScoreOrOutOfDomainIsNoTrainingCase() {
    DecisionLowConfidence decision = new DecisionLowConfidence(0.1);
    assertFalse(decision.IsNeedTraining(0.90, 0.27)); // below the default average am
    // The acoustic score here is high, so the lm score alone rules it out.
    assertFalse(decision.IsNeedTraining(0.99, 0.20)); // lm too bad: out of domain
  }
}
