/*
 * Checks that Denormalizer's main rewrites spelled-out Korean numbers, letters and the word 다시
 * into digits, a Latin letter and a dash, line by line.
 */
package com.galbevia.eznlp.postproc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DenormalizerTest {
  @Test
  void writesNumbersLettersAndSymbols() throws Exception {
    // On the last line each space-separated number word is converted on its own.
    assertEquals("햇살아파트102동201호\nA동301호\n123-4번지\n2026 12 2000\n",
        Cli.run(Denormalizer::main, "햇살아파트백이동이백일호\n에이동삼백일호\n일이삼다시사번지\n이천이십육 십이 이천\n"));
  }
}
