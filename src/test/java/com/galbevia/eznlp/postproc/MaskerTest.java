/*
 * Checks that Masker's main replaces the middle four spelled digits of a phone number with ****
 * and puts dashes around them, leaving the rest spelled out.
 */
package com.galbevia.eznlp.postproc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MaskerTest {
  @Test
  void masksThePhoneNumber() throws Exception {
    assertEquals("번호가 공일공-****-오육칠팔 맞습니까\n", Cli.run(Masker::main, "번호가 공일공일이삼사오육칠팔 맞습니까\n"));
  }
}
