/*
 * Parses text made of "beg|end|text" entries into an ordered list of Token objects. It keeps the
 * original text and a second copy that starts out identical. The text constructor fills the list
 * at once through makeTokenByRegex, while the no-argument one leaves everything empty. Each
 * Token's beg and end place its text in a virtual string where the texts are joined with one
 * separator slot between them. All instances share one static logger.
 */
package com.galbevia.eznlp.postproc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tokens {
    public static final Logger LOG = DefaultLogger.Init();

    /**
     * The text group runs up to the next digit, so it takes in spaces and line breaks, and a text
     * containing a digit is cut at that digit: "10|20|ab c\n30|45|de" gives "ab c\n" for the first
     * entry.
     */
    public static final String regexSplitAlignDetail = "(\\d+)\\|(\\d+)\\|(\\D+)";

    //음성 데이터 텍스트 구분 패턴
    public static Pattern PATTERN_SPLIT_ALIGN_BEG_END_TEXT = Pattern.compile( regexSplitAlignDetail );

    private ArrayList<Token> nodeL;
    private StringBuilder originText;
    private StringBuilder denormalizedText;

    //getter
    public ArrayList<Token> getNodeL() {
        // Getters return the internal objects themselves, so a caller's changes alter this
        // instance.
        return nodeL;
    }

    public StringBuilder getOriginText() {
        return originText;
    }

    public StringBuilder getDenormalizedText() {
        return denormalizedText;
    }

    //setter
    public void setNodeL(ArrayList<Token> nodeL) {
        // Stores the reference as given, without copying.
        this.nodeL = nodeL;
    }

    public void setOriginText(StringBuilder originText) {
        this.originText = originText;
    }

    public void setDenormalizedText(StringBuilder denormalizedText) {
        this.denormalizedText = denormalizedText;
    }

    public Tokens() {
        nodeL = new ArrayList<>();
        originText = new StringBuilder();
        denormalizedText = new StringBuilder();
    }

    public Tokens(StringBuilder text) {
        nodeL = new ArrayList<>();
        // Both text buffers start as separate copies of the input.
        originText = new StringBuilder(text);
        denormalizedText = new StringBuilder(text);
        makeTokenByRegex(text);
    }

    public static void setLog(Level logLevel) {
        // Changes the level of the shared static logger, so every instance is affected.
        LOG.setLevel(logLevel);
    }

    private void makeTokenByRegex(StringBuilder text) {
        LOG.finer("makeTokenByRegex() + ");

        Matcher matcher = PATTERN_SPLIT_ALIGN_BEG_END_TEXT.matcher(text);
        StringBuilder align = new StringBuilder();
        StringBuilder talk = new StringBuilder();
        StringBuilder editInfo = new StringBuilder();

        int beg = 0;
        int end = 0;
        int alignBeg = 0;
        int alignEnd = 0;
        int nodeLSize = 0;

        while(matcher.find()) {
            if(matcher.group().length() == 0
                    || matcher.group().equals("")
                    || matcher.group() == null)
                continue;

            //Token 내용 초기화
            alignBeg = Integer.parseInt(matcher.group(1).replaceAll(" ", "").replaceAll("\r", "").replaceAll("\n", ""));
            alignEnd = Integer.parseInt(matcher.group(2).replaceAll(" ", "").replaceAll("\r", "").replaceAll("\n", ""));
            align.setLength(0);
            align.append(alignBeg + "|" + alignEnd + "|");
            talk.setLength(0);
            // Spaces and line breaks are removed from the text, so a token's length counts only
            // the remaining characters.
            talk.append(matcher.group(3).replaceAll(" ", "").replaceAll("\r", "").replaceAll("\n", ""));
            editInfo.setLength(0);
            editInfo.append("M");

            //텍스트 내 위치정보
            nodeLSize = nodeL.size();
            // The first token spans 0 to its length; each later one starts one past the previous
            // end, so "abc" then "de" give 0–3 and 4–6.
            if(nodeLSize == 0)
                beg = 0;
            else
                beg = nodeL.get(nodeLSize-1).end + 1;
            end = beg + talk.length();

            // align, talk and editInfo are reused on every match; this is only correct because
            // Token copies them.
            Token token = new Token(beg, end, alignBeg, alignEnd, new StringBuilder(align), new StringBuilder(talk), new StringBuilder(talk), editInfo);
            nodeL.add(token);
        }

        LOG.finer("makeTokenByRegex() - ");
    }

    private StringBuilder str() {
        LOG.finer("str() + ");

        // Builds a debug dump with one line per token, followed by both text buffers.
        StringBuilder result = new StringBuilder("{\n");

        result.append("\"nodeL\"\n");
        int nodesLength = nodeL.size();
        for(int i=0; i<nodesLength; i++){
            Token nodei = nodeL.get(i);
            result.append( ", " + nodei.str());
        }

        result.append("{\n");
        result.append("\"origin_text\" : \n" + originText +"\n");
        result.append("\"normalized_text\" : \n" + denormalizedText +"\n");
        result.append("}");

        LOG.finer("str() - " + result);
        return result;
    }

    private void clear() {
        LOG.finer("clear() + ");

        // Empties the list and both buffers in place, so the references handed out by the getters
        // see the cleared state.
        nodeL.clear();
        originText.setLength(0);
        denormalizedText.setLength(0);

        LOG.finer("clear() - ");
    }

    public static String readFileAsString() {
        LOG.finer("readFileAsString() + ");
        String text = "";
        try {
            // Reads "text.txt" from the working directory, decoding with the platform default
            // charset. On IOException it prints the trace and returns "".
            text = new String(Files.readAllBytes(Paths.get("text.txt")));
        } catch (IOException e) {
            e.printStackTrace();
        }

        LOG.finer("readFileAsString() - ");

        return text;
    }

}
