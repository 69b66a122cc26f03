package com.galbevia.eznlp.postproc;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;

//==========================================================================================
// Pre-compiled rules to apply on Tagging
//==========================================================================================
class RulesForWhat {
    static public Logger LOG = DefaultLogger.Init();
    
    public RuleNodeList rule_nodes;

    public String filename;
    public String purpose; 
    public String what;
    public String index;
    public HashSet<String> options;
    
    //============================================================
    // functionary methods 
    RulesForWhat() { init(); }
    public void init() {
        this.filename = new String();
        this.rule_nodes = new RuleNodeList();
        this.purpose = new String();
        this.what = new String();
        this.index = new String();
        this.options = new HashSet<String>();
    }    
    static public void setLog( Level logLevel ) {
        LOG.setLevel(logLevel);
        LOG.info("now log level: " + LOG.getLevel());
    }
    /**
     * True only when no purpose was read and no rule was loaded. This happens with a missing or
     * wrong "format" or a failed parse.
     */
    boolean isEmpty() { return purpose.equals("") && rule_nodes.size() == 0; }
    
    
    //============================================================
    // Rule compiling category 
    
    final static private Pattern patternUnpackPORE = Pattern.compile("\\{\\{|\\}\\}");  // {{ or }}
    
    /**
     * Each '$' in a unit pattern is swapped for this marker during unpacking, then turned back
     * into '$' once every unit is applied.
     */
    final static private String strRegexDollorOriginCode = "\\$";          // escaped string '$' in Java Literal
    final static private String strRegexDollorSafeCode = "@@ENDOFSTRING@@"; // any string for replace To 
    final static private Pattern patternRegexOriginString = Pattern.compile(strRegexDollorOriginCode);
    final static private Pattern patternRegexSafeString = Pattern.compile(strRegexDollorSafeCode);
    static String convertToRegexSafeString( String src ) {
        return patternRegexOriginString.matcher(src).replaceAll(strRegexDollorSafeCode);
    }
    /**
     * Any marker text already written in a rule pattern also comes out as '$'.
     */
    static String convertToRegexOriginString( String src ) {
        return patternRegexSafeString.matcher(src).replaceAll(strRegexDollorOriginCode);
    }
    
    /**
     * Replaces each {{name}} with the unit's tag wrapped in parentheses. For example, unit p_even
     * with tag "\d" turns "{{p_even}}x" into "(\d)x". The unit name goes into the pattern
     * unquoted.
     */
    private static String unPackPOREBy(final String src, RuleNodeList units ) {
        if( units == null ) return src;
        String returned = src;
        for( RuleNode unit:units ) {
            String to = unit.tagging.plain;
            to = convertToRegexSafeString( to );
            returned = Pattern.compile("\\{\\{" + unit.name + "\\}\\}")
                .matcher(returned)
                .replaceAll( Matcher.quoteReplacement( "(" + to + ")" ) );
        }
        return convertToRegexOriginString( returned );
    }
    private static final int MAX_UNPACK = 20;
    
    /**
     * Unpacking writes only the unpacked fields. plain keeps the source text for printing.
     */
    private static RuleNode unPackPORE( RuleNode rule, RuleNodeList units ) {
        rule.tagging.unpacked = unPackPORE( rule.name, rule.tagging, units );
        rule.replace.unpacked = unPackPORE( rule.name, rule.replace, units );
        rule.except.unpacked = unPackPORE( rule.name, rule.except, units );
        return rule;
    }
    /**
     * Units may refer to other units, so expansion repeats for up to MAX_UNPACK passes. If "{{" or
     * "}}" still remains after the last pass, the partly expanded text is returned. An exception
     * gives "".
     */
    private static String unPackPORE( String rule_name, RuleNodeRegex ex, RuleNodeList units ) {
        try {
            // unpack rule until PORE '{{ }}' removed
            String newPattern = new String( ex.plain );
            for( int i=0; i<MAX_UNPACK; ++i ) {
                newPattern = unPackPOREBy( newPattern, units );
                
                // 더 이상 {{ }} 가 남아있지 않으면 모두 벗겨낸 것이다.
                if( !patternUnpackPORE.matcher(newPattern).find() ) { return newPattern; }
                if( i >= MAX_UNPACK ) { throw new DataFormatException( "[Wrong regex] " + rule_name + ": " + ex.plain ); }
            }
            return newPattern;
        } catch( Exception e ){ LOG.severe(e.getMessage()); e.printStackTrace(); }
        return "";
    }

    /**
     * The tagging check uses unpacked, so a failed unpack leaves it uncompiled. A bad pattern
     * throws PatternSyntaxException out of compile and load.
     */
    private static RuleNode compileRegex( RuleNode rule ) {
        if( rule.tagging.unpacked.length() > 0 ) {
            rule.tagging.regex = Pattern.compile( rule.tagging.unpacked );
        }
        if( rule.except.plain.length() > 0 ) {
            rule.except.regex = Pattern.compile( rule.except.unpacked );
        }
        if( rule.replace.plain.length() > 0 ) {
            rule.replace.regex = Pattern.compile( rule.replace.unpacked );
        }
        // Target patterns are never unpacked, so {{name}} there is taken literally.
        if( rule.target.name.plain.length() > 0 ) {
            rule.target.name.regex = Pattern.compile( rule.target.name.plain );
        }
        if( rule.target.sect.plain.length() > 0 ) {
            rule.target.sect.regex = Pattern.compile( rule.target.sect.plain );
        }
        return rule;
    }

    /**
     * Without "unpack_regex_rule", unpacked is just plain with the marker turned back into '$'.
     * Nothing gets a regex unless "compile_regex" is set.
     */
    public static RulesForWhat compile( RulesForWhat rules, RuleNodeList units ) {
        RuleNodeList new_rules = new RuleNodeList();
        for( RuleNode rule:rules.rule_nodes ) {
            if( rules.options.contains("unpack_regex_rule") ) {
                rule = RulesForWhat.unPackPORE( rule, units );
            } else {
                rule = RulesForWhat.unPackPORE( rule, null );
            }
            
            // compile regex 
            if( rules.options.contains("compile_regex") ) {
                rule = compileRegex( rule );
            }
            new_rules.add(rule);
        }
        rules.rule_nodes = new_rules;
        
        return rules;
    }
    
    //============================================================
    
    private static RuleNode loadTaggingRule( JsonObject jobject, boolean wrap_tag_with_brace, boolean masking ) {
        // Assertions run only with -ea. Without it, a missing key makes get() return null, the
        // call throws, and the catch in load abandons the rest of the file.
        assert(jobject.has("name"));
        assert(jobject.has("tag"));
        RuleNode rule = new RuleNode();
        rule.name = jobject.get("name").getAsString();
        assert(rule.name.length() > 0);
        
        rule.tagging.setPattern( jobject.get("tag").getAsString(), wrap_tag_with_brace );
        
        if( jobject.has("except") ){
            rule.except.plain = jobject.get("except").getAsString();
        }
        
        // additional functions for tagging and masking 
        if( masking ) {
            if( jobject.has("mask") ) {
                for( JsonElement jmask: jobject.get("mask").getAsJsonArray() ) {
                    rule.mask.add( jmask.getAsString() );
                }
            }
        }

        LOG.finer( "readed rule: " + rule.name );
        LOG.finest( "readed rule: " + rule.toString() );
        return rule;
    }
    
    /**
     * The name is optional here, so replace rules may be unnamed.
     */
    private static RuleNode loadReplaceRule( JsonObject jobject ){
        assert(jobject.has("before"));
        assert(jobject.has("after"));
        RuleNode rule = new RuleNode();
        rule.replace.plain = jobject.get("before").getAsString();
        rule.replace_to = jobject.get("after").getAsString();
        assert(rule.replace.plain.length() > 0);
        
        if( jobject.has("name") ){
            rule.name = jobject.get("name").getAsString();
        }
        if( jobject.has("target") ) {
            JsonObject jtarget = jobject.get("target").getAsJsonObject();
            if( jtarget.has("name") ){
                rule.target.name.plain = jtarget.get("name").getAsString();
            }
            if( jtarget.has("sect") ){
                rule.target.sect.plain = jtarget.get("sect").getAsString();
            }
        }
        
        LOG.finest( "readed rule: " + rule.toString() );
        return rule;
    }
    
    public void load( final String jsonFilePath ) {
        LOG.info( "read rule from '" + jsonFilePath.replaceAll(".*/", "") );
        // Groups read before an exception stay in rule_nodes, because each group is added as soon
        // as it is parsed.
        this.filename = jsonFilePath;
        try ( BufferedReader reader = new BufferedReader(
                new InputStreamReader(
                        new BufferedInputStream(
                                new FileInputStream( jsonFilePath )
        )))) {
            Gson gson = new Gson();
            JsonObject json = gson.fromJson(reader, JsonObject.class);
            
            // Check that this is an 'eznlp/postproc' rule file
            if( !json.has("format")){ return; }
            if( !json.get("format").getAsString().equals("eznlp/postproc")) { return; }
            
            // Set basic informations
            assert( json.has("purpose") );   // ex. tagging
            assert( json.has("what") );      // ex. number/period/numeric
            assert( json.has("groups") );
            
            this.purpose = json.get("purpose").getAsString();
            this.what = json.get("what").getAsString();
            this.index = this.purpose + "/" + this.what;

            assert(this.purpose.length() > 0);
            assert(this.what.length() > 0);

            // Any purpose other than "tagging" is read as replace rules.
            boolean for_tagging = purpose.equals("tagging"); // ㄴ tagging rule을 읽고 있다면 TRUE, 아니면 FALSE;

            // Parse and Set options
            if( json.has("options") ) {
                for( JsonElement joption: json.get("options").getAsJsonArray() ) {
                    this.options.add( joption.getAsString() );
                }
            }

            // Group names and group/rule keys share this one set. A duplicate is only logged, and
            // kept, unless assertions are on.
            HashSet<String> loaded_rules = new HashSet<String>();
            
            // 하나의 rule use group에는 ruleset의 배열들이 오며, 하나의 group에는 하나의 rule_name과 여러개의 rule들이 들어있다.
            for( JsonElement jelement: json.get("groups").getAsJsonArray() ) {
                JsonObject jgroup = jelement.getAsJsonObject();

                assert(jgroup.has("group"));
                
                final String group = jgroup.get("group").getAsString();
                assert(group.length() > 0);
                if( loaded_rules.contains(group) ) {
                    LOG.severe( "collision rule group: " + group );
                }
                assert( ! loaded_rules.contains(group) );

                // A group is recorded before the "use" check, so switched-off groups still count
                // for duplicates.
                loaded_rules.add(group);
                
                // rule use 가 없거나, 명시적으로 true 로 비한정 선언하면 룰로 사용한다.
                if( jgroup.has("use") && !jgroup.get("use").getAsBoolean() ) {
                    LOG.finer( "skipping not used rule group " + group );
                    continue;
                }

                boolean masking = ( jgroup.has("mask") && jgroup.get("mask").getAsBoolean() );

                final String index = this.purpose + "/" + this.what + "/" + group;
                LOG.finer( "read rule from '" + jsonFilePath.replaceAll(".*/", "") + "' for '" + index + "'"  );

                assert( jgroup.has("rules") );
                RuleNodeList rule_nodes = new RuleNodeList();

                
                // parse actual rule nodes
                for( JsonElement jrule: jgroup.get("rules").getAsJsonArray() ) {
                    JsonObject jobject = jrule.getAsJsonObject();
                    RuleNode rule;
                    
                    if( for_tagging ) {
                        rule = loadTaggingRule( jobject, options.contains("wrap_tag_with_brace"), masking );
                        // check 
                        String indexed_rulename = group + "/" + rule.name;
                        if( loaded_rules.contains(indexed_rulename) ) {
                            LOG.severe( "collision rule name: " + indexed_rulename );
                        }
                        assert( ! loaded_rules.contains(indexed_rulename) );
                        loaded_rules.add(indexed_rulename);

                        LOG.finest( "readed rule: " + rule.name );
                    } else {
                        rule = loadReplaceRule( jobject );
                    }
                    rule.purpose = this.purpose;
                    rule.what = this.what;
                    rule.group = group;

                    // A purpose other than tagging or replace always fails this check.
                    assert(
                            (purpose.equals("tagging") && rule.tagging.plain.length() > 0)
                         || (purpose.equals("replace") && rule.replace.plain.length() > 0)
                    );

                    rule_nodes.add(rule);
                }

                // 읽은 rule_nodes를 정식으로 등록한다.
                LOG.finest("\n----------------------------------------");
                LOG.finest("\n" + rule_nodes.toString());
                this.rule_nodes.addAll(rule_nodes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
