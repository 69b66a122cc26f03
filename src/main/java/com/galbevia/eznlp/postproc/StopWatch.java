/*
 * Captures nanoTime at construction and logs the seconds elapsed since then at INFO level whenever
 * showTimeStamp is called.
 */
package com.galbevia.eznlp.postproc;

import java.util.logging.Logger;

class StopWatch {
  public static Logger LOG = DefaultLogger.Init();

  long startTime;
  public StopWatch(){
    startTime = System.nanoTime();
  }

  public void showTimeStamp(){
    double elapsedSecond =  (System.nanoTime() - startTime) / 1000000000.0;
    LOG.info("### process time : " + elapsedSecond + " sec");
  }
}
