/*
 * Represents one piece of tagged text: the original plain text, the tag name, optional
 * denormalised and masked forms, and the rule that produced it. A sect counts as plain text when
 * its rule has no compiled tagging Pattern or its name is LEFT or RIGHT. Otherwise toHtml wraps it
 * in a FONT element that carries the group, rule name, tag name and both alternate forms as
 * escaped attributes.
 */
package com.galbevia.eznlp.postproc;

import java.util.Arrays;
import java.util.HashSet;

/**
 * class Section (Sect)
 * Tagging된 파일의 문장을 처리하기 위해 Sentence와 분리를 하고,
 * 이를 처리하기 위한 객체를 만듬. 
 *
 */

class Sect {
    /**
     * Untagged text gets an empty RuleNode, whose tagging Pattern is unset, so isPlainText is true
     * for it.
     */
    public Sect(String plain) {
        name = new String();
        this.plain = plain;
        denorm = new String();
        mask = new String();
        this.rule = new RuleNode();
    }
    public Sect(String plain, RuleNode rule, String tagname) {
        this.rule = rule;
        this.plain = plain;
        this.name = tagname;
        denorm = new String();
        mask = new String();
    }
    public String plain;
    public String name;
    public String denorm;
    public String mask;
    
    public RuleNode rule;
    
    /**
     * Returns the first character of the name, or the NUL character for a null or empty name.
     */
    public char getSectType() {
        if (name == null) return '\0';
        if (name.length() == 0) return '\0';
        return this.name.charAt(0);
    }
    
    public boolean isPlainText() {
        if( rule.tagging.regex == null ){ return true; }
        if( isDummySectNames(name) ) { return true; }
        return false;
    }
    /**
     * Mask wins over denorm, and an empty alternate falls back: with both flags set, a non-empty
     * mask is returned first, else a non-empty denorm, else plain.
     */
    public String toPlainText( boolean with_denorm, boolean with_masking ) {
        if( with_masking && mask.length() > 0 ){ return mask; }
        if( with_denorm && denorm.length() > 0 ){ return denorm; }
        return plain;
    }
    public static boolean isDummySectNames(String name){
        return dummy_sect_names.contains(name);
    }
    private static HashSet<String> dummy_sect_names = new HashSet<String>(Arrays.asList( "LEFT", "RIGHT"));
    
    public String toHtml() {
        if( isPlainText() ){
            return escapeHtml(plain);
        } else {
            return "<FONT CLASS='number_tagging ntp_" + escapeHtml(rule.group) + " ntpd_" + escapeHtml(rule.name) + " seg_" + escapeHtml(name) + "' " +
                       "denorm='" + escapeHtml(denorm) + "' " +
                       "mask='" + escapeHtml(mask) + "'>" + escapeHtml(plain) + "</FONT>";
        }
    }
    
    /**
     * Escapes ampersand, angle brackets and both quote kinds so values can sit inside the
     * single-quoted attributes built above; a null input is returned as null.
     */
    private static String escapeHtml(String str) {
        if( str == null ){ return null; }
        StringBuilder sb = new StringBuilder(str.length());
        for( int i = 0; i < str.length(); ++i ) {
            char c = str.charAt(i);
            switch( c ) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
