/*
 * Shared constants for the command-line tools: module ids, option names, log level names and an
 * error message.
 */
package com.galbevia.eznlp.postproc;

class CLIArgList {

	/**
	 * Module ids are numbered 0 to 7 from CLI_MODULE_POSTPROC. A parser is given one of them, as
	 * the restorer's main passes CLI_MODULE_ALIGN_RESTORE.
	 */
	public static final int CLI_MODULE_POSTPROC = 0;
    public static final int CLI_MODULE_ALIGN_RESTORE = CLI_MODULE_POSTPROC + 1;
    public static final int CLI_MODULE_TAGGER = CLI_MODULE_POSTPROC + 2;
    public static final int CLI_MODULE_DENORMALIZER = CLI_MODULE_POSTPROC + 3;
    public static final int CLI_MODULE_MASKER = CLI_MODULE_POSTPROC + 4;
    public static final int CLI_MODULE_RULE = CLI_MODULE_POSTPROC + 5;
    public static final int CLI_MODULE_SEGMENT = CLI_MODULE_POSTPROC + 6;
    public static final int CLI_MODULE_REPLACER = CLI_MODULE_POSTPROC + 7;
	
    /**
     * Long option names; the restorer reads its two input paths from file1 and file2.
     */
    public static final String CLI_FULL_OPT_COMMAND          = "command";
    public static final String CLI_FULL_OPT_CMD_STATUS       = "command-status";
    public static final String CLI_FULL_OPT_MULTILINE        = "multiline";
    public static final String CLI_FULL_OPT_INPUT            = "input";
    public static final String CLI_FULL_OPT_FILE             = "file";
    public static final String CLI_FULL_OPT_FILE1             = "file1";
    public static final String CLI_FULL_OPT_FILE2             = "file2";
    public static final String CLI_FULL_OPT_DIR              = "dir";
    public static final String CLI_FULL_OPT_REPEAT           = "repeat";
    public static final String CLI_FULL_OPT_MAX_SEG_LEN      = "max-segment-len";    
    public static final String CLI_FULL_OPT_RULE             = "rule";
    public static final String CLI_FULL_OPT_TEST             = "test";
    public static final String CLI_FULL_OPT_LOG              = "log";

    /**
     * Only some long options have a one-letter form here; file1, file2, input, test,
     * max-segment-len and command-status have none.
     */
    public static final String CLI_SHORT_OPT_COMMAND    = "c";
    public static final String CLI_SHORT_OPT_MULTILINE  = "m";
    public static final String CLI_SHORT_OPT_FILE       = "f";
    public static final String CLI_SHORT_OPT_DIR        = "d";
    public static final String CLI_SHORT_OPT_REPEAT     = "x";
    public static final String CLI_SHORT_OPT_RULE       = "r";
    public static final String CLI_SHORT_OPT_LOG        = "l";
    
    /**
     * Level names accepted as text, including several aliases for one level, such as OFF, NONE and
     * NO. How each one maps to a logging level is decided where they are parsed.
     */
    public static final String CLI_LOG_LVL_OFF          = "OFF";
    public static final String CLI_LOG_LVL_NONE         = "NONE";
    public static final String CLI_LOG_LVL_NO           = "NO";
    public static final String CLI_LOG_LVL_SEVERE       = "SEVERE";
    public static final String CLI_LOG_LVL_ERROR        = "ERROR";
    public static final String CLI_LOG_LVL_FATAL        = "FATAL";
    public static final String CLI_LOG_LVL_WARNING      = "WARNING";
    public static final String CLI_LOG_LVL_WARN         = "WARN";
    public static final String CLI_LOG_LVL_INFO         = "INFO";
    public static final String CLI_LOG_LVL_CONFIG       = "CONFIG";
    public static final String CLI_LOG_LVL_FINE         = "FINE";
    public static final String CLI_LOG_LVL_DEBUG        = "DEBUG";
    public static final String CLI_LOG_LVL_FINER        = "FINER";
    public static final String CLI_LOG_LVL_TRACE        = "TRACE";
    public static final String CLI_LOG_LVL_FINEST       = "FINEST";
    public static final String CLI_LOG_LVL_ALL          = "ALL";

    /**
     * Message for a module id the parser does not know.
     */
    public static final String CLI_ALERT_UNKNOWN_COMMAND_MODULE = "unknown command module";
}
