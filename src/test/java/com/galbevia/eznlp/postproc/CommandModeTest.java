/*
 * Tests command-mode parsing: setCommandMode takes words split by comma or bar, where all turns on
 * every step and a ~ prefix turns one off, and getCommandModeToString lists the enabled steps
 * joined by bars.
 */
package com.galbevia.eznlp.postproc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CommandModeTest {
  @Test
  void enablesWordsThenDisablesTheMarkedOnes() {
    CommandMode mode = new CommandMode();
    mode.setCommandMode("all,~masking");
    assertEquals("SEGMENTING|SECT_TAGGING|DENORMALIZING|DETAGGING|BEAUTIFY|AFTERTOUCH|RESTORING", mode.getCommandModeToString());

    // A second call replaces the earlier set instead of adding to it, so MASKING and the other
    // steps are gone.
    mode.setCommandMode("tag|denorm");
    assertEquals("SECT_TAGGING|DENORMALIZING", mode.getCommandModeToString());
  }

  @Test
  void unknownWordEnablesNothing() {
    CommandMode mode = new CommandMode();
    // An unknown word gives an empty set and no error.
    mode.setCommandMode("nonsense");
    assertEquals("", mode.getCommandModeToString());
  }
}
