/*
 * Checks that PostProcessor2 gives exactly the same output as PostProcessor, using the TEXT and
 * DONE constants shared from PostProcessorTest.
 */
package com.galbevia.eznlp.postproc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PostProcessor2Test {
  @Test
  void runsTheWholePipelineOnOneRepository() throws Exception {
    assertEquals(PostProcessorTest.DONE, Cli.run(PostProcessor2::main, PostProcessorTest.TEXT));
  }
}
