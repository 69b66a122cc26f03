/*
 * Holds one tagging rule: the purpose, what, group and name path it is indexed under, three
 * regexes for tagging, exception and replacement, the replacement text, a target filter on sect
 * name and sect text, and a set of mask strings. Every field starts non-null and empty, and
 * toString prints them as a JSON-like block with control characters made visible.
 */
package com.galbevia.eznlp.postproc;

import java.util.HashSet;

// 개별 tagging 규칙 
class RuleNode {
    // 해당 노드의 상위 정보, 그룹에 대한 상위 정보까지 저장 
    public String purpose;
    public String what;
    public String group;
    
    public String name;      // 개별 rule 노드에 대한 이름
                             // "" 이면 unnamed rule 이다. 
    
    public RuleNodeRegex tagging; // auto matching을 위한 규칙 (해석하면 match_regex가 된다.)
    
    public RuleNodeRegex except;  // 보조 규칙 
    
    public RuleNodeRegex replace; // 바꾸기 규칙 
    public String replace_to;         // 바꾸어 넣을 내용 
    
    public RuleTarget target;
    
    public HashSet<String> mask;
    /**
     * All fields get empty values so toString and callers can read them without null checks; the
     * three regex holders and the target start with no compiled pattern.
     */
    public RuleNode() {
        this.purpose = new String();
        this.what = new String();
        this.group = new String();
        this.name = new String();
        this.replace_to = new String();

        this.tagging = new RuleNodeRegex(); 
        this.except = new RuleNodeRegex();
        this.replace = new RuleNodeRegex();
        this.target = new RuleTarget();
        this.mask = new HashSet<String>();
    }
    static private String convToDisplayableBlank(String str) {
        // Turns CR, LF and tab into the two-character text \r, \n and \t; four backslashes are
        // needed because both the Java literal and the regex replacement syntax each consume one
        // level of escaping.
        return str.replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n").replaceAll("\t", "\\\\t");
    }
    /**
     * Mask entries are joined with comma and space in HashSet iteration order, which is not fixed.
     */
    @Override public String toString() {
        return "{ \"group\": " + " \"" + group + "\"\n" +
               ", \"name\":  " + " \"" + this.name + "\"\n" +
               ", \"tag\":   " + " \"" + convToDisplayableBlank(this.tagging.plain) + "\"\n" +
               ", \"except\":" + " \"" + convToDisplayableBlank(this.except.plain) + "\"\n" +
               ", \"target\":" + " \"" + convToDisplayableBlank(this.target.toString()) + "\"\n" +
               ", \"from\":  " + " \"" + convToDisplayableBlank(this.replace.plain) + "\"\n" +
               ", \"to\":    " + " \"" + convToDisplayableBlank(this.replace_to) + "\"\n" +
               ", \"mask\":  " + " \"" + String.join(", ", this.mask) + "\"\n" +
               "}";
    }
}
