/*
 * Restricts a rule to sects by sect name and sect text: matched needs both regexes to find a hit,
 * and mismatched is true if either finds none.
 */
package com.galbevia.eznlp.postproc;

class RuleTarget {
    public RuleNodeRegex name;
    public RuleNodeRegex sect;
    
    public RuleTarget() {
        name = new RuleNodeRegex();
        sect = new RuleNodeRegex();
    }
    
    public boolean matched( String name, String sect ) {
        return this.name.matched(name) && this.sect.matched(sect);
    }
    /**
     * RuleNodeRegex reports false for null text or an unset Pattern in both tests, so a target
     * with no patterns is neither matched nor mismatched.
     */
    public boolean mismatched( String name, String sect ) {
        return this.name.mismatched(name) || this.sect.mismatched(sect);
    }
    
    @Override public String toString() {
        if( name.regex == null && sect.regex == null ){ return "null"; }
        return new String( "{ \"name\": " + (name == null ? "null" : name.plain )
                 + ", \"sect\": "+ (sect == null ? "null" : sect.plain ) + "}" );
    }
}
