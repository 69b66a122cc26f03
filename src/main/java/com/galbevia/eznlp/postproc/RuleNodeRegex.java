/*
 * Keeps one rule pattern in raw form plus the names of its named capture groups, and tests text
 * against a compiled Pattern that is assigned from outside; until that Pattern is set, both tests
 * report false.
 */
package com.galbevia.eznlp.postproc;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//정규표현식 
class RuleNodeRegex {
    public String plain;    // regex 처리, 원문 그대로 의 pattern 
    public String unpacked; // {{p_even}} 등을 REGEX로 해석 가능한 캡쳐그룹 형태로 변환한 것.
    public Pattern regex;   // compiled된 정규표현식 패턴
    public ArrayList<String> groups;   // capture group의 이름을 순서대로 기록
                            // unnamed capture group을 판정할 때 사용 
    public RuleNodeRegex() {
        plain = new String();
        unpacked = new String();
        groups = new ArrayList<String>();
    }
    /**
     * Optionally wraps the pattern in one extra unnamed group, so "a|b" becomes "(a|b)", then
     * appends its named group names to groups; earlier names are kept, so a second call
     * accumulates.
     */
    public void setPattern( String pattern, boolean wrap_tag_with_brace ) {
        plain =pattern;
        if( wrap_tag_with_brace ){ plain = "(" + plain + ")"; }
        
        assert(plain.length() > 0);
        groups.addAll( extractGroupNames(plain) );
    }
    static private ArrayList<String> extractGroupNames( String pattern ) {
        ArrayList<String> group_names = new ArrayList<String>();
        Matcher groups = GroupNamePattern.matcher(pattern);
        while( groups.find() ) { group_names.add(groups.group(1)); }
        return group_names;
    }
    /**
     * Finds each opening "(?<name>" whose name is ASCII letters and digits; group 1 is the name,
     * so "(?<num>\d+)" yields "num".
     */
    static private Pattern GroupNamePattern = Pattern.compile("\\(\\?<([a-zA-Z0-9]+)>");
    
    /**
     * Uses find, so a hit anywhere in the text counts, not only a full match.
     */
    public boolean matched( String text ) {
        if( text == null ){ return false; }
        if( regex == null ){ return false; }
        
        Matcher m = this.regex.matcher(text);
        return m.find();
    }
    
    /**
     * This is not the negation of matched: null text or an unset Pattern also gives false here.
     */
    public boolean mismatched( String text ) {
        if( text == null ){ return false; }
        if( regex == null ){ return false; }
        
        Matcher m = this.regex.matcher(text);
        return !m.find();
    }
}
