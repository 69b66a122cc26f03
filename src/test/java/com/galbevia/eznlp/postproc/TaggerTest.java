package com.galbevia.eznlp.postproc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TaggerTest {
  @Test
  void tagsEachNamedGroupAsASect() throws Exception {
    assertEquals("<FONT CLASS='number_tagging ntp_apartment ntpd_apartment_letter seg_E' denorm='' mask=''>에이</FONT>"
        + "<FONT CLASS='number_tagging ntp_apartment ntpd_apartment_letter seg_N' denorm='' mask=''>동삼백일호</FONT>\n",
        Cli.run(Tagger::main, "에이동삼백일호\n", "-r", "tagging/sect"));
  }
}
