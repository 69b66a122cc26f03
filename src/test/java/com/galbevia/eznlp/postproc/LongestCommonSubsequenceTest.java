/*
 * Tests the LCS of two texts: runLCS matches the characters, and the getters return matched and
 * unmatched indexes for each side, both as flat lists and as runs of consecutive indexes.
 */
package com.galbevia.eznlp.postproc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class LongestCommonSubsequenceTest {
  @Test
  void findsMatchedAndUnmatchedRuns() {
    LongestCommonSubsequence lcs = new LongestCommonSubsequence(new StringBuilder("ab1d"), new StringBuilder("ab23d"));
    // A return of 0 means the run succeeded.
    assertEquals(0, lcs.runLCS());

    // a, b and d match, at 0, 1, 3 in ab1d and at 0, 1, 4 in ab23d.
    assertEquals(List.of(0, 1, 3), lcs.getSourceMatchedIndexList());
    assertEquals(List.of(0, 1, 4), lcs.getTargetMatchedIndexList());
    assertEquals(List.of(2), lcs.getSourceUnmatchedIndexList());
    assertEquals(List.of(2, 3), lcs.getTargetUnmatchedIndexList());
    // The sets group consecutive indexes into runs: 0 and 1 form one run, and 3 stands alone
    // because index 2 is unmatched.
    assertEquals(List.of(List.of(0, 1), List.of(3)), lcs.getSourceMatchedIndexSet());
    assertEquals(List.of(List.of(0, 1), List.of(4)), lcs.getTargetMatchedIndexSet());
    assertEquals(List.of(List.of(2)), lcs.getSourceUnmatchedIndexSet());
    assertEquals(List.of(List.of(2, 3)), lcs.getTargetUnmatchedIndexSet());
  }

  @Test
  void refusesAnEmptyText() {
    // An empty source text makes runLCS return -1 without matching anything.
    assertEquals(-1, new LongestCommonSubsequence(new StringBuilder(""), new StringBuilder("a")).runLCS());
  }
}
