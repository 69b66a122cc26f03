/*
 * Tags text with an ordered list of regex rules. The text is first normalized by a replacer, and
 * then each plain section is matched against the rules. The first rule that matches and passes its
 * exception pattern splits the section into plain and tagged sections from its named groups.
 * Passes repeat over the plain sections until the section count stops changing, and a command-line
 * entry loads the rule set named by the rule option and prints each result as HTML.
 */
package com.galbevia.eznlp.postproc;

import java.util.ArrayList;
import java.util.Scanner;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;

public class Tagger {
  public static Logger LOG = DefaultLogger.Init();
  private RuleRepository rule_repository;
	public RulesForWhat rules;
  private Replacer preproc_before_tagging;

  public Tagger(RuleRepository rule_repository, boolean required, String selector){
    init(rule_repository, required, selector);
  }

  public void init(RuleRepository rule_repository, boolean required, String selector){
    LOG.finer("===== Try init( " + selector + " ) =====");

    // A null repository is replaced with a fresh one built from a null argument.
    if( null == rule_repository ){ rule_repository = new RuleRepository(null); }

		this.rule_repository = rule_repository;
    rules = rule_repository.extract(required, selector);

    // A non-empty rule set meant for another purpose is logged as severe; the assert only stops
    // the program when assertions are enabled, and otherwise tagging goes on with those rules.
    if( !rules.purpose.equals("tagging") && !rules.isEmpty() ){ 
      LOG.severe("Miss match rule purpose. " + selector + " is not for 'tagging', just for '" + rules.purpose + "'");
      assert(rules.purpose.equals("tagging"));
    }

    // Built from the same repository as the rules; it runs on every input before tagging.
    preproc_before_tagging = new Replacer(rule_repository, false, "replace/etc/preproc_before_tagging");
    LOG.finer("===== Complete init() =====");
  }

  public static void setLog(Level logLevel){
    LOG.setLevel(logLevel);
    LOG.info("now log level: " + LOG.getLevel());
  }

  /**
   * Null, empty, or text made only of spaces, tabs, CR and LF counts as empty.
   */
  public static boolean isEmptyText(String text){
    if( text == null ){ return true; }
    return patternEmptyText.matcher(text).find();
  }

  private static Pattern patternEmptyText = Pattern.compile("^[ \t\r\n]*$");

  /**
   * Walks the rule's named groups in listed order while tracking where the unconsumed source text
   * begins. Each participating group first emits the text before it as a plain Sect and then
   * itself as a tagged Sect, while a dummy group is merged with that preceding text into one plain
   * Sect. For example, a group NUM matching "010" in "call 010 now" gives plain "call ", tagged
   * "010" and plain " now".
   */
  private SectList addSects(String source, Matcher matcher, RuleNode rule){
    SectList sectlist = new SectList();
    int not_procressed_pos = 0;

    // Groups must be listed in the order they occur in the source; a group starting before the
    // previous group's end would make substring throw.
    for( String sectname : rule.tagging.groups ){
      // A group that did not take part in the match still yields a tagged Sect, with empty text.
      String matched = matcher.group(sectname); if( null == matched ){ matched = ""; }
      String not_procressed = "";

      // start is -1 for a non-participating group, which leaves the position unchanged.
      if( matcher.start(sectname) >= 0 ){
        not_procressed = source.substring(not_procressed_pos, matcher.start(sectname));
        not_procressed_pos = matcher.end(sectname);
      }
      if( Sect.isDummySectNames(sectname) ){
        sectlist.add(new Sect(not_procressed + matched));
        continue;
      }

      if( not_procressed.length() > 0 ){ sectlist.add(new Sect(not_procressed)); }
      sectlist.add(new Sect(matched, rule, sectname));
    }

    // Whatever follows the last consumed group stays plain.
    String not_procressed = source.substring(not_procressed_pos, source.length());
    if( not_procressed.length() > 0 ){
      sectlist.add(new Sect(not_procressed));
    }

    return sectlist;
  }

  /**
   * Strips the LEFT group's text from the front and the RIGHT group's text from the back of the
   * whole match, by length, so the exception test sees only the core: "xx123yy" with LEFT "xx" and
   * RIGHT "yy" gives "123".
   */
  private static String getMatchedPartWithoutDummyGroup(Matcher matcher){
    String matched_part = matcher.group();
    // group(name) throws IllegalArgumentException when the pattern has no such group, and the
    // catch leaves the match untouched in that case.
    try {
      String dummy = matcher.group("LEFT");
      if( dummy != null ){
        matched_part = matched_part.substring(dummy.length(), matched_part.length());
      }
    } catch (IllegalArgumentException e) {
    }

    try {
      String dummy = matcher.group("RIGHT");
      if( dummy != null ){
        matched_part = matched_part.substring(0, matched_part.length()-dummy.length());
      }
    } catch (IllegalArgumentException e) {
    }
    return matched_part;
  }

  private SectList taggingPlainText(String text){
    // Whitespace-only text is returned as one plain Sect without trying any rule.
    if( isEmptyText(text) ){ return SectList.makeNewOne(new Sect(text)); }

    // Rules are tried in list order and only the first match of each is used; later occurrences
    // are found when the resulting plain sections are tagged in the next pass.
    for( RuleNode rule : rules.rule_nodes ){
			Matcher matcher = rule.tagging.regex.matcher(text);
			if (matcher.find()){
        String matched_part = getMatchedPartWithoutDummyGroup(matcher);
        // A match whose core hits the exception pattern rejects this rule for the whole text and
        // moves on to the next rule, even if a later occurrence would pass.
        if( rule.except.regex != null && rule.except.regex.matcher(matched_part).find() ){ continue; }

        SectList sectlist = addSects(text, matcher, rule);
        if( sectlist.size() > 0 ){ return sectlist; }
      }
    }

    // When no rule applies, the text stays one plain Sect, which leaves the section count
    // unchanged.
    return SectList.makeNewOne(new Sect(text));
  }

  public SectList apply(String text){
    return tagging(text);
  }

  public SectList tagging(String text){
    assert(this != null);
    assert(text != null);
    assert(rules != null);
    assert(rules.index != null);
    LOG.finer("start " + rules.index + " / tagging() " + text);

    // Preprocessing runs once on the whole input, before any section is split off.
    text = preproc_before_tagging.apply(text);
    SectList sectlist = SectList.makeNewOne(new Sect(text));
    if( !isEmptyText(text) ){
      sectlist = tagging(sectlist);
    }

    LOG.finer("end " + rules.index + " / tagging() " + text);
    return sectlist;
  }

  /**
   * Tagged sections pass through, and each plain section is replaced by the sections its first
   * applicable rule produces. For example, plain "call 010 now" becomes three sections, so the
   * count changes and a second pass re-tags "call " and " now".
   */
  private SectList tagging(SectList sectlist){
    SectList new_sectlist = new SectList();

    for( Sect sect : sectlist ){
      if( !sect.isPlainText() ){ new_sectlist.add(sect); continue; }
      new_sectlist.addAll(taggingPlainText(sect.plain));
    }

    if( sectlist.size() != new_sectlist.size() ){ // terminate recursion condition
      new_sectlist = tagging(new_sectlist); // recursion
    }

    return new_sectlist;
  }
  
  // -----------------------------------
  // utilities
  // -----------------------------------
  private static void run(Tagger tagger, String text){
    LOG.finer("");
		// Prints the HTML form of the tagged sections.
		System.out.println(tagger.apply(text).toHtml());
  }

  /**
   * Each file line is tagged independently of the others.
   */
  private static void runFile(Tagger tagger, String filepath){
    LOG.fine("");
    ArrayList<String> inputTextList = FileManager.loadTextFile(filepath);
    for ( String line : inputTextList )
      run(tagger, line);
  }

  private static void runFileMultiline(Tagger tagger, String filepath){
    LOG.fine("");
    String text = FileManager.loadAllBytes(filepath);
    run(tagger, text);
  }

  private static void runCLI(Tagger tagger){
    LOG.fine("");
    Scanner sc = new Scanner(System.in);
    while ( sc.hasNextLine() ) {
      run(tagger, sc.nextLine());
    }
 		sc.close();
  }
  
  private static void runCLIMultiline(Tagger tagger){
    LOG.fine("");
    // Joins all stdin lines with '\n' so the whole input is tagged as one text.
    StringJoiner lines = new StringJoiner("\n");
    Scanner sc = new Scanner(System.in);
    while ( sc.hasNextLine() ) {
      lines.add(sc.nextLine());
    }
 		sc.close();
    run(tagger, lines.toString());
  }
	
	/**
	 * Tags each line of a fixed sample file with the "tagging/sect" rules and logs the elapsed
	 * time.
	 */
	private static void test(){
    setLog(Level.INFO);
    Tagger tagger = new Tagger(null, true, "tagging/sect");

    StopWatch watch = new StopWatch();

    String inputTextFilePath = "script/tc.address";
    inputTextFilePath = FileManager.getReadablePath(inputTextFilePath);

    ArrayList<String> inputTextList = FileManager.loadTextFile(inputTextFilePath);
    for ( String line : inputTextList )
      run(tagger, line);

    StopWatch.LOG.setLevel(Level.INFO);
    watch.showTimeStamp();
	}

  public static void main(String [] args){
    CLIArgParser cliArgParser = new CLIArgParser(args, CLIArgList.CLI_MODULE_TAGGER);
    setLog(cliArgParser.GetUserLoggerLevel());

    CommandLine cli = cliArgParser.getCli();
    // The rule option selects the rule set, which is loaded with required set to true.
    String rule_index = cli.getOptionValue("rule");
    Tagger tagger = new Tagger(null, true, rule_index);

    StopWatch watch = new StopWatch();
    if (cli.hasOption("file")) {
      try {
        String inputTextFilePath
                = String.valueOf(cli.getParsedOptionValue("file"));

        if (cli.hasOption("multiline")) {
          runFileMultiline(tagger, inputTextFilePath);
        } else {
          runFile(tagger, inputTextFilePath);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      if (cli.hasOption("multiline"))
        runCLIMultiline(tagger);
      else
        runCLI(tagger);
    }

    // The timer started after the rules were loaded, so the logged time covers tagging alone.
    StopWatch.LOG.setLevel(cliArgParser.GetUserLoggerLevel());
    watch.showTimeStamp();
	}
}
