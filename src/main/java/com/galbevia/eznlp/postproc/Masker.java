/*
 * Masks text by splitting it into tagged sects, filling in a masked form for each sect whose rule
 * asks for it, then formatting the result and turning it back into one string. masking(String)
 * runs the stages in a fixed order: tag, mask, per-sect format, then either detag or render as
 * HTML, then beautify, then aftertouch. Every stage after tagging runs only when its flag in
 * command_mode is enabled. The Tagger and all Replacers are built in init from one shared
 * RuleRepository. main connects the same pipeline to command-line options, reads input from a file
 * or standard input, and prints each result.
 */
package com.galbevia.eznlp.postproc;

import java.util.ArrayList;
import java.util.Scanner;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;

public class Masker {

    /**
     * Static, so setLog changes the level seen by every Masker instance.
     */
    public static Logger LOG = DefaultLogger.Init();

    private RuleRepository rule_repository;
    private Tagger sect_tagger;
    /**
     * Built with required set to true, like sect_tagger, while the three formatting replacers
     * below pass false.
     */
    private Replacer masker;
    private Replacer beautify;
    private Replacer format_by_sect;
    private Replacer aftertouch;
    /**
     * Public so that main and owning classes can change the enabled stages after construction;
     * init replaces it with a new CommandMode.
     */
    public CommandMode command_mode;

    public Masker(RuleRepository rule_repository) {
        init(rule_repository);
    }

    /**
     * Calling init again rebuilds every stage against the given repository and also replaces
     * command_mode, so any mode set earlier is lost.
     */
    public void init(RuleRepository rule_repository) {
        LOG.finer("===== Try init() =====");
        // A null repository falls back to RuleRepository(null); main relies on this through new
        // Masker(null).
        if (null == rule_repository)
            rule_repository = new RuleRepository(null);
        this.rule_repository = rule_repository;
        sect_tagger = new Tagger(rule_repository, true, "tagging/sect");
        masker      = new Replacer(rule_repository, true, "replace/etc/masking");
        beautify    = new Replacer(rule_repository, false, "replace/format/beautify");
        format_by_sect = new Replacer(rule_repository, false, "replace/format/format_by_sect");
        aftertouch  = new Replacer(rule_repository, false, "replace/format/aftertouch");
        command_mode= new CommandMode();
        LOG.info("command_mode: " + command_mode.getCommandModeToString());
        LOG.finer("===== Complete init() =====");
    }

    public static void setLog(Level logLevel) {
        LOG.setLevel(logLevel);
        LOG.info("now log level: " + LOG.getLevel());
    }

    public String apply(String text) {
        return masking(text);
    }

    /**
     * The sect-level stages (masking, format_by_sect) work on the SectList before it is flattened.
     * beautify and aftertouch work on the flattened string, so they see plain text when
     * DO_DETAGGING is enabled and HTML markup when it is not.
     */
    public String masking(String text) {
        LOG.fine("===== input: " + text);
        SectList sects = sect_tagger.apply(text);
        LOG.fine("===== tagged: " + sects.toHtml());
        if (command_mode.isEnabled(CommandMode.DO_MASKING)) {
            sects = masking(sects);
            LOG.fine("===== masked: " + sects.toHtml());
        }
        if (command_mode.isEnabled(CommandMode.DO_BEAUTIFY)) {
            sects = format_by_sect.apply(sects);
            LOG.fine("===== formatting: " + sects.toHtml());
        }
        if (command_mode.isEnabled(CommandMode.DO_DETAGGING)) {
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

    /**
     * Changes the sects in place and returns the same list. The masker rules write only sect.mask;
     * plain and denorm are read and never changed.
     */
    public SectList masking(SectList sectlist) {
        for (Sect sect : sectlist) {
            //<sect id="0" name="f" rule="0-0.basic" masked="">
            if (sect.rule.mask.size() == 0 || !sect.rule.mask.contains(sect.name))
                continue;

            // An empty denorm counts as "no denormalized form", so the plain text is masked
            // instead. When a denormalizer ran first (as in PostProcessor), the mask is built from
            // the denormalized text.
            if (sect.denorm.length() > 0)
                sect.mask = masker.apply(sect.denorm);
            else
                sect.mask = masker.apply(sect.plain);
        }

        return sectlist;
    }

    ///////////////////////////////////////////
    // function utilities
    private static void run(Masker masker, String text){
        LOG.finer("");

        // Prints exactly one result line per call, even when the input spanned several lines.
        System.out.println(masker.apply(text));
    }

    /**
     * Masks each line of the file on its own, so tagging never sees across a line break;
     * runFileMultiline passes the whole file as one text.
     */
    private static void runFile(Masker masker, String filepath){
        LOG.fine("");

        ArrayList<String> inputTextList = FileManager.loadTextFile(filepath);
        for (String line : inputTextList)
            run(masker, line);
    }

    private static void runFileMultiline(Masker masker, String filepath){
        LOG.fine("");

        String text = FileManager.loadAllBytes(filepath);
        run(masker, text);
    }

    private static void runCLI(Masker masker){
        LOG.fine("");

        // Closing this Scanner also closes System.in, so standard input cannot be read again later
        // in the process.
        Scanner sc = new Scanner(System.in);
        while (sc.hasNextLine()){
            run(masker, sc.nextLine());
        }
        sc.close();
    }

    private static void runCLIMultiline(Masker masker){
        LOG.fine("");

        // Nothing is processed until standard input ends; the lines are joined with "\n", and the
        // final line break of the input is not kept.
        StringJoiner lines = new StringJoiner("\n");
        Scanner sc = new Scanner(System.in);
        while (sc.hasNextLine()){
            lines.add(sc.nextLine());
        }
        sc.close();
        run(masker, lines.toString());
    }

    ///////////////////////////////////////////////////////////
    /// Main function
    public static void main(String[] args) {
        CLIArgParser cliArgParser = new CLIArgParser(args, CLIArgList.CLI_MODULE_MASKER);
        setLog(cliArgParser.GetUserLoggerLevel());
        CommandLine cli = cliArgParser.getCli();

        // The command mode is applied after construction because init creates a fresh
        // command_mode.
        Masker masker = new Masker(null);
        String mode = null;
        if (cli.hasOption("command")) {
            try {
                // If the command value cannot be read or applied, the stack trace is printed and
                // processing continues with the mode as it stands.
                mode = String.valueOf(cli.getParsedOptionValue("command"));
                masker.command_mode.setCommandMode(mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reports the mode after any --command has been applied, then exits without reading input.
        if (cli.hasOption("command-status")) {
            System.out.println("command status: " + masker.command_mode.getCommandModeToString());
            return;
        }

        // Timing starts after the rules are loaded, so it measures only the processing of input.
        StopWatch watch = new StopWatch();
        if (cli.hasOption("file")) {
            try {
                String inputTextFilePath = String.valueOf(cli.getParsedOptionValue("file"));
                if (cli.hasOption("multiline"))
                    runFileMultiline(masker, inputTextFilePath);
                else
                    runFile(masker, inputTextFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (cli.hasOption("multiline"))
                runCLIMultiline(masker);
            else
                runCLI(masker);
        }
        StopWatch.LOG.setLevel(cliArgParser.GetUserLoggerLevel());
        watch.showTimeStamp();
    }
}
