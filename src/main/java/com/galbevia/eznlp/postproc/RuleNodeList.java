/*
 * An ArrayList of RuleNode whose toString prints each rule's block in list order, joined by
 * newlines.
 */
package com.galbevia.eznlp.postproc;

import java.util.ArrayList;
import java.util.StringJoiner;
import java.util.logging.Logger;

// RuleNode의 배열 
class RuleNodeList extends ArrayList<RuleNode> {
    static public Logger LOG = DefaultLogger.Init();
    @Override public String toString() {
        StringJoiner result = new StringJoiner("\n");
        for( RuleNode rule:this ){
            result.add(rule.toString());
        }
        return result.toString();
    }
}
