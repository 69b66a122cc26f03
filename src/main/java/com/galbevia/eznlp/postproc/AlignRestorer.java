/*
 * Rebuilds per-token text and alignment after a text edit, by comparing a token stream's original
 * text with a modified text one character at a time. The source text is split into tokens, and
 * their text, joined with spaces and line breaks removed, becomes the target; the modified text,
 * cleaned the same way, becomes the replaced text. restoreAlign runs a longest common subsequence
 * of replaced against target, turns it into an M/S/I/D op per character, and walks the tokens to
 * rebuild each one's denormText from the replaced characters. The result is one
 * "alignBeg|alignEnd|text" line per token.
 */
package com.galbevia.eznlp.postproc;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;

public class AlignRestorer {
	/**
	 * One logger is shared by every instance, so setLog changes the level for all of them.
	 */
	public static Logger LOG = DefaultLogger.Init();

    /**
     * Holds the tokens' text after clearData, not the raw input, so its indices line up with the
     * character positions the LCS reports.
     */
    private StringBuilder targetText; // original text
    /**
     * Cleared like the target; it is the LCS source and the character stream that updateToken
     * consumes by index.
     */
    private StringBuilder replacedText; // modified text
    /**
     * Holds one single-letter op per character step, filled by makeEditInfo and read by
     * updateTokens.
     */
    private ArrayList<String> editInfoList;
    private LongestCommonSubsequence lcs;
    private Tokens tokens;
    /**
     * These timing totals build up across restoreAlign calls on the same instance and only count
     * runs slower than 0.01 seconds.
     */
    public double gMaxElapsed;
    public double gTotalProcessingTime;
    public int gTotalProcessingItems;

    /**
     * Leaves lcs null; it is only created by setLCSEditInfo during restoreAlign.
     */
    public AlignRestorer() { init(); }

    public AlignRestorer(StringBuilder originText, StringBuilder replacedText) {
        init(originText, replacedText);
    }

    private void init() {
        LOG.finer("init() + ");

        editInfoList = new ArrayList<>();
        gMaxElapsed = 0;
        gTotalProcessingTime = 0;
        gTotalProcessingItems = 0;
        tokens = new Tokens();
        replacedText = new StringBuilder();
        targetText = new StringBuilder();

        LOG.finer("init() - ");
    }

    /**
     * Resets every field first, then sets the target before the replaced text; setTargetText also
     * rebuilds the tokens.
     */
    private void init(StringBuilder originText, StringBuilder replacedText) {
        LOG.finer("init() + " + originText + ", " + replacedText);

        init();
        setTargetText(originText);
        setReplacedText(replacedText);

        LOG.finer("init() - ");
    }

    public static void setLog(Level logLevel) {
        LOG.setLevel(logLevel);
    }

    public StringBuilder getTargetText() {
        return targetText;
    }

    public StringBuilder getReplacedText() {
        return replacedText;
    }

    public Tokens getTokens() {
        return tokens;
    }

    public LongestCommonSubsequence getLcs() {
        return lcs;
    }

    public ArrayList<String> getEditInfoList() {
        return editInfoList;
    }

    /**
     * Replaces the token list, so any Tokens given through setTokens or makeTokens is discarded.
     * For tokens "ab", "s", "cd", the joined text "ab cd " is cleared to "abcd".
     */
    public void setTargetText(StringBuilder text) {
        LOG.finer("setTargetText() + " + text);

        tokens = new Tokens(text);

        StringBuilder str = getPlainTextFromTokens();
        String cleared = clearData(str.toString());
        targetText = new StringBuilder(cleared);

        LOG.finer("setTargetText() - " + targetText);
    }

    /**
     * Returns this so calls can be chained; unlike setTargetText it leaves the tokens alone.
     */
    public AlignRestorer setReplacedText(StringBuilder replacedText) {
        LOG.finer("setReplacedText() + " + replacedText);

        String replaced = String.valueOf(replacedText);
        replaced = clearData(replaced);
        this.replacedText = new StringBuilder(replaced);

        LOG.finer("setReplacedText() - " + replacedText);
        return this;
    }

    /**
     * targetText is not recomputed here, so it stays the text of the previous token list.
     */
    public void setTokens(Tokens tokens) {
        this.tokens = tokens;
    }

    public void setLcs(LongestCommonSubsequence lcs) {
        this.lcs = lcs;
    }

    public void setEditInfoList(ArrayList<String> editInfoList) {
        this.editInfoList = editInfoList;
    }

    /**
     * 不要한 string을 제거
     * 
     * @param data
     * @return
     */
    private String clearData(String data) {

        // clear line breaks and spaces
        return data
            .replaceAll("\n", "")
            .replaceAll("\r", "")
            .replaceAll(" ", "");
    }

    /**
     * Only swaps the token list; call setTargetText instead when targetText must match the new
     * tokens.
     */
    public void makeTokens(StringBuilder originText) {
        tokens = new Tokens(originText);
    }

    /**
     * Skips empty tokens and tokens whose text is exactly "s", so those never take up target
     * positions; updateTokens skips the same "s" tokens to stay in step.
     */
    public StringBuilder getPlainTextFromTokens() {
    	LOG.finer("+");

        StringBuilder result = new StringBuilder();

        for(int idx = 0; idx < tokens.getNodeL().size(); idx++) {
            String tokenStr = tokens.getNodeL().get(idx).originText.toString();

            if( tokenStr != null && !tokenStr.isEmpty() &&
                !tokenStr.equals("s") ) {

                // The trailing space keeps words apart for logging and is removed by clearData in
                // setTargetText.
                result.append(tokenStr);
                result.append(" ");
            }
        }
        
        LOG.finer("- " + result);
        return result;
    }

    /**
     * Writes every token, "s" tokens included, as a "alignBeg|alignEnd|denormText" line ended by
     * CRLF, so the output has as many lines as the token list.
     */
    private StringBuilder mergeAlignAndText() {
        LOG.finer("mergeAlignAndText() + ");

        StringBuilder restoredText = new StringBuilder();
        ArrayList<Token> tokenL = tokens.getNodeL();

        for(int i = 0; i < tokenL.size(); i++) {
            Token token = tokenL.get(i);
            
            restoredText.append(token.alignBeg + "|" + token.alignEnd + "|");
            restoredText.append(String.valueOf(token.denormText));
            restoredText.append("\r\n");
        }

        LOG.finer("mergeAlignAndText() - " + restoredText);
        return restoredText;
    }

    /**
     * The replaced text is passed as the source and the target as the second text, so makeEditInfo
     * reads replaced indices from the source lists.
     */
    private void setLCSEditInfo() {
        LOG.finer("setLCSEditInfo() + ");

        lcs = new LongestCommonSubsequence(this.replacedText, this.targetText);
        lcs.runLCS();

        LOG.finer("setLCSEditInfo() - ");
    }

    /**
     * Builds the new word for one token by consuming ops from editInfo starting at
     * begOfEditInfoIdx and characters from replacedText starting at newIdx. It returns the word,
     * the unchanged nodeIdx, the next replaced index, the next op index and the ops it used, all
     * as strings. For token "abc", replaced "abXc" and ops "MMIM", it appends a, b, X, c and stops
     * at op 4 with word "abXc".
     */
    private String[] updateToken(
        final int nodeIdx,
        int newIdx,
        final StringBuilder editInfo,
        int begOfEditInfoIdx) {

        LOG.finer("updateToken() + " + nodeIdx + ", " + newIdx + ", " + editInfo);

        int iInNode = 0;
        int editStringIdx = begOfEditInfoIdx;
        StringBuilder newWord = new StringBuilder();
        StringBuilder editStringBuilder = new StringBuilder(editInfo);
        
        // Stops when either the replaced text or the op string runs out, so the last token can end
        // up shorter than its original text.
        while( newIdx < replacedText.length()) {
            
            if( editStringIdx >= editInfo.length() ) break;
            
            Token node = tokens.getNodeL().get(nodeIdx);

            // An insert is always taken, while any other op is taken only while the token still
            // has unused characters; otherwise the next token starts here.
            if(editStringBuilder.charAt(editStringIdx) == 'I' ||
                iInNode < node.originText.length()) {

                // match?
                if(editStringBuilder.charAt(editStringIdx) == 'M') {

                    // Before the word has any character, a match whose character differs from the
                    // token's current one is dropped without using up a token character.
                    if(newWord.length() == 0 &&
                        node.originText.charAt(iInNode) != replacedText.charAt(newIdx)) {
                        newIdx++;
                        editStringIdx++;

                        // skip leading characters that differ from the token's text
                        continue;
                    }

                    newWord.append(replacedText.charAt(newIdx));

                    // If the remaining ops are all I, they join this token. For tokens "ab", "cd",
                    // replaced "abcdX" and ops "MMMMI", the second token does not stop after "cd"
                    // and gets "cdX".
                    iInNode++;
                    newIdx++;
                    editStringIdx++;

                    // the token is complete, unless only inserts are left: those join it
                    if(node.originText.length() <= iInNode && !editStringBuilder.substring(editStringIdx).matches("I+")) break;

                // sub?
                } else if(editStringBuilder.charAt(editStringIdx) == 'S') {

                    // Before the word has any character, a space is left out of the word and its
                    // op is stored as M, which also changes the ops returned for this token.
                    if(newWord.length() < 1 &&
                        replacedText.charAt(newIdx) == ' ') {
                        editStringBuilder.setCharAt(editStringIdx, 'M');       // 이시점 이후 space로, ' '을 지운다. 
                    } else {
                        newWord.append(replacedText.charAt(newIdx));
                    }

                    iInNode++;
                    newIdx++;
                    editStringIdx++;

                // ins?
                } else if(editStringBuilder.charAt(editStringIdx) == 'I') {

                    // a leading space is not inserted into the word
                    if(newWord.length() < 1 &&
                        replacedText.charAt(newIdx) == ' ') {
                        editStringBuilder.setCharAt(editStringIdx, 'M');       // 이시점 이후 space로, ' '을 지운다. 
                    } else {
                        newWord.append(replacedText.charAt(newIdx));
                    }

                    newIdx++;
                    editStringIdx++;

                /// del?
                } else if(editStringBuilder.charAt(editStringIdx) == 'D') {
                    
                    // A delete uses up a token character but adds nothing, since no replaced
                    // character goes with it.
                    iInNode++;
                    editStringIdx++;
                }
            } else {
                // Ends the token when its characters are used up and the next op is not an insert.
                break;
            }
        }

        // 복수형을 반환합니다.
        String[] returnMultipleValue = {
            newWord.toString(),
            Integer.toString(nodeIdx),
            Integer.toString(newIdx),
            Integer.toString(editStringIdx),
            editStringBuilder.substring(begOfEditInfoIdx, editStringIdx)};

        LOG.finer("updateToken() - " + returnMultipleValue);
        return returnMultipleValue;
    }

    /**
     * Replaces the token list with a new one whose tokens carry the rebuilt words. The three
     * indices carry from one updateToken call to the next, so each token continues where the one
     * before it stopped.
     */
    private void updateTokens() {
        LOG.finer("updateTokens() + ");

        int nodeIdx = 0;
        int newIdx = 0;
        int editInfoIdx = 0;

        // update tokens
        ArrayList<Token> newNodeList = new ArrayList<Token>();
        StringBuilder editInfo = new StringBuilder();
        StringBuilder newWord = new StringBuilder();
        StringBuilder appliedEditInfo = new StringBuilder();
        StringBuilder newAlign = new StringBuilder();
        StringBuilder newText = new StringBuilder();

        // All ops are joined into one string so updateToken can match them against "I+" and take
        // substrings.
        for(int i = 0; i < editInfoList.size(); i++)
            editInfo.append(editInfoList.get(i));

        ArrayList<Token> tokenL = tokens.getNodeL();
        while(tokenL.size() > nodeIdx) {

            // "s" tokens were left out of the target text, so they are passed through unchanged
            // and use no ops.
            if(tokenL.get(nodeIdx).originText.toString().equals("s")) {

                newNodeList.add(tokenL.get(nodeIdx));
                nodeIdx++;

            } else {

                // Each result is parsed back to ints here; the node index comes back unchanged,
                // and the loop itself moves to the next token.
                String[] updatedToken = updateToken(nodeIdx, newIdx, editInfo, editInfoIdx);

                newWord.setLength(0);
                appliedEditInfo.setLength(0);

                newWord.append(updatedToken[0]);
                nodeIdx = Integer.parseInt(updatedToken[1]);
                newIdx = Integer.parseInt(updatedToken[2]);
                editInfoIdx = Integer.parseInt(updatedToken[3]);
                appliedEditInfo.append(updatedToken[4]);

                // if the previous token's edit info does not end with a match,
                // merge the new word into that token
                int newNodeListSize = newNodeList.size();
                if(newNodeList.size() > 2 &&
                    newNodeList.get(newNodeListSize - 1).editInfo.length() > 0 &&
                    newNodeList.get(newNodeListSize - 1).editInfo.charAt(newNodeList.get(newNodeListSize - 1).editInfo.length() - 1) != 'M') {

                    // The merged entry's align is set to "alignBeg|alignBeg|", with the earlier
                    // entry's alignBeg written twice. Its alignEnd becomes the current token's, so
                    // it covers both spans.
                    newAlign.append(newNodeList.get(newNodeListSize - 1).alignBeg + "|");
                    newText.append(newNodeList.get(newNodeListSize - 1).denormText);
                    int alignBeg = newNodeList.get(newNodeListSize - 1).alignBeg;
                    newAlign.append(alignBeg + "|");
                    newText.append(newWord);
                    newNodeList.get(newNodeListSize - 1).denormText = new StringBuilder(newText);

                    newNodeList.get(newNodeListSize - 1).editInfo = new StringBuilder(newNodeList.get(newNodeListSize - 1).editInfo
                    	.append(appliedEditInfo));

                    newNodeList.get(newNodeListSize - 1).align = new StringBuilder(newAlign);
                    newNodeList.get(newNodeListSize - 1).alignBeg = alignBeg;
                    newNodeList.get(newNodeListSize - 1).alignEnd = tokenL.get(nodeIdx).alignEnd;

                    newAlign.setLength(0);
                    newText.setLength(0);
                } else {

                    // The token object from the old list is added and changed in place, so the old
                    // list's tokens see the new denormText and editInfo too.
                    newNodeList.add(tokenL.get(nodeIdx));
                    newNodeListSize = newNodeList.size();
                    newNodeList.get(newNodeListSize - 1).denormText = new StringBuilder(newWord);
                    newNodeList.get(newNodeListSize - 1).editInfo = new StringBuilder(appliedEditInfo);
                    newNodeList.get(newNodeListSize - 1).align = tokenL.get(nodeIdx).align;
                    newNodeList.get(newNodeListSize - 1).alignBeg = tokenL.get(nodeIdx).alignBeg;
                    newNodeList.get(newNodeListSize - 1).alignEnd = tokenL.get(nodeIdx).alignEnd;
                }

                nodeIdx++;
            }
        }

        tokens.setNodeL(newNodeList);

        LOG.finer("updateTokens() - ");
    }

    /**
     * Returns the position of the first run that contains searchIdx. It returns -2 when no run
     * contains it, and -2 is not a valid list index for the callers.
     */
    private int getIndexOfWordLocationInText(ArrayList<ArrayList<Integer>> indexSet, int searchIdx) {
        LOG.finer("getIndexOfWordLocationInText() + " + indexSet.toArray().toString() + ", " + searchIdx);

        int wordIdx = -2; // -2 when not found

        for(int i = 0; i < indexSet.size(); i++) {
            if(indexSet.get(i).contains(searchIdx)) {
                wordIdx = i;
                break;
            }
        }

        LOG.finer("getIndexOfWordLocationInText() - " + wordIdx);
        return wordIdx;
    }

    /**
     * Walks the replaced and target indices together and turns the LCS unmatched positions into
     * ops. The four checks run one after another in each pass, each on the indices left by the one
     * before. So one pass can add an M and then an S block. If replaced index 2 and target index 2
     * are the only unmatched positions, each a run of one, "abXd" against "abcd" gives M M S M.
     */
    private void makeEditInfo() {
    	LOG.finer("makeEditInfo() + ");
        editInfoList.clear();

        int replacedIdx = 0;
        int targetIdx = 0;

        ArrayList<Integer> lcsRpcUnmatchIdxList = lcs.getSourceUnmatchedIndexList();
        ArrayList<Integer> lcsTrgUnmatchIdxList = lcs.getTargetUnmatchedIndexList();
        ArrayList<ArrayList<Integer>> lcsRpcUnmatchIdxSet = lcs.getSourceUnmatchedIndexSet();
        ArrayList<ArrayList<Integer>> lcsTrgUnmatchIdxSet = lcs.getTargetUnmatchedIndexSet();

        while(replacedIdx < replacedText.length() || targetIdx < targetText.length()) {

            // match?
            if(!lcsRpcUnmatchIdxList.contains(replacedIdx) &&
                !lcsTrgUnmatchIdxList.contains(targetIdx)) {

                // A match takes one character from each text.
                editInfoList.add("M");
                replacedIdx++;
                targetIdx++;
            }

            // sub?
            if(lcsRpcUnmatchIdxList.contains(replacedIdx) &&
                lcsTrgUnmatchIdxList.contains(targetIdx)) {

                // When both sides are unmatched, each index must lie in one of its runs; the
                // shorter run sets the number of S ops. A source run of 3 against a target run of
                // 1 gives S I I, and 1 against 3 gives S D D.
                int sumiIdx = getIndexOfWordLocationInText(lcsRpcUnmatchIdxSet, replacedIdx);
                int tumiIdx = getIndexOfWordLocationInText(lcsTrgUnmatchIdxSet, targetIdx);

                int sumiLen = lcsRpcUnmatchIdxSet.get(sumiIdx).size();
                int tumiLen = lcsTrgUnmatchIdxSet.get(tumiIdx).size();

                if(sumiLen == tumiLen) {
                    for(int i = 0; i < sumiLen; i++)
                        editInfoList.add("S");
                } else if(tumiLen < sumiLen) {
                    for(int i = 0; i < sumiLen; i++) {
                        if(i <= tumiLen - 1)
                            editInfoList.add("S");
                        else
                            editInfoList.add("I");
                    }
                } else if(tumiLen > sumiLen) {
                    for(int i = 0; i < tumiLen; i++) {
                        if(i <= sumiLen - 1)
                            editInfoList.add("S");
                        else
                            editInfoList.add("D");
                    }
                }

                // Both indices jump past their whole runs, which assumes each index is the first
                // position of its run.
                replacedIdx += sumiLen;
                targetIdx += tumiLen;
            }

            // insert?
            if(lcsRpcUnmatchIdxList.contains(replacedIdx) &&
                !lcsTrgUnmatchIdxList.contains(targetIdx)) {

                // An insert takes one replaced character and does not move the target index.
                editInfoList.add("I");
                replacedIdx++;
            }

            // delete?
            if(!lcsRpcUnmatchIdxList.contains(replacedIdx) &&
                lcsTrgUnmatchIdxList.contains(targetIdx)) {

                // A delete takes one target character and does not move the replaced index.
                editInfoList.add("D");
                targetIdx++;
            }
        }

        LOG.finer("makeEditInfo() - ");
    }

    /**
     * Steps must run in order: the LCS first, then the ops built from it, then the tokens rebuilt
     * from the ops. Each step reads what the one before it left in lcs or editInfoList.
     */
    public StringBuilder restoreAlign()
    {
        LOG.finer("makeEditInfo() + ");
    	
        // Returns the empty text itself when there are no tokens and nothing was set.
        if(replacedText.length() < 1 && tokens.getNodeL().size() < 1) { 
        	LOG.finer("makeEditInfo() - ");
        	return replacedText;
        }

        if(targetText.length() < 1 && tokens.getNodeL().size() < 1) {
            LOG.finer("makeEditInfo() - ");
        	return targetText;
        }

        // When the cleared texts are equal, the tokens' current denormText is printed with no LCS
        // and no timing.
        if(replacedText.toString().equals(targetText.toString()))
            return mergeAlignAndText();

        // The timing covers the three steps and the output build.
        long startTime = System.nanoTime();
        {
            setLCSEditInfo();
            makeEditInfo();
            updateTokens();
        }
        StringBuilder restoredText = mergeAlignAndText();
        long stopTime = System.nanoTime();
        long elapsed = (stopTime - startTime);
        double elapsedSecond = elapsed / 1e9;

        // Runs of 0.01 seconds or less are left out of the totals. Runs of 0.02 and 0.04 seconds
        // give max 0.04, average 0.03 and 2 items.
        if(elapsedSecond > 0.01) {
            gMaxElapsed = Math.max(elapsedSecond, gMaxElapsed);
            gTotalProcessingTime += elapsedSecond;
            gTotalProcessingItems++;
            double avgElaped = (gTotalProcessingTime / gTotalProcessingItems);

            LOG.finer("###     restore process time     ###");
            LOG.finer("###     process time  : " + elapsedSecond + " sec");
            LOG.finer("### max process time  : " + gMaxElapsed + " sec");
            LOG.finer("### avg process time  : " + avgElaped + " sec");
            LOG.finer("### tot process items : " + gTotalProcessingItems + " sec");
        }

        LOG.finer("makeEditInfo() - " + restoredText);
    	
        return restoredText;
    }

    /**
     * Only turns the restored text into a String.
     */
    public String alignRestoring() {
        LOG.finer("alignRestoring() + ");

        String resultText = String.valueOf(restoreAlign());

        LOG.finer("alignRestoring() - " + resultText);
        return resultText;
    }

    /**
     * Sets the target from source, which also rebuilds the tokens, then cleans modified and
     * returns the restored lines.
     */
    public String alignRestorer(String source, String modified) {
    	setTargetText(new StringBuilder(source));
    	setReplacedText(new StringBuilder(modified));
    	return alignRestoring();
    }
	
	/**
	 * Reads each file whole, restores the alignment with a new instance and prints the lines to
	 * standard output.
	 */
	private static void run(
		String source_file_path, 
		String modified_file_path) 
	{
		String source = FileManager.loadAllBytes(source_file_path);
		String modified = FileManager.loadAllBytes(modified_file_path);
		AlignRestorer alignRestorer = new AlignRestorer();
		
		System.out.println(alignRestorer.alignRestorer(source, modified));
	}
	
	/**
	 * The log level is set from the arguments before anything else runs.
	 */
	public static void main(String[] args) {
        CLIArgParser cliArgParser = new CLIArgParser(args, CLIArgList.CLI_MODULE_ALIGN_RESTORE);
        setLog(cliArgParser.GetUserLoggerLevel());

        CommandLine cli = cliArgParser.getCli();

        // 프로세스 시간 확인
        StopWatch watch = new StopWatch();

        // 명령어 파라메터를 해석합니다.
        try {
            // file1 is the source whose tokens keep their alignment, and file2 is the modified
            // text.
            String source_file_path = String.valueOf(cli.getParsedOptionValue(CLIArgList.CLI_FULL_OPT_FILE1));
            String modified_file_path = String.valueOf(cli.getParsedOptionValue(CLIArgList.CLI_FULL_OPT_FILE2));
            
            run(source_file_path, modified_file_path);
        } catch (Exception e) {
            // Any failure while reading options, files or running the restore is printed and not
            // thrown further, so the stopwatch still reports.
            e.printStackTrace();
        }
        StopWatch.LOG.setLevel(cliArgParser.GetUserLoggerLevel());
        watch.showTimeStamp();
	}
}
