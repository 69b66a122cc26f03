/*
 * Tests the whole post-processor through its main. Plain text goes through tagging, denormalizing,
 * masking and detagging. The -c flag limits which steps run, and -m reads aligned begin|end|word
 * lines. Two tests change the static maximum segment length and set it back to 40.
 */
package com.galbevia.eznlp.postproc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PostProcessorTest {
  /**
   * Spelled-out phone number, apartment and lot-number phrases that the pipeline rewrites.
   */
  static final String TEXT = "번호가 공일공일이삼사오육칠팔 맞습니까 에이동삼백일호 일이삼다시사번지 입니다\n";
  static final String DONE = "번호가 010-****-5678 맞습니까 A동301호 123-4번지 입니다\n";

  @TempDir Path dir;

  @Test
  void runsTheWholePipeline() throws Exception {
    assertEquals(DONE, Cli.run(PostProcessor::main, TEXT));
  }

  @Test
  void leavesTheTagsInWithoutDetagging() throws Exception {
    // With only tag and denorm enabled, the FONT tag stays in the output and carries the digits in
    // its denorm attribute, and mask stays empty.
    assertEquals("번호가 <FONT CLASS='number_tagging ntp_phone ntpd_phone seg_N' denorm='01012345678' mask=''>공일공일이삼사오육칠팔</FONT> 입니다\n",
        Cli.run(PostProcessor::main, "번호가 공일공일이삼사오육칠팔 입니다\n", "-c", "tag,denorm"));
  }

  @Test
  void restoresTheAlignmentOfAlignedText() throws Exception {
    Path aligned = Files.writeString(dir.resolve("aligned"), "0|10|s\n10|50|번호가\n50|60|s\n60|200|공일공일이삼사오육칠팔\n200|210|s\n210|300|입니다\n");
    // With -m and -f the spans are kept, only the word is replaced, and the output ends with an
    // extra blank line.
    assertEquals("0|10|s\n10|50|번호가\n50|60|s\n60|200|010-****-5678\n200|210|s\n210|300|입니다\n\n",
        Cli.run(PostProcessor::main, "", "-m", "-f", aligned.toString()).replace("\r", ""));
  }

  // segments are printed unrestored and joined with "": a line break stays only inside a segment
  static final String ALIGNED = "0|50|네\n50|100|맞습니까\n100|150|고객님\n150|200|번호가\n";

  @Test
  void endsASegmentAfterASentenceEnd() throws Exception {
    // 맞습니까 ends the first segment, so the next segment starts right after it with no line break.
    assertEquals("0|50|네\n50|100|맞습니까100|150|고객님\n150|200|번호가\n", Cli.run(PostProcessor::main, ALIGNED, "-m", "-c", "all,~restoring"));
  }

  @Test
  void readsTheMaxSegmentLength() throws Exception {
    try {
      // --max-segment-len writes the static SegmentationKnowledge.MAX_TOKEN_IN_SEGMENT, so the
      // finally block puts it back to 40 for the other tests.
      Cli.run(PostProcessor::main, ALIGNED, "-m", "-c", "all,~restoring", "--max-segment-len", "1");
    } finally {
      SegmentationKnowledge.MAX_TOKEN_IN_SEGMENT = 40;
    }
    // With a limit of 1, each segment holds one line, so no line break is left between the joined
    // segments.
    assertEquals("0|50|네50|100|맞습니까100|150|고객님150|200|번호가\n", Cli.out);
  }
}
