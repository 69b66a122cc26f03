/*
 * One time-aligned token: start and end times, the silence gap before it, and its raw lines,
 * printable raw or in a JSON-like form.
 */
package com.galbevia.eznlp.postproc;

import java.util.ArrayList;

class SegmentedText {
  public int sil;
  public int beg;
  public int end;
  public ArrayList<String> txt;

  SegmentedText(){
    txt = new ArrayList<>();
  }

  public String toRawString(){
    return String.join("\n", txt);
  }

  @Override
  public String toString(){
    return "{ \"sil\": " + sil + ", \"beg\": " + beg + ", \"end\": " + end + ", \"txt\": [ \"" + String.join("\", \"", txt) + "\" ]}";
  }
};
