/*
 * Tests the alignment restorer: it takes aligned source lines of the form begin|end|word and a
 * modified plain text, and writes the aligned lines back with the modified words. The tests check
 * four things. A replaced word keeps the time span of the word it replaces. Text added after the
 * last word joins the last span. A run of rewritten words becomes one line. One restorer instance
 * can be called twice with the same result.
 */
package com.galbevia.eznlp.postproc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AlignRestorerTest {
  /**
   * Each line is begin|end|word, and the lines whose word is s sit between the spoken words.
   */
  static final String SOURCE = "0|10|s\n10|50|번호가\n50|60|s\n60|200|공일공\n200|210|s\n210|300|입니다\n";

  @TempDir Path dir;

  String restore(String source, String modified) throws Exception {
    Path file1 = Files.writeString(dir.resolve("source"), source);
    Path file2 = Files.writeString(dir.resolve("modified"), modified);
    // Stdin stays empty, because both texts are passed as files through the --file1 and --file2
    // flags.
    Cli.run(AlignRestorer::main, "", "--file1", file1.toString(), "--file2", file2.toString());
    // Carriage returns are dropped and the output is trimmed and given one newline, so the
    // comparison ignores the platform's line ending and trailing blank lines.
    return Cli.out.replace("\r", "").trim() + "\n";
  }

  @Test
  void restoresTheAlignmentOfTheModifiedText() throws Exception {
    assertEquals("0|10|s\n10|50|번호가\n50|60|s\n60|200|010\n200|210|s\n210|300|입니다\n", restore(SOURCE, "번호가 010 입니다"));
  }

  @Test
  void keepsTextAddedAfterTheLastWord() throws Exception {
    // Here 입니다 at 50|100 becomes 입니다요. and keeps that same span.
    assertEquals("0|10|s\n10|50|번호가\n50|100|입니다요.\n", restore("0|10|s\n10|50|번호가\n50|100|입니다\n", "번호가 입니다요."));
  }

  @Test
  void mergesEveryWordOfARewrittenSpan() throws Exception {
    // The three words 60|100, 100|200 and 200|300 merge into 60|300, from the first begin to the
    // last end, and the s line at 50|60 before them is gone.
    assertEquals("0|10|s\n10|50|번호가\n60|300|010-1234-5678\n300|310|s\n",
        restore("0|10|s\n10|50|번호가\n60|100|공일공\n100|200|일이삼사\n200|300|오육칠팔\n300|310|s\n", "번호가 010-1234-5678"));
  }

  @Test
  void restoresAgainWithTheSameRestorer() {
    AlignRestorer restorer = new AlignRestorer();
    // This first call uses a different modified text, so the next call shows that nothing from it
    // carries over.
    restorer.alignRestorer(SOURCE, "번호가 공일공 입니까");
    assertEquals("0|10|s\n10|50|번호가\n50|60|s\n60|200|010\n200|210|s\n210|300|입니다\n",
        restorer.alignRestorer(SOURCE, "번호가 010 입니다").replace("\r", ""));
  }
}
