/*
 * Builds an Apache Commons CLI option set for one of several command-line modules, parses the
 * given arguments against it, and keeps the resulting CommandLine for callers to query. Init picks
 * the option set from a module selector, or the postproc set by default. Every
 * ParseAndSetCommandLineOption* method replaces both the options and cli fields, so only the most
 * recent Init counts. A parse failure, such as a missing required option, a missing option value
 * or an unknown option, prints the error and a usage screen, then ends the JVM with status 1.
 * After Init, callers read values through getCli, turn the shared --log option into a
 * java.util.logging Level with GetUserLoggerLevel, or reprint usage with printHelp.
 */
package com.galbevia.eznlp.postproc;

import java.util.logging.Level;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/** command line parser for postproc (0), align_restorer (1), tagger (2), denormalizer (3), masker (4), rule (5), segment (6), replacer (7)
 */
public class CLIArgParser
{
	/**
	 * Result of the latest parse. It stays null after the no-argument constructor until Init runs,
	 * and both getCli and GetUserLoggerLevel read it.
	 */
	private CommandLine cli;
	/**
	 * Option set used by the latest parse, kept so printHelp shows the same usage that parsing
	 * used. Each Init replaces it.
	 */
	private Options options;
	
	/**
	 * Leaves cli and options unset, so Init must be called before getCli, GetUserLoggerLevel or
	 * printHelp.
	 */
	public CLIArgParser()
	{
	}
	
	public CLIArgParser(String[] args)
	{
		Init(args);
	}
	
	public CLIArgParser(String[] args, int CLI_select)
	{
		Init(args, CLI_select);
	}
	
	public CommandLine getCli()
	{
		return this.cli;
	}
	
	/**
	 * Uses the postproc option set, the same builder that the CLIArgList.CLI_MODULE_POSTPROC case
	 * of Init(String[], int) calls.
	 */
	public void Init(String[] args)
	{
		ParseAndSetCommandLineOptionPostproc(args);
	}
	
	/**
	 * Dispatches on a CLIArgList module constant to the matching option builder. Each builder
	 * parses args and may terminate the process.
	 */
	public void Init(String[] args, int CLI_select)
	{
		switch(CLI_select)
		{
		case CLIArgList.CLI_MODULE_POSTPROC:
			ParseAndSetCommandLineOptionPostproc(args);
			break;
			
		case CLIArgList.CLI_MODULE_ALIGN_RESTORE:
			ParseAndSetCommandLineOptionAlignRestorer(args);
			break;

		case CLIArgList.CLI_MODULE_TAGGER:
			ParseAndSetCommandLineOptionTagger(args);
			break;

		case CLIArgList.CLI_MODULE_DENORMALIZER:
			ParseAndSetCommandLineOptionDenormalizer(args);
			break;

		case CLIArgList.CLI_MODULE_MASKER:
			ParseAndSetCommandLineOptionMasker(args);
			break;

		case CLIArgList.CLI_MODULE_RULE:
			ParseAndSetCommandLineOptionRule(args);
			break;

		case CLIArgList.CLI_MODULE_SEGMENT:
			ParseAndSetCommandLineOptionSegment(args);
			break;

		case CLIArgList.CLI_MODULE_REPLACER:
			ParseAndSetCommandLineOptionReplacer(args);
			break;

		// A selector that matches no module constant prints the alert and terminates with status 1
		// instead of returning with cli unset.
		default:
			System.err.println(CLIArgList.CLI_ALERT_UNKNOWN_COMMAND_MODULE);
			System.exit(1);
		}
	}
	
	/** 
	 * command line argument configuration
	 */
	private void ParseAndSetCommandLineOptionPostproc(String[] args)
	{
		// create Options object
		options = new Options();
		
		// add options

		Option cmd 	   	= new Option("c", "command"	, true , "select specific command. select mode in [segmentation|tagging|masking|denormalizing|detagging|beautify|aftertouch|restoring] more then one and join them with ','. If you have never want command then use '~' mark at begin of each command");
		// A null short name makes this a long-only flag, given as --command-status, and it takes
		// no value.
		Option cmd_status = new Option(null, "command-status"  , false, "show status of command mode");
		Option file	   	= new Option("f", "file"	, true , "source input file");
		Option multiline= new Option("m", "multiline"	, false, "multiline as one input");
		// Takes a value, as in --max-segment-len N. The value is stored as a string and is not
		// checked to be a number at parse time.
		Option max_seg_size=new Option(null, "max-segment-len"	, true , "max number of tokens in a segments");
		Option logLevel = new Option("l", "log"		, true , "set log level as one of [SEVERE|WARNING|INFO|CONFIG|FINE|FINER|FINEST]");

		options.addOption(cmd);
		options.addOption(cmd_status);
		options.addOption(file);
		options.addOption(multiline);
		options.addOption(max_seg_size);
		options.addOption(logLevel);
		
		// DefaultParser accepts both the short form (-c value) and the long form
		// (--command=value). Any option not added above makes parse throw.
		CommandLineParser parser= new DefaultParser();
		HelpFormatter 	formatter=new HelpFormatter();

		try
		{
			cli = parser.parse(options, args);
		}
		catch (ParseException e)
		{
			System.err.println(e.getMessage());
			// The anonymous Object subclass is nested in this class, so getEnclosingClass yields
			// the fully qualified name of CLIArgParser for the usage line without spelling it out.
			String class_name = new Object() {}.getClass().getEnclosingClass().getName();
			formatter.printHelp(class_name, options);			
			// On failure the JVM stops with status 1, so no caller ever continues with a failed
			// parse.
			System.exit(1);
		}
	}	

	/**
	 * Rule option set. Because --test is required, any argument list without it, including an
	 * empty one, fails parsing and exits.
	 */
	private void ParseAndSetCommandLineOptionRule(String[] args)
	{
		// create Options object
		options = new Options();
		
		// add options
		Option dir		= new Option("d", "dir"		, true , "rule directory");
		Option test 	= new Option(null, "test"	, true , "do test by given named function");
		Option input 	= new Option(null, "input"	, true , "input for test");
		Option log 		= new Option("l", "log"		, true , "set log level as one of [SEVERE|WARNING|INFO|CONFIG|FINE|FINER|FINEST]");
		
		test.setRequired (true);
		
		options.addOption(dir);
		options.addOption(test);
		options.addOption(input);
		options.addOption(log);
		
		CommandLineParser parser= new DefaultParser();
		HelpFormatter 	formatter=new HelpFormatter();
		
		try
		{
			cli = parser.parse(options, args);
		}
		catch (ParseException e)
		{
			System.err.println(e.getMessage());
			String class_name = new Object() {}.getClass().getEnclosingClass().getName();
			formatter.printHelp(class_name, options);			
			System.exit(1);
		}
	}	

	/**
	 * Tagger option set. -r/--rule is mandatory and takes the rule index string described in its
	 * help text, while -f and -m are optional.
	 */
	private void ParseAndSetCommandLineOptionTagger(String[] args)
	{
		// create Options object
		options = new Options();
		
		// add options
		Option file   	= new Option("f", "file"	, true , "source input file");
		Option multiline= new Option("m", "multiline"	, false, "multiline as one input");
		Option rule_idx	= new Option("r", "rule"	, true , "rule index constructed as '<purpose>/<what>[[/<group>[/<name>]]'");
		Option log    	= new Option("l", "log"		, true , "set log level as one of [SEVERE|WARNING|INFO|CONFIG|FINE|FINER|FINEST]");
		
		rule_idx.setRequired (true);
		
		options.addOption(file);
		options.addOption(multiline);
		options.addOption(rule_idx);
		options.addOption(log);
		
		CommandLineParser parser= new DefaultParser();
		HelpFormatter 	formatter=new HelpFormatter();
		
		try
		{
			cli = parser.parse(options, args);
		}
		catch (ParseException e)
		{
			System.err.println(e.getMessage());
			String class_name = new Object() {}.getClass().getEnclosingClass().getName();
			formatter.printHelp(class_name, options);			
			System.exit(1);
		}
	}	

	/**
	 * Same options as the tagger set plus a value-less --test flag. -r/--rule is still required.
	 */
	private void ParseAndSetCommandLineOptionReplacer(String[] args)
	{
		// create Options object
		options = new Options();
		
		// add options
		Option file   	= new Option("f", "file"	, true , "source input file");
		Option multiline= new Option("m", "multiline"	, false, "multiline as one input");
		Option rule_idx	= new Option("r", "rule"	, true , "rule index constructed as '<purpose>/<what>[[/<group>[/<name>]]'");
		Option test   	= new Option(null,"test"	, false, "run test()"); 																	// add for test
		Option log    	= new Option("l", "log"		, true , "set log level as one of [SEVERE|WARNING|INFO|CONFIG|FINE|FINER|FINEST]");
		
		rule_idx.setRequired (true);
		
		options.addOption(file);
		options.addOption(multiline);
		options.addOption(rule_idx);
		options.addOption(test);
		options.addOption(log);
		
		CommandLineParser parser= new DefaultParser();
		HelpFormatter 	formatter=new HelpFormatter();
		
		try
		{
			cli = parser.parse(options, args);
		}
		catch (ParseException e)
		{
			System.err.println(e.getMessage());
			String class_name = new Object() {}.getClass().getEnclosingClass().getName();
			formatter.printHelp(class_name, options);			
			System.exit(1);
		}
	}	

	/**
	 * Masker option set: the postproc options without --max-segment-len. None is required, so an
	 * empty argument list parses.
	 */
	private void ParseAndSetCommandLineOptionMasker(String[] args)
	{
		// create Options object
		options = new Options();
		
		// add options
		Option cmd		= new Option("c", "command"		, true , "select specific command. select mode in [segmentation|tagging|masking|denormalizing|detagging|beautify|aftertouch|restoring] more then one and join them with ','. If you have never want command then use '~' mark at begin of each command");
		Option cmd_status = new Option(null, "command-status"  , false, "show status of command mode");
		Option file	   	= new Option("f", "file"	, true , "source input file");
		Option multiline= new Option("m", "multiline"	, false, "multiline as one input");
		Option log		= new Option("l", "log"		, true , "set log level as one of [SEVERE|WARNING|INFO|CONFIG|FINE|FINER|FINEST]");

		options.addOption(cmd);
		options.addOption(cmd_status);
		options.addOption(file);
		options.addOption(multiline);
		options.addOption(log);
		
		CommandLineParser parser= new DefaultParser();
		HelpFormatter 	formatter=new HelpFormatter();

		try
		{
			cli = parser.parse(options, args);
		}
		catch (ParseException e)
		{
			System.err.println(e.getMessage());
			String class_name = new Object() {}.getClass().getEnclosingClass().getName();
			formatter.printHelp(class_name, options);			
			System.exit(1);
		}
	}	

	/**
	 * Registers the same options as the masker builder. A change made to one does not carry over
	 * to the other.
	 */
	private void ParseAndSetCommandLineOptionDenormalizer(String[] args)
	{
		// create Options object
		options = new Options();
		
		// add options
		Option cmd		= new Option("c", "command"		, true , "select specific command. select mode in [segmentation|tagging|masking|denormalizing|detagging|beautify|aftertouch|restoring] more then one and join them with ','. If you have never want command then use '~' mark at begin of each command");
		Option cmd_status = new Option(null, "command-status"  , false, "show status of command mode");
		Option file	   	= new Option("f", "file"	, true , "source input file");
		Option multiline= new Option("m", "multiline"	, false, "multiline as one input");
		Option log		= new Option("l", "log"		, true , "set log level as one of [SEVERE|WARNING|INFO|CONFIG|FINE|FINER|FINEST]");
		
		options.addOption(cmd);
		options.addOption(cmd_status);
		options.addOption(file);
		options.addOption(multiline);
		options.addOption(log);
		
		CommandLineParser parser= new DefaultParser();
		HelpFormatter 	formatter=new HelpFormatter();

		try
		{
			cli = parser.parse(options, args);
		}
		catch (ParseException e)
		{
			System.err.println(e.getMessage());
			String class_name = new Object() {}.getClass().getEnclosingClass().getName();
			formatter.printHelp(class_name, options);			
			System.exit(1);
		}
	}	

	/**
	 * Align-restorer options use the long-only names --file1 (source) and --file2 (modified), with
	 * no -f short form. Neither is required at parse time.
	 */
	private void ParseAndSetCommandLineOptionAlignRestorer(String[] args)
	{
		// create Options object
		options = new Options();
		
		// add options
		Option file1   	= new Option(null,"file1"	, true , "source input file");
		Option file2   	= new Option(null,"file2"	, true , "modified input file");
		Option multiline	= new Option("m",  "multiline"	, false, "multiline as one input");
		Option log    	= new Option("l", "log"		, true , "set log level as one of [SEVERE|WARNING|INFO|CONFIG|FINE|FINER|FINEST]");
		
		options.addOption(file1);
		options.addOption(file2);
		options.addOption(multiline);
		options.addOption(log);
		
		CommandLineParser parser= new DefaultParser();
		HelpFormatter 	formatter=new HelpFormatter();
		
		try
		{
			cli = parser.parse(options, args);
		}
		catch (ParseException e)
		{
			System.err.println(e.getMessage());
			String class_name = new Object() {}.getClass().getEnclosingClass().getName();
			formatter.printHelp(class_name, options);			
			System.exit(1);
		}
	}	

	/**
	 * Segment option set: file, multiline, --max-segment-len and log, none of them required.
	 */
	private void ParseAndSetCommandLineOptionSegment(String[] args)
	{
		// create Options object
		options = new Options();
		
		// add options
		Option file		= new Option("f" , "file"	, true , "source input file");
		Option multiline= new Option("m" , "multiline"	, false, "multiline as one input");
		Option max_seg_size= new Option(null , "max-segment-len", true , "max number tokens in a segment");
		Option log 		= new Option("l" , "log"		, true , "set log level as one of [SEVERE|WARNING|INFO|CONFIG|FINE|FINER|FINEST]");
		
		options.addOption(file);
		options.addOption(multiline);
		options.addOption(max_seg_size);
		options.addOption(log);
		
		CommandLineParser parser= new DefaultParser();
		HelpFormatter 	formatter=new HelpFormatter();
		
		try
		{
			cli = parser.parse(options, args);
		}
		catch (ParseException e)
		{
			System.err.println(e.getMessage());
			String class_name = new Object() {}.getClass().getEnclosingClass().getName();
			formatter.printHelp(class_name, options);			
			System.exit(1);
		}
	}	

	/**
	 * Maps a --log value to a java.util.logging Level, ignoring case and surrounding whitespace
	 * and accepting common aliases. For example, " debug" becomes "DEBUG" and returns FINE,
	 * "error" returns SEVERE, and "trace" returns FINER.
	 */
	private Level EncodeLoggerLevel(String log_level)
	{
		log_level = log_level.toUpperCase().trim();
		
		switch(log_level)
		{
		case "OFF"	  : return Level.OFF;
		case "NONE"	  : return Level.OFF;
		case "NO"	  : return Level.OFF;

		case "SEVERE" : return Level.SEVERE;
		case "ERROR"  : return Level.SEVERE;
		case "FATAL"  : return Level.SEVERE;
		
		case "WARNING": return Level.WARNING;
		case "WARN"	  : return Level.WARNING;
			
		case "INFO"	  : return Level.INFO;
			
		case "CONFIG" : return Level.CONFIG;
			
		case "FINE"	  : return Level.FINE;
		case "DEBUG"  : return Level.FINE;
			
		case "FINER"  : return Level.FINER;
		case "TRACE"  : return Level.FINER;

		case "FINEST" : return Level.FINEST;

		case "ALL"	  : return Level.ALL;
		
		// An unrecognised name does not fail the run. It prints a warning and falls back to INFO,
		// the same level used when --log is absent.
		default:
			System.err.println("Unknown log level: " + log_level);
			return Level.INFO;
		}
	}
	
	/**
	 * Needs a prior Init. Every option set registers --log, so hasOption("log") is valid whichever
	 * module was parsed.
	 */
	public Level GetUserLoggerLevel()
	{
		// Without --log the default is INFO. With it, the value goes through the alias table in
		// EncodeLoggerLevel.
		if(false == cli.hasOption("log"))
			return Level.INFO;
		
		return EncodeLoggerLevel(cli.getOptionValue("log"));
	}
	
	public void printHelp()
	{
		// Prints usage for the option set of the most recent Init, using the class name found the
		// same way as on the parse-error path.
		String class_name = new Object() {}.getClass().getEnclosingClass().getName();
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp(class_name, options);			
	}
}
