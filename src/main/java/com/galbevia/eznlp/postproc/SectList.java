/*
 * An ordered list of sects whose text and HTML renderings are the concatenation of each sect's
 * rendering in list order, with no separator between them.
 */
package com.galbevia.eznlp.postproc;

import java.util.ArrayList;
import java.util.StringJoiner;

// sect의 묶음이 Useable View 내에서 텍스트가 된다.
class SectList extends ArrayList<Sect> {
    public String toPlainText( boolean with_denorm, boolean with_masking ) {
        StringJoiner html = new StringJoiner("");
        for( Sect sect:this ){ html.add(sect.toPlainText(with_denorm, with_masking)); };
        return html.toString();
    }
    public String toHtml() {
        StringJoiner html = new StringJoiner("");
        for( Sect sect:this ){ html.add(sect.toHtml()); };
        return html.toString();
    }
    /**
     * Builds a list that starts with the one given sect.
     */
    public static SectList makeNewOne(Sect sect) {
        SectList newone = new SectList();
        newone.add(sect);
        return newone;
    }
}
