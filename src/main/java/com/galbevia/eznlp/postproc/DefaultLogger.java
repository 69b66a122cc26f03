package com.galbevia.eznlp.postproc;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

// the logger of the calling class: writes each record once, to standard error, at the level that logger is set to
class DefaultLogger {
  public static Logger Init() {
    Logger logger = Logger.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getName());
    if (logger.getHandlers().length == 0) {
      ConsoleHandler handler = new ConsoleHandler();
      handler.setLevel(Level.ALL);
      logger.addHandler(handler);
      logger.setUseParentHandlers(false);
    }
    return logger;
  }
}
