/*
 * Turns text into denormalized output. A sect tagger splits the input into sects, and each sect is
 * then re-tagged and rewritten by rule-driven replacers chosen by its type character. The result
 * is rendered as plain text or HTML and can be reformatted further. Every tagger and replacer is
 * built once in init from one RuleRepository, each bound to its own rule path. The command_mode
 * flags decide which stages of denormalizing(String) run. The static main parses options, may
 * change the mode, then feeds lines from a file or standard input, one at a time or joined,
 * through apply and prints each result.
 */
package com.galbevia.eznlp.postproc;

import java.util.ArrayList;
import java.util.Scanner;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;

public class Denormalizer {
	public static Logger LOG = DefaultLogger.Init();

	// Sources
	private RuleRepository rule_repository;
	/**
	 * The only tagger built with the flag set to true; it splits the whole input, while the three
	 * below re-split the text of a single sect.
	 */
	private Tagger sect_tagger;
	private Tagger denorm_alphabet_tagger;
	private Tagger denorm_number_tagger;
	private Tagger denorm_symbol_tagger;

	// Denormalize and Format Replacer
	private Replacer denorm_n10;
	private Replacer denorm_n1;
	private Replacer denorm_symbol;
	private Replacer denorm_alphabet;
	private Replacer denorm_final;
	private Replacer beautify;
	private Replacer format_by_sect;
	private Replacer aftertouch;

	// Options
	public CommandMode command_mode;

	// ///////////////////////////////////////////////////////////////////////
	// Initialization
	// ///////////////////////////////////////////////////////////////////////
	
	public Denormalizer(RuleRepository rule_repository) {
		// Calling init again rebuilds every stage and also replaces command_mode with a fresh
		// CommandMode, so a mode set earlier is lost.
		init(rule_repository);
	}

	public void init(RuleRepository rule_repository) {
		LOG.finer("===== Try init() =====");
		// A null argument becomes new RuleRepository(null); main relies on this when it passes
		// null.
		if (null == rule_repository) {
			rule_repository = new RuleRepository(null);
		}
		
		this.rule_repository = rule_repository;
		// Sources
		sect_tagger = new Tagger(rule_repository, true, "tagging/sect");
		denorm_alphabet_tagger = new Tagger(rule_repository, false,
				"tagging/denorm/alphabet");
		denorm_number_tagger = new Tagger(rule_repository, false,
				"tagging/denorm/number");
		denorm_symbol_tagger = new Tagger(rule_repository, false,
				"tagging/denorm/symbol");

		// Denormalize and Format Replacer
		denorm_n10 = new Replacer(rule_repository, false, "replace/denorm/n10");
		denorm_n1 = new Replacer(rule_repository, false, "replace/denorm/n1");
		denorm_symbol = new Replacer(rule_repository, false,
				"replace/denorm/symbol");
		denorm_alphabet = new Replacer(rule_repository, false,
				"replace/denorm/alphabet");
		denorm_final = new Replacer(rule_repository, false,
				"replace/denorm/final");
		beautify = new Replacer(rule_repository, false, "replace/format/beautify");
		format_by_sect = new Replacer(rule_repository, false,
				"replace/format/format_by_sect");
		aftertouch = new Replacer(rule_repository, false, "replace/format/aftertouch");
		
		command_mode = new CommandMode();
		LOG.info("command_mode: " + command_mode.getCommandModeToString());
		LOG.finer("===== Complete init() =====");
	}

	/**
	 * Sets the log level of this class's logger
	 * 
	 * @param logLevel
	 */
	public static void setLog(Level logLevel) {
		LOG.setLevel(logLevel);
		LOG.info("now log level: " + LOG.getLevel());
	}

	// ///////////////////////////////////////////////////////////////////////
	// Denormalize Main algorithm
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Tagging text by sect type and construct SectList
	 * 
	 * @param text
	 *            Input text
	 * @param denormalType
	 *            Expects 'E','N','S'; anything else yields a single sect
	 * @return
	 */
	private SectList taggingForDenormalize(String text, char denormalType) {
		LOG.finer("denormalType: " + denormalType + ": " + text);
		SectList sectlist = new SectList();
		// The type character picks the tagger. Any other character wraps the whole text in one
		// Sect, e.g. type 'X' on "abc" gives a list holding one sect "abc".
		switch (denormalType) {
		case 'E':
			sectlist = denorm_alphabet_tagger.apply(text);
			break;
		case 'N':
			sectlist = denorm_number_tagger.apply(text);
			break;
		case 'S':
			sectlist = denorm_symbol_tagger.apply(text);
			break;
		default:
			sectlist.add(new Sect(text));
		}
		LOG.finer("'" + sectlist.toHtml() + "'");
		return sectlist;
	}

	/**
	 * Replace the plain text of each sect in place
	 * 
	 * @param sectlist
	 * @param denormalType
	 * @return
	 */
	private SectList replacingForDenormalize(SectList sectlist,
			char denormalType) {
		LOG.finer("denormalType: " + denormalType + ": '"
				+ sectlist.toHtml() + "'");
		// Sects are rewritten in place, and the same list is returned.
		for (Sect sect : sectlist) {
			// Types other than 'E', 'N' and 'S' match no case, so their plain text passes through
			// unchanged.
			switch (denormalType) {
			case 'E':
				sect.plain = denorm_alphabet.apply(sect.plain, sect.rule.name,
						sect.name);
				break;
			case 'N':
				// For 'N' the order is symbol, then n10, then n1. Each replacer sees the previous
				// one's output, so reordering changes which rules can match.
				sect.plain = denorm_symbol.apply(sect.plain, sect.rule.name,
						sect.name);
				sect.plain = denorm_n10.apply(sect.plain, sect.rule.name,
						sect.name);
				sect.plain = denorm_n1.apply(sect.plain, sect.rule.name,
						sect.name);
				break;
			case 'S':
				sect.plain = denorm_symbol.apply(sect.plain, sect.rule.name,
						sect.name);
				break;
			}
			LOG.finer("denormed: '" + sect.plain + "'");
		}
		LOG.finer("'" + sectlist.toPlainText(false, false) + "'");
		return sectlist;
	}

	/**
	 * Denormalizing One Sect == To Sentence
	 * 
	 * @param text
	 * @param denormalType
	 * @return
	 */
	private String denormalizingOneSect(String text, char denormalType) {
		LOG.finer("denormalType: " + denormalType + ": '" + text + "'");
		SectList sectlist = taggingForDenormalize(text, denormalType);
		sectlist = replacingForDenormalize(sectlist, denormalType);
		// The sects are rejoined first and denorm_final runs once on the whole string, so its
		// rules can match across sect boundaries.
		text = sectlist.toPlainText(false, false);
		text = denorm_final.apply(text);
		LOG.finer("'" + text + "'");
		return text;
	}

	/**
	 * Denormalize each normalized_sect from sect_list
	 * 
	 * @param sectlist
	 * @return
	 */
	public SectList denormalizing(SectList sectlist) {
		LOG.finer(sectlist.toHtml());
		for (Sect sect : sectlist) {
			LOG.finer("try denormalizing: " + sect.plain);

			// The result goes into sect.denorm while sect.plain is kept, so the tagged original
			// stays available for rendering.
			char denormalType = sect.getSectType();
			LOG.finer("denormalType: " + denormalType);

			// This builds a separate, inner SectList from the sect's text; the outer list is not
			// re-split.
			String denormalized = denormalizingOneSect(sect.plain, denormalType);
			LOG.finer("denormalized: '" + denormalized + "'");

			sect.denorm = denormalized;
			LOG.finer("denormalized: " + sect.toHtml());
		}
		LOG.finer("denormalized: " + sectlist.toHtml());
		return sectlist;
	}

	/**
	 * Alias of denormalizing
	 * 
	 * @param text
	 * @return
	 */
	public String apply(String text) {
		return denormalizing(text);
	}

	/**
	 * 입력 문장에서 복원을 해야하는 부분을 찾아내어 문장으로 반환함
	 * 
	 * @param text
	 * @return
	 */
	public String denormalizing(String text) {
		LOG.fine("===== input: " + text);
		// Tagging always runs; the later stages depend on command_mode, and their order matters
		// because format_by_sect needs sects while beautify and aftertouch need a string.
		SectList sects = sect_tagger.apply(text);
		LOG.fine("===== tagged: " + sects.toHtml());

		if (command_mode.isEnabled(CommandMode.DO_DENORMALIZING)) {
			sects = denormalizing(sects);
			LOG.fine("===== denormed: " + sects.toHtml());
		}
		if (command_mode.isEnabled(CommandMode.DO_BEAUTIFY)) {
			// The first of two DO_BEAUTIFY stages, applied to the sect list before rendering; the
			// second applies to the rendered string.
			sects = format_by_sect.apply(sects);
			LOG.fine("===== formatting: " + sects.toHtml());
		}
		if (command_mode.isEnabled(CommandMode.DO_DETAGGING)) {
			// Without detagging, the output is the HTML form, and beautify and aftertouch then
			// operate on that markup.
			text = sects.toPlainText(true, true);
			LOG.fine("===== detagged: " + text);
		} else {
			text = sects.toHtml();
		}
		if (command_mode.isEnabled(CommandMode.DO_BEAUTIFY)) {
			text = beautify.apply(text);
			LOG.fine("===== beautified: " + text);
		}
		if (command_mode.isEnabled(CommandMode.DO_AFTERTOUCH)) {
			text = aftertouch.apply(text);
			LOG.fine("===== aftertouch: " + text);
		}
		return text;
	}

	// ///////////////////////////////////////////////////////////////////////
	// CLI Main
	// ///////////////////////////////////////////////////////////////////////

	private static void run(Denormalizer denormalizer, String text) {
		LOG.finer("");
		// Each call prints one result followed by a line break.
		System.out.println(denormalizer.apply(text));
	}

	private static void runFile(Denormalizer denormalizer, String filepath) {
		LOG.fine("");
		// A file that cannot be found yields an empty list from loadTextFile, so nothing is
		// printed.
		ArrayList<String> inputTextList = FileManager.loadTextFile(filepath);
		for (String line : inputTextList) {
			run(denormalizer, line);
		}
	}

	private static void runFileMultiline(Denormalizer denormalizer,
			String filepath) {
		LOG.fine("");
		// An unfound file gives an empty string, which is still processed and printed.
		String text = FileManager.loadAllBytes(filepath);
		run(denormalizer, text);
	}

	private static void runCLI(Denormalizer denormalizer) {
		LOG.fine("");
		Scanner sc = new Scanner(System.in);
		// Each line is handled and printed as it arrives, until end of input.
		while (sc.hasNextLine()) {
			String text = sc.nextLine();
			run(denormalizer, text);
		}
		sc.close();
	}

	private static void runCLIMultiline(Denormalizer denormalizer) {
		LOG.fine("");
		// Lines are joined with "\n" so the whole input is denormalized as one text, printed once
		// after end of input.
		StringJoiner lines = new StringJoiner("\n");
		Scanner sc = new Scanner(System.in);
		while (sc.hasNextLine()) {
			lines.add(sc.nextLine());
		}
		sc.close();
		String text = lines.toString();
		run(denormalizer, text);
	}

	public static void main(String[] args) {
		CLIArgParser cliArgParser = new CLIArgParser(args, CLIArgList.CLI_MODULE_DENORMALIZER);
		setLog(cliArgParser.GetUserLoggerLevel());
		CommandLine cli = cliArgParser.getCli();

		Denormalizer denormalizer = new Denormalizer(null);
		{
			String mode = null;
			// The mode is applied before the status check, so command-status reports the mode as
			// given. A failure is printed and the run goes on.
			if (cli.hasOption("command")) {
				try {
					mode = String.valueOf(cli.getParsedOptionValue("command"));
					denormalizer.command_mode.setCommandMode(mode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (cli.hasOption("command-status")) {
				System.out.println("command status: "
						+ denormalizer.command_mode.getCommandModeToString());
				// Reporting the status ends the program without reading any input.
				return;
			}
		}

		// Started after setup, so the timing covers only input processing.
		StopWatch watch = new StopWatch();
		if (cli.hasOption("file")) {
			try {
				String inputTextFilePath = String.valueOf(cli
						.getParsedOptionValue("file"));
				if (cli.hasOption("multiline")) {
					runFileMultiline(denormalizer, inputTextFilePath);
				} else {
					runFile(denormalizer, inputTextFilePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (cli.hasOption("multiline")) {
				runCLIMultiline(denormalizer);
			} else {
				runCLI(denormalizer);
			}
		}
		// StopWatch has its own logger, so it is set to the user's level before the time is shown.
		StopWatch.LOG.setLevel(cliArgParser.GetUserLoggerLevel());
		watch.showTimeStamp();
	}
}
