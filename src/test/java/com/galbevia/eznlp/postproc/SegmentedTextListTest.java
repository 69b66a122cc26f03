/*
 * Tests segmentation in three cases. Plain text is split after sentence-ending words. Aligned text
 * is split at its longest gap once the token limit is reached. A missing file is reported the same
 * way in both modes.
 */
package com.galbevia.eznlp.postproc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegmentedTextListTest {
  @TempDir Path dir;

  @Test
  void splitsPlainTextAfterSentenceEnds() throws Exception {
    // Each segment is printed followed by a blank line.
    assertEquals("안녕하십니까 \n\n고객님 맞습니다 \n\n네\n", Cli.run(SegmentedTextList::main, "안녕하십니까 고객님 맞습니다 네\n"));
  }

  @Test
  void splitsAlignedTextAtItsLongestSilence() throws Exception {
    Path aligned = Files.writeString(dir.resolve("aligned"), "0|50|가\n60|100|나\n300|350|다\n360|400|라\n");
    try {
      // With a limit of 2 tokens the four lines must split once; the gaps are 10 (50 to 60), 200
      // (100 to 300) and 10 (350 to 360), so the split falls after 나.
      Cli.run(SegmentedTextList::main, "", "-m", "-f", aligned.toString(), "--max-segment-len", "2");
    } finally {
      // The limit is a static field, so it is reset to 40 even if run throws.
      SegmentationKnowledge.MAX_TOKEN_IN_SEGMENT = 40;
    }
    assertEquals("0|50|가\n60|100|나\n\n300|350|다\n360|400|라\n", Cli.out);
  }

  @Test
  void tellsOfAMissingFileInBothModes() throws Exception {
    // The first argument set is plain mode and the second is aligned mode with -m.
    for (String[] args : new String[][] {{"-f", "/missing.txt"}, {"-m", "-f", "/missing.txt"}}) {
      Cli.run(SegmentedTextList::main, "", args);
      assertTrue(Cli.err.contains("Cannot find '/missing.txt' path."));
      // The error must be a plain message, not a stack trace.
      assertFalse(Cli.err.contains("Exception"));
    }
  }
}
