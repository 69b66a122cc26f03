package com.galbevia.eznlp.postproc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AlignRestorerTest {
  @TempDir Path dir;

  @Test
  void restoresTheAlignmentOfTheModifiedText() throws Exception {
    Path source = Files.writeString(dir.resolve("source"), "0|10|s\n10|50|번호가\n50|60|s\n60|200|공일공\n200|210|s\n210|300|입니다\n");
    Path modified = Files.writeString(dir.resolve("modified"), "번호가 010 입니다");

    Cli.run(AlignRestorer::main, "", "--file1", source.toString(), "--file2", modified.toString());

    assertEquals("0|10|s\n10|50|번호가\n50|60|s\n60|200|010\n200|210|s\n210|300|입니다\n", Cli.out.replace("\r", "").trim() + "\n");
  }
}
