/*
 * Runs a program's main with the given stdin and its arguments, and catches stdout and stderr as
 * UTF-8 strings. The original streams are put back in a finally block, even when main throws. The
 * results are stored in static fields only after a normal return, so after an exception out and
 * err still hold the previous run's text.
 */
package com.galbevia.eznlp.postproc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

// runs a program's main as its users do: stdin given, stdout and stderr caught
class Cli {
  /**
   * This shape lets each test pass a method reference such as Masker::main.
   */
  interface Main { void main(String[] args) throws Exception; }

  /**
   * out and err are static and keep only the latest run, so tests read them right after calling
   * run.
   */
  static String out;
  static String err;

  static String run(Main main, String stdin, String... args) throws Exception {
    InputStream in0 = System.in;
    PrintStream out0 = System.out, err0 = System.err;
    ByteArrayOutputStream out1 = new ByteArrayOutputStream(), err1 = new ByteArrayOutputStream();
    System.setIn(new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
    System.setOut(new PrintStream(out1, true, StandardCharsets.UTF_8));
    System.setErr(new PrintStream(err1, true, StandardCharsets.UTF_8));
    try {
      main.main(args);
    } finally {
      // Restoring the streams here keeps a failing main from leaving later tests writing into
      // these buffers.
      System.setIn(in0);
      System.setOut(out0);
      System.setErr(err0);
    }
    out = out1.toString(StandardCharsets.UTF_8);
    err = err1.toString(StandardCharsets.UTF_8);
    return out;
  }
}
