/*
 * Loads every .json rule file in a directory into a RulesForWhat per file, then indexes each rule
 * under slash-joined keys built from purpose, what, group and name. Finally it recompiles each
 * file's rules against the rules found at "tagging/unit". load must run indexing before compile,
 * because compile reads that index. extract then serves lookups by key, and main reads
 * command-line options to run a load test or print the index keys cut to a chosen depth.
 */
package com.galbevia.eznlp.postproc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;

public class RuleRepository {
    public static Logger LOG = DefaultLogger.Init();
    
    public HashMap<String, RulesForWhat> rule_repository = new HashMap<String, RulesForWhat>();    // json 파일을 읽어들여, 저장할 장소 
    public HashMap<String, RulesForWhat> indexed_rules_groups = new HashMap<String, RulesForWhat>();   // rules 중에서 index로 찾을 수 있는 규칙. 일부 rule은 {{rule}} 등을 값으로 갖고 있다 
    /**
     * This key exists only if some rule has purpose "tagging" and what "unit"; compile does
     * nothing without it.
     */
    public static final String INDEX_TAGGING_UNIT = "tagging/unit";
    public static final String INDEX_TAGGING_SECT = "tagging/sect";
    
    //============================================================
    // functionary methods 
    public RuleRepository() { init(); }
    public RuleRepository(String rule_dir) { init(); load(rule_dir); }
    public void init(){
    }
    static public void setLog( Level logLevel ) {
        LOG.setLevel(logLevel);
        LOG.info("now log level: " + LOG.getLevel());
    }
    
    /**
     * Replaces each file's entry in place with setValue, which is allowed while iterating. If the
     * unit index is absent it logs and returns, leaving every rule set as loaded.
     */
    private void compile() {
        if( !this.indexed_rules_groups.containsKey(INDEX_TAGGING_UNIT) ) {
            LOG.severe( "Cannot find rule index '" + INDEX_TAGGING_UNIT + "'" );
            return;
        }
        RulesForWhat units = this.indexed_rules_groups.get(INDEX_TAGGING_UNIT);
        
        for (Map.Entry<String, RulesForWhat> entry : this.rule_repository.entrySet()) {
            entry.setValue( RulesForWhat.compile( entry.getValue(), units.rule_nodes ) );
        }
    }
    
    /**
     * Keyed by file name as returned by getFilePathList; a file whose load yields no rules is left
     * out of the map.
     */
    static private HashMap<String, RulesForWhat> loadAllRuleFiles(String dir) {
        HashMap<String, RulesForWhat> rule_repository = new HashMap<String, RulesForWhat>();
        
        for( String file: FileManager.getFilePathList(dir, ".json") ) {
            RulesForWhat rules = new RulesForWhat();
            rules.load(dir + "/" + file);

            if( rules.rule_nodes.size() < 1 ) { continue; }
            rule_repository.put( file, rules );
        }
        
        return rule_repository;
    }
    
    /**
     * The HashMap's iteration order decides the order in which rules from different files land in
     * a shared index key.
     */
    private void indexing() {
        for (Map.Entry<String, RulesForWhat> entry : this.rule_repository.entrySet()) {
            indexing( entry.getValue() );
        }
        LOG.finest( "indexed: " + String.join("\n", this.indexed_rules_groups.keySet()) );
    }
    
    /**
     * Each rule is added under three keys, from broad to narrow: purpose "replace", what "denorm",
     * group "n1" and name "x" give "replace/denorm", "replace/denorm/n1" and
     * "replace/denorm/n1/x". An unnamed rule, whose name is empty, gets a last key ending in "/".
     */
    private void indexing( RulesForWhat rules ) {
        for( RuleNode rule: rules.rule_nodes ) {
            indexing( rules, rule, rule.purpose + "/" + rule.what );
            indexing( rules, rule, rule.purpose + "/" + rule.what + "/" + rule.group );
            indexing( rules, rule, rule.purpose + "/" + rule.what + "/" + rule.group + "/" + rule.name );
        }
    }
    
    /**
     * The first file to create a key decides that group's purpose, what and options; later files
     * that add rules to the same key do not change them.
     */
    private void indexing( RulesForWhat rules, RuleNode rule, String index ) {
        // index 가 없으면 만들고
        if( !this.indexed_rules_groups.containsKey(index) ) {
            RulesForWhat temp = new RulesForWhat();
            temp.index = index;
            temp.purpose = rules.purpose;
            temp.what = rules.what;
            temp.options = rules.options;

            this.indexed_rules_groups.put(index, temp);
        }
        
        // 본래의 규칙만 복사한다 (template 관련 해석은 나중에 한다)
        this.indexed_rules_groups.get(index).rule_nodes.add(rule);
    }

    public void load( String dir ) {
        // A null or empty dir falls back to FileManager.getRuleDir().
        if( null== dir || dir.isEmpty() ){ dir = FileManager.getRuleDir(); }
        LOG.info( "===== Try load(" + dir + ") ====="  );
        
        // read rule directory and compile
        this.rule_repository = RuleRepository.loadAllRuleFiles(dir);
        indexing();
        compile();
        
        LOG.info( "rule files loaded " + this.rule_repository.size() );
        LOG.info( "===== Complete load() ====="  );
    }
    
    /**
     * With required true, a missing key is logged and null is returned. With false, an empty
     * RulesForWhat carrying the key is returned instead, and it is not stored in the index.
     */
    public RulesForWhat extract( boolean required, String index ) {
        RulesForWhat rules = this.indexed_rules_groups.get(index);
        if( rules == null ) {
            if( required ) LOG.severe( "Cannot find rule index '" + index + "'" );
            else { 
                rules = new RulesForWhat();
                rules.index = index;
            }
        }
        return rules;
    }
    
    //============================================================
    private static void testLoad( String rule_dir )
    {
        // Loads through the no-argument constructor and load, then prints several fixed keys.
        // extract(false, ...) is used, so a missing key prints an empty list rather than failing.
        RuleRepository rule_repository = new RuleRepository();
        
        System.out.println( "\n========================================" );
        System.out.println( "run : load all files from '" + rule_dir + "/'" );
        rule_repository.load(rule_dir);
        testExtract(rule_repository, INDEX_TAGGING_UNIT);
        testExtract(rule_repository, INDEX_TAGGING_SECT);
        testExtract(rule_repository, "tagging/denorm/alphabet");
        testExtract(rule_repository, "tagging/denorm/number");
        testExtract(rule_repository, "tagging/denorm/symbol");
        testExtract(rule_repository, "replace/denorm/n10");
        testExtract(rule_repository, "replace/denorm/n1");
        testExtract(rule_repository, "replace/denorm/symbol");
        testExtract(rule_repository, "replace/denorm/alphabet");
    }
    
    private static void testExtract(RuleRepository rule_repository, String index) {
        System.out.println( "\n========================================" );
        System.out.println( "run extract rule from '" + index + "'" );
        RulesForWhat rules = rule_repository.extract(false, index);
        assert( rules != null );
        System.out.println( rules.rule_nodes.toString() );
    }
    
    /**
     * Loads through the constructor, then cuts each key to show_depth segments and removes
     * duplicates; a depth below 1 becomes 100, which in effect shows whole keys. With depth 2,
     * "replace/denorm/n1/x" becomes "replace/denorm".
     */
    private static void showRuleIndex( String rule_dir, int show_depth ) 
    {
        if( show_depth < 1 ){ show_depth = 100; }
        RuleRepository rule_repository = new RuleRepository(rule_dir);
        HashSet<String> indexes = new HashSet<String>();
        for( String index:rule_repository.indexed_rules_groups.keySet() ) {
            String[] indexL = index.split("/");
            int depth = Math.min( show_depth, indexL.length );
            indexes.add( String.join("/", Arrays.copyOfRange(indexL, 0, depth)) );
        }
        System.out.println( String.join("\n", indexes) );
    }
    
    //============================================================
    public static void main(String[] args) {
        //===== Parse cli argument =====
        CLIArgParser cliArgParser = new CLIArgParser( args, CLIArgList.CLI_MODULE_RULE );
        CommandLine cli = cliArgParser.getCli();
        
        // logger 설정
        LOG.setLevel(cliArgParser.GetUserLoggerLevel());
        
        // Stays null when the dir option is absent or fails to parse, and load then falls back to
        // the default directory.
        String rule_dir = null;
        if( cli.hasOption("dir") ) {
            try {
                rule_dir = String.valueOf(cli.getParsedOptionValue("dir"));
            } catch (Exception e) {
                e.printStackTrace();
            }    
        }
        
        try {
            // If the test option is absent, String.valueOf turns a null value into "null", which
            // matches neither test name, so nothing runs.
            final String test_name = String.valueOf(cli.getParsedOptionValue("test"));
            if( test_name.equals("testLoad") ) { testLoad( rule_dir ); }
            if( test_name.equals("showRuleIndex") ) {
                int show_depth = 0;
                if( cli.hasOption("input") ) {
                    // A non-numeric input value makes Integer.valueOf throw NumberFormatException,
                    // which the outer catch prints.
                    show_depth = Integer.valueOf(cli.getOptionValue("input"));
                }
                showRuleIndex(rule_dir, show_depth);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
