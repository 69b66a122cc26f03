/*
 * Post-processes text by optionally cutting it into segments, optionally removing time alignment,
 * and passing each piece through a sect pipeline: tag, denormalize, mask, per-sect format,
 * flatten, beautify, aftertouch. Control runs apply → postProcessing →
 * postProcessingWithDelimiterRestoring (once per segment) → postProcessingCore. Each optional
 * stage depends on its flag in this instance's command_mode. The Masker and Denormalizer share the
 * rule repository and are used here through their SectList methods. If any exception occurs, the
 * original text is returned unchanged. main connects this to command-line options for segment
 * length, command mode, repeat count and the input source.
 */
package com.galbevia.eznlp.postproc;

import java.util.ArrayList;
import java.util.Scanner;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;

public class PostProcessor {

    public static Logger LOG = DefaultLogger.Init();

    private RuleRepository rule_repository;
    /**
     * Public, unlike Masker's own tagger, so callers can reach the tagger, masker and denormalizer
     * directly.
     */
    public Tagger sect_tagger;
    public Masker masker;
    public Denormalizer denormalizer;
    private Replacer beautify;
    private Replacer format_by_sect;
    private Replacer aftertouch;
    /**
     * Kept within 1..100 by setMaxRepeat; defaults to 10.
     */
    private int max_repeat = 10;
    public CommandMode command_mode;

    public PostProcessor(RuleRepository rule_repository) {
        init(rule_repository);
    }

    public void init(RuleRepository rule_repository) {
        LOG.finer("===== Try init() =====");
        if (null == rule_repository)
            rule_repository = new RuleRepository(null);
        this.rule_repository = rule_repository;
        // This is a static call on SegmentationKnowledge with this repository, made before the
        // stage objects are built. postProcessing later uses the same class to detect time-aligned
        // text.
        SegmentationKnowledge.init(rule_repository);

        sect_tagger = new Tagger(rule_repository, true, "tagging/sect");
        // Masker.masking(SectList), the only masker method called in this class, does not check
        // masker.command_mode. Setting it to "masking" below affects only callers of the masker's
        // string-level methods.
        masker      = new Masker(rule_repository);
        denormalizer= new Denormalizer(rule_repository);

        beautify    = new Replacer(rule_repository, false, "replace/format/beautify");
        format_by_sect = new Replacer(rule_repository, false, "replace/format/format_by_sect");
        aftertouch  = new Replacer(rule_repository, false, "replace/format/aftertouch");

        masker.command_mode.setCommandMode("masking");
        denormalizer.command_mode.setCommandMode("denormalizing");

        // Created last and anew on every init, so a mode set before a re-init is lost.
        command_mode= new CommandMode();
        LOG.info("command_mode: " + command_mode.getCommandModeToString());
        LOG.finer("===== Complete init() =====");
    }

    public static void setLog(Level logLevel) {
        LOG.setLevel(logLevel);
        LOG.info("now log level: " + LOG.getLevel());
    }

    /**
     * Clamps the value to 1..100 and warns when it changed: 0 becomes 1, 250 becomes 100, and 10
     * is kept with no warning.
     */
    public void setMaxRepeat(int max_repeat) {
        this.max_repeat = Math.max(1, Math.min(100, max_repeat));
        if (this.max_repeat != max_repeat)
            LOG.warning("max_repeat " + max_repeat + " is not suitable. max_repeat is setted to " + this.max_repeat);
    }

    public String apply(String text) {

        return postProcessing(text);
    }

    /**
     * A null input is treated as empty text. Time alignment is detected once on the whole text,
     * and that one answer is used for every segment.
     */
    public String postProcessing(String text) {
        if(text == null)
            text = "";

        LOG.fine(text);
        ArrayList<String> result_list = new ArrayList<>();

        try{
            boolean is_time_aligned_text = SegmentationKnowledge.isTimeAlignedText(text);

            // With segmenting off, the whole text goes through as a single piece and its result is
            // returned directly.
            if (!command_mode.isEnabled(CommandMode.DO_SEGMENTING))
                return postProcessingWithDelimiterRestoring(text, is_time_aligned_text);

            // Segment results are later joined with an empty delimiter, so the output is the
            // processed segments laid end to end in input order.
            ArrayList<String> segmentList = SegmentedTextList.segmentation(text);
            for (String segment : segmentList)
                result_list.add(postProcessingWithDelimiterRestoring(segment, is_time_aligned_text));
        }catch (Exception e){
            // An exception from any segment throws away the results of segments already done, and
            // the original whole text is returned instead.
            LOG.severe("PostProcessor error for text '" + text + "'");
            LOG.severe(e.getMessage());

            result_list.clear();
            result_list.add(text);
        }

        return String.join("", result_list);
    }


    /**
     * Text that is not time-aligned, or arrives while restoring is off, is processed as it stands.
     * Otherwise AlignRestorer pulls the plain text out of the aligned tokens, the core pipeline
     * runs on that plain text, and the processed string is handed back so the alignment can be
     * rebuilt around it.
     */
    private String postProcessingWithDelimiterRestoring(String text, boolean is_time_aligned_text) {
        LOG.fine("is_time_aligned_text: " + is_time_aligned_text);

        if(!is_time_aligned_text || !command_mode.isEnabled(CommandMode.DO_RESTORING)){
            LOG.fine("non-normalized input: " + text);
            return postProcessingCore(text);
        }

        // process the plain text without time alignment, then restore the alignment
        AlignRestorer alignRestorer = new AlignRestorer(new StringBuilder(text), new StringBuilder(""));
        String normalized = alignRestorer.getPlainTextFromTokens().toString();
        LOG.fine("normalized input: " + normalized);

        String processed = postProcessingCore(normalized);

        return alignRestorer.setReplacedText(new StringBuilder(processed)).alignRestoring();
    }

    /**
     * Same order as Masker.masking(String), with denormalizing placed before masking.
     * Masker.masking reads sect.denorm whenever it is non-empty, so running denormalization first
     * makes masks come from the denormalized text.
     */
    private String postProcessingCore(String text) {
        LOG.fine("===== input: " + text);
        SectList sects = sect_tagger.apply(text);
        LOG.fine("===== tagged: " + sects.toHtml());
        if (command_mode.isEnabled(CommandMode.DO_DENORMALIZING)) {
            sects = denormalizer.denormalizing(sects);
            LOG.fine("===== denormed: " + sects.toHtml());
        }
        if (command_mode.isEnabled(CommandMode.DO_MASKING)) {
            sects = masker.masking(sects);
            LOG.fine("===== masked: " + sects.toHtml());
        }
        if (command_mode.isEnabled(CommandMode.DO_BEAUTIFY)) {
            sects = format_by_sect.apply(sects);
            LOG.fine("===== formatting: " + sects.toHtml());
        }
        // With detagging off, the HTML form is returned, and beautify and aftertouch then run over
        // that markup.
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

    ///////////////////////////////////////////
    // function utilities
    private static void run(PostProcessor postprocessor, String text){
        LOG.finer("");

        System.out.println(postprocessor.apply(text));
    }

    /**
     * Processes each line separately, so segmentation and time-alignment detection are repeated
     * for every line.
     */
    private static void runFile(PostProcessor postprocessor, String filepath){
        LOG.fine("");

        ArrayList<String> inputTextList = FileManager.loadTextFile(filepath);
        for (String line : inputTextList)
            run(postprocessor, line);
    }

    private static void runFileMultiline(PostProcessor postprocessor, String filepath){
        LOG.fine("");

        String text = FileManager.loadAllBytes(filepath);
        run(postprocessor, text);
    }

    private static void runCLI(PostProcessor postprocessor){
        LOG.fine("");

        // Closing this Scanner also closes System.in.
        Scanner sc = new Scanner(System.in);
        while (sc.hasNextLine()){
            run(postprocessor, sc.nextLine());
        }
        sc.close();
    }

    private static void runCLIMultiline(PostProcessor postprocessor){
        LOG.fine("");

        // Output appears only after standard input ends, as one joined text.
        StringJoiner lines = new StringJoiner("\n");
        Scanner sc = new Scanner(System.in);
        while (sc.hasNextLine()){
            lines.add(sc.nextLine());
        }
        sc.close();
        run(postprocessor, lines.toString());
    }

    ///////////////////////////////////////////////////////////
    /// Main function
    public static void main(String[] args) {
        CLIArgParser cliArgParser = new CLIArgParser(args, CLIArgList.CLI_MODULE_POSTPROC);
        setLog(cliArgParser.GetUserLoggerLevel());
        CommandLine cli = cliArgParser.getCli();
        // Sets a static field before the PostProcessor is built. A value that is not a number
        // makes Integer.valueOf throw NumberFormatException, which is not caught here and ends
        // main.
        if (cli.hasOption("max-segment-len"))
            SegmentationKnowledge.MAX_TOKEN_IN_SEGMENT = Integer.valueOf(cli.getOptionValue("max-segment-len"));

        // The command mode and repeat count are applied after construction, since init replaces
        // command_mode.
        PostProcessor postprocessor = new PostProcessor(null);
        String mode = null;
        if (cli.hasOption("command")) {
            try {
                mode = String.valueOf(cli.getParsedOptionValue("command"));
                postprocessor.command_mode.setCommandMode(mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Prints the mode after any --command has been applied and exits without reading input.
        if (cli.hasOption("command-status")) {
            System.out.println("command status: " + postprocessor.command_mode.getCommandModeToString());
            return;
        }

        // Values outside 1..100 are clamped with a warning; a value that is not a number throws
        // here, before any input is read.
        if (cli.hasOption("repeat"))
            postprocessor.setMaxRepeat(Integer.valueOf(cli.getOptionValue("repeat")));

        StopWatch watch = new StopWatch();
        if (cli.hasOption("file")) {
            try {
                String inputTextFilePath = String.valueOf(cli.getParsedOptionValue("file"));
                if (cli.hasOption("multiline"))
                    runFileMultiline(postprocessor, inputTextFilePath);
                else
                    runFile(postprocessor, inputTextFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (cli.hasOption("multiline"))
                runCLIMultiline(postprocessor);
            else
                runCLI(postprocessor);
        }
        StopWatch.LOG.setLevel(cliArgParser.GetUserLoggerLevel());
        watch.showTimeStamp();
    }
}
