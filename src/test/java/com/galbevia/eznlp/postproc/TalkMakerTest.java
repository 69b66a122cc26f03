/*
 * Tests the talk maker, which merges an rx and a tx file of begin|end|text lines into one
 * time-ordered list of utterances. Each utterance gets its overlap, silence, speed, duration and
 * length, and a total line follows. The format argument chooses JSON or bar-separated output
 * limited to one or both sides.
 */
package com.galbevia.eznlp.postproc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TalkMakerTest {
  @TempDir Path dir;

  String talk(String rx, String tx, String format) throws Exception {
    Path rxFile = Files.writeString(dir.resolve("rx"), rx);
    Path txFile = Files.writeString(dir.resolve("tx"), tx);
    // The two files and the format are passed as positional arguments.
    return Cli.run(TalkMaker::main, "", rxFile.toString(), txFile.toString(), format);
  }

  @Test
  void mergesRxAndTxInTimeOrder() throws Exception {
    String json = talk("0|100|고객님\n100|150|음\n300|400|좋아\n", "150|250|번호는요\n", "json");
    // Lines are ordered by begin time, and 음 at 100|150 does not appear. spd is len times 100 over
    // dur, for example 4 times 100 / 100 = 4.00. sil is the gap to the previous line shown, for
    // example 300 - 250 = 50.
    assertEquals("{ del: no, beg: 0, end: 100, rxtx: \"rx\", ovl: 0, sil: 0, spd:  3.00, dur: 100, len: 3, txt: \"고객님\"}\n"
        + "{ del: no, beg: 150, end: 250, rxtx: \"tx\", ovl: 0, sil: 50, spd:  4.00, dur: 100, len: 4, txt: \"번호는요\"}\n"
        + "{ del: no, beg: 300, end: 400, rxtx: \"rx\", ovl: 0, sil: 50, spd:  2.00, dur: 100, len: 2, txt: \"좋아\"}\n",
        json.substring(0, json.indexOf("{ del: no, beg: 0, end: 400")));

    // dbrx prints only rx lines plus TOTAL: dur 200 = 100 + 100, len 5 = 3 + 2, spd 5 times 100 /
    // 200 = 2.50.
    assertEquals("0|100|고객님|rx|0|0|3.00|100|3|no\n300|400|좋아|rx|0|50|2.00|100|2|no\n0|400|TOTAL|rx|0|50|2.50|200|5|no\n\n",
        talk("0|100|고객님\n100|150|음\n300|400|좋아\n", "150|250|번호는요\n", "dbrx"));
  }

  @Test
  void keepsTheAnswerToAQuestion() throws Exception {
    assertTrue(talk("400|500|맞습니까\n", "480|520|네\n", "dbtx").startsWith("480|520|네|tx|20|0|2.50|40|1|no\n"));
    assertTrue(talk("400|500|좋아\n", "480|520|네\n", "dbtx").startsWith("480|520|네|tx|20|0|2.50|40|1|yes\n"));
  }

  @Test
  void refusesAnUnknownFormat() throws Exception {
    // An unknown format prints nothing on stdout and writes the error to stderr.
    assertEquals("", talk("0|100|고객님\n", "", "xml"));
    assertTrue(Cli.err.startsWith("[ERROR] format option avalable only one of json, dbrxtx, dbrx, dbtx: but your input is 'xml'"));
  }
}
