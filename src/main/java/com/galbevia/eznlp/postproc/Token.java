/*
 * Holds one token: beg and end are its character span in a joined text, alignBeg and alignEnd are
 * the times from its "beg|end|" prefix, and four builders keep that prefix, the original text, a
 * second text and an edit marker.
 */
package com.galbevia.eznlp.postproc;

class Token {
    int beg = 0;
    int end = 0;
    int alignBeg = 0;
    int alignEnd = 0;
    StringBuilder align;
    StringBuilder originText;
    StringBuilder denormText;
    StringBuilder editInfo;

    //생성자
    Token() {
        beg = 0;
        end = 0;
        alignBeg = 0;
        alignEnd = 0;

        align = new StringBuilder();
        originText = new StringBuilder();
        denormText = new StringBuilder();
        editInfo = new StringBuilder();
    }

    //생성자
    Token(int beg, int end, int alignBeg, int alignEnd, StringBuilder align, StringBuilder originText, StringBuilder denormText, StringBuilder editInfo) {
        this.beg = beg;
        this.end = end;
        this.alignBeg = alignBeg;
        this.alignEnd = alignEnd;

        // Each builder is copied, so a caller may reuse its own builders for the next token.
        this.align = new StringBuilder(align);
        this.originText = new StringBuilder(originText);
        this.denormText = new StringBuilder(denormText);
        this.editInfo = new StringBuilder(editInfo);
    }

    /**
     * The debug line leaves out editInfo and the align times.
     */
    String str() {
        String result = "(" + beg + ", " + end + ") "
                + "Token align : " + align
                + ", Token originText : " + originText
                + " ==> "
                + " Token denormText : " + denormText + "\n";
        return result;
    }

}
