/*
 * Wraps PostProcessor so that a rule repository is loaded once from a directory, and every call
 * builds a new PostProcessor on that repository. That PostProcessor's command_mode is replaced by
 * this object's own, so both refer to the same mode object. main offers the same options as
 * PostProcessor except --repeat, so the inner processor always runs with its default repeat count.
 */
package com.galbevia.eznlp.postproc;

import java.util.ArrayList;
import java.util.Scanner;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;

public class PostProcessor2 {

    public static Logger LOG = DefaultLogger.Init();

    private RuleRepository rule_repository;
    /**
     * Passed by reference to each PostProcessor built in postProcessing, so a change made here
     * takes effect on the next call.
     */
    public CommandMode command_mode;

    public PostProcessor2() {
        init(null);
    }

    /**
     * A null rule_dir gives the same result as the no-argument constructor.
     */
    public PostProcessor2(String rule_dir) {
        init(rule_dir);
    }

    /**
     * Unlike the other classes, this always loads a new RuleRepository from rule_dir and never
     * accepts an existing one; calling init again reloads the rules and replaces command_mode.
     */
    public void init(String rule_dir) {
        LOG.finer("===== Try init() =====");
        rule_repository = new RuleRepository(rule_dir);
        command_mode = new CommandMode();
        LOG.info("command_mode: " + command_mode.getCommandModeToString());
        LOG.finer("===== Complete init() =====");
    }

    public static void setLog(Level logLevel) {
        LOG.setLevel(logLevel);
        LOG.info("now log level: " + LOG.getLevel());
    }

    public String apply(String text) {
        return postProcessing(text);
    }

    /**
     * Each call runs the full PostProcessor.init (tagger, masker, denormalizer, replacers and
     * SegmentationKnowledge.init), so the construction cost is paid on every input.
     */
    public String postProcessing(String text) {
        PostProcessor postprocessor = new PostProcessor(rule_repository);
        // Replaces the default mode that the new processor's init created and logged, so only this
        // object's mode decides which stages run.
        postprocessor.command_mode = this.command_mode;
        return postprocessor.apply(text);
    }

    ///////////////////////////////////////////
    // function utilities
    private static void run(PostProcessor2 postprocessor, String text){
        LOG.finer("");

        System.out.println(postprocessor.apply(text));
    }

    private static void runFile(PostProcessor2 postprocessor, String filepath){
        LOG.fine("");

        // Every line builds its own PostProcessor through postProcessing.
        ArrayList<String> inputTextList = FileManager.loadTextFile(filepath);
        for (String line : inputTextList)
            run(postprocessor, line);
    }

    private static void runFileMultiline(PostProcessor2 postprocessor, String filepath){
        LOG.fine("");

        String text = FileManager.loadAllBytes(filepath);
        run(postprocessor, text);
    }

    private static void runCLI(PostProcessor2 postprocessor){
        LOG.fine("");

        // Closing this Scanner also closes System.in.
        Scanner sc = new Scanner(System.in);
        while (sc.hasNextLine()){
            run(postprocessor, sc.nextLine());
        }
        sc.close();
    }

    private static void runCLIMultiline(PostProcessor2 postprocessor){
        LOG.fine("");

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
        // Changes a static segmentation setting before any processor exists. Input that is not a
        // number throws and ends main.
        if (cli.hasOption("max-segment-len"))
            SegmentationKnowledge.MAX_TOKEN_IN_SEGMENT = Integer.valueOf(cli.getOptionValue("max-segment-len"));

        // The null rule_dir lets RuleRepository pick its default source.
        PostProcessor2 postprocessor = new PostProcessor2(null);
        String mode = null;
        if (cli.hasOption("command")) {
            try {
                mode = String.valueOf(cli.getParsedOptionValue("command"));
                postprocessor.command_mode.setCommandMode(mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cli.hasOption("command-status")) {
            System.out.println("command status: " + postprocessor.command_mode.getCommandModeToString());
            return;
        }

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
