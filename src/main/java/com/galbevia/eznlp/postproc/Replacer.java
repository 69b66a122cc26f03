/*
 * Applies an ordered list of regex replace rules, chosen from a RuleRepository by a selector path,
 * either to a string or to every sect of a SectList. init extracts the rules once, and each later
 * call reuses them. replacing(String, …) runs the rules in list order, each on the previous rule's
 * output, and skips rules whose target does not match the given rule and sect names. The SectList
 * form calls it on each sect's plain, denormalized and masked text, using that sect's own names.
 * matchable only tests the patterns, while main runs the rules for a --rule selector or a fixed
 * test sample.
 */
package com.galbevia.eznlp.postproc;

import java.util.ArrayList;
import java.util.Scanner;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;

public class Replacer {

    public static Logger LOG = DefaultLogger.Init();

    private RuleRepository rule_repository;
    /**
     * Set only in init, from RuleRepository.extract with the selector.
     */
    private RulesForWhat rules;

    public Replacer(RuleRepository rule_repository, boolean required, String selector) {
        init(rule_repository, required, selector);
    }


    public void init(RuleRepository rule_repository, boolean required, String selector) {
        LOG.finer("===== Try init( " + selector + " ) =====" + (required ? " required" : ""));

        if (null == rule_repository)
            rule_repository = new RuleRepository(null);
        this.rule_repository = rule_repository;

        // The required flag is passed on to extract unchanged. The purpose check lets an empty set
        // through whatever its purpose.
        this.rules = rule_repository.extract(required, selector);
        if(!rules.purpose.equals("replace") && !rules.isEmpty()){
            LOG.severe("Miss match rule purpose. " + selector + " is not for 'replace', just for '" + this.rules.purpose + "'");
            // The assert stops execution only when the JVM runs with assertions enabled (-ea);
            // otherwise init finishes and the extracted rules are used as they are.
            assert rules.purpose.equals("replace");
        }

        LOG.finer("===== Complete init() =====");
    }


    public static void setLog(Level logLevel) {
        LOG.setLevel(logLevel);
        LOG.info("now log level: " + LOG.getLevel());
    }


    /**
     * Passes null for both target names; each rule's target.mismatched decides whether it then
     * applies.
     */
    public String apply(String text) {
        return replacing(text, null, null);
    }
    public String apply(String text, String target_rule, String target_sect) {
        return replacing(text, target_rule, target_sect);
    }
    public SectList apply(SectList sectlist) {
        return replacing(sectlist);
    }

    /**
     * Applies every rule whose target matches the given rule and sect names.
     */
    public String replacing(String text, String target_rule, String target_sect) {
        LOG.finer("by " + rules.index + ", input: '" + text + "'");

        // Because each rule works on the previous rule's output, text produced by an earlier rule
        // can be matched again by a later one, so the order of the list changes the result.
        for(RuleNode rule : this.rules.rule_nodes) {
            if (rule.target.mismatched(target_rule, target_sect))
                continue;

            assert rule.replace.plain.length() > 0;

            text = replacing(rule, text);
        }

        return text;
    }

    /**
     * Applies the rules to the plain, denormalized and masked text of each sect.
     */
    public SectList replacing(SectList sectlist) {
        // Changes the sects in place and returns the same list. Each sect's own rule name and sect
        // name pick which targeted rules apply to it.
        for (final Sect sect : sectlist) {
            sect.plain = replacing(sect.plain, sect.rule.name, sect.name);
            // Empty denorm and mask are skipped, so a pattern that matches empty input cannot
            // create text in a form the sect never had; plain is always processed.
            if (sect.denorm.length() > 0)
                sect.denorm = replacing(sect.denorm, sect.rule.name, sect.name);
            if (sect.mask.length() > 0)
                sect.mask = replacing(sect.mask, sect.rule.name, sect.name);
        }

        return sectlist;
    }

    private static String replacing(RuleNode rule, String text) {
        // Matcher.replaceAll reads "$n" in replace_to as a group reference and a backslash as an
        // escape. For example, pattern "(\d)(\d{3})" with "$1,$2" turns "1234" into "1,234", and a
        // literal "$" must be written "\$".
        return rule.replace.regex.matcher(text).replaceAll(rule.replace_to);
    }

    /**
     * Tells whether any rule's pattern occurs in the text.
     */
    public boolean matchable(String text) {
        for (final RuleNode rule : this.rules.rule_nodes) {
            if (rule.replace.regex.matcher(text).find())
                return true;
        }

        return false;
    }

    ///////////////////////////////////////////
    // function utilities
    private static void run(Replacer replacer, String text){
        LOG.finer("");

        // Prints exactly one result line per call.
        System.out.println(replacer.apply(text));
    }

    private static void runFile(Replacer replacer, String filepath){
        LOG.fine("");

        // Applies the rules to each line separately, so no pattern can match across a line break.
        ArrayList<String> inputTextList = FileManager.loadTextFile(filepath);
        for (String line : inputTextList)
            run(replacer, line);
    }

    private static void runFileMultiline(Replacer replacer, String filepath){
        LOG.fine("");

        String text = FileManager.loadAllBytes(filepath);
        run(replacer, text);
    }

    private static void runCLI(Replacer replacer){
        LOG.fine("");

        // Closing this Scanner also closes System.in.
        Scanner sc = new Scanner(System.in);
        while (sc.hasNextLine()){
            run(replacer, sc.nextLine());
        }
        sc.close();
    }

    private static void runCLIMultiline(Replacer replacer){
        LOG.fine("");

        // The lines are joined with "\n", so rules can match across line breaks; output appears
        // only after input ends.
        StringJoiner lines = new StringJoiner("\n");
        Scanner sc = new Scanner(System.in);
        while (sc.hasNextLine()){
            lines.add(sc.nextLine());
        }
        sc.close();
        run(replacer, lines.toString());
    }

    ///////////////////////////////////////////////////////////
    /// Main function
    private static void test(){

        // Runs one fixed sample through the beautify rules at INFO level, loaded with required set
        // to true, and skips argument parsing.
        setLog(Level.INFO);

        Replacer replacer = new Replacer(null, true, "replace/format/beautify");

        StopWatch watch = new StopWatch();

        run(replacer, "337에 1234");

        StopWatch.LOG.setLevel(Level.INFO);
        watch.showTimeStamp();
    }

    public static void main(String[] args) {
        // "--test" is recognized only as the first argument and bypasses CLIArgParser entirely.
        if(args.length > 0 && args[0].equals("--test")){
            test();
            return;
        }

        CLIArgParser cliArgParser = new CLIArgParser(args, CLIArgList.CLI_MODULE_REPLACER);
        setLog(cliArgParser.GetUserLoggerLevel());
        CommandLine cli = cliArgParser.getCli();

        // getOptionValue returns null when --rule is absent, and that null is passed on as the
        // selector.
        String rule_index = cli.getOptionValue("rule");
        Replacer replacer = new Replacer(null, true, rule_index);

        StopWatch watch = new StopWatch();
        // A failure while reading the file prints the stack trace, and the elapsed time is still
        // shown afterwards.
        if (cli.hasOption("file")) {
            try {
                String inputTextFilePath = String.valueOf(cli.getParsedOptionValue("file"));
                if (cli.hasOption("multiline"))
                    runFileMultiline(replacer, inputTextFilePath);
                else
                    runFile(replacer, inputTextFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (cli.hasOption("multiline"))
                runCLIMultiline(replacer);
            else
                runCLI(replacer);
        }
        StopWatch.LOG.setLevel(cliArgParser.GetUserLoggerLevel());
        watch.showTimeStamp();
    }
}
