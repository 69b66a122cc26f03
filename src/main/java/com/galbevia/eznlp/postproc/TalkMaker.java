/*
 * Turns two speech-recognition outputs, one per channel labelled rx and tx, into one time-ordered
 * conversation. Each input holds one "beg|end|text" line per word. MakeTalk sets the order:
 * Simplify drops the listed one-syllable lines, MakeSegments parses and merges each channel,
 * TimeAlign interleaves both channels by start time, MergeSegments joins same-channel neighbours
 * split by short gaps, and AddExInfo adds speed, overlap, silence, a deletion flag and three total
 * rows. Segments are JSONObjects whose values are read back through GetString and GetInt, so a
 * number may be stored either as a string or as an int. The TalkObjectTo* methods render the
 * result as text for main.
 */
package com.galbevia.eznlp.postproc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkMaker {

    /**
     * Passed by main to MakeTalk, so the listed one-syllable lines are removed from both inputs
     * before parsing.
     */
    public final static Boolean OPTION_ERASE_MEANINGLESS_WORD = true;

    public final static int OPTION_MAX_SILENCE = 0;

    /**
     * Used as max_silence in the second merge pass: a gap of 50 or more between a segment's end
     * and the next start, in the units of beg and end, keeps them apart.
     */
    public final static int OPTION_SPLIT_IF_GE = 50;

    /**
     * Reads any value through toString, so an int and a numeric string come back as the same
     * decimal text; a missing key throws JSONException.
     */
    public static String GetString(JSONObject j, String key) throws JSONException {
        return j.get(key).toString();
    }

    public static int GetInt(JSONObject j, String key) throws JSONException {
        return Integer.parseInt(GetString(j, key));
    }

    public static JSONObject GetJson(JSONArray arr, int idx) throws JSONException {
        // A negative index counts from the end: with 5 elements, -1 gives 4 and -2 gives 3.
        if(idx < 0)
            idx = arr.length() + idx;
        return arr.getJSONObject(idx);
    }

    public static String GetString(JSONArray arr, int idx, String key) throws JSONException {
        return GetString(GetJson(arr, idx), key);
    }

    public static int GetInt(JSONArray arr, int idx, String key) throws JSONException {
        return Integer.parseInt(GetString(arr, idx, key));
    }

    /**
     * dur is end minus beg, and len counts the text's characters without whitespace, so "120|180|a
     * b" gives dur 60 and len 2; a non-numeric beg or end throws NumberFormatException.
     */
    protected static JSONObject ParseToken(String line, String rxtx) throws JSONException {
        String[] eL = line.trim().split("\\|");
        // With fewer than three fields, as in "1|2|" whose trailing empty field split drops, a
        // blank token with zero times and empty text is returned so that callers can skip it.
        if(eL.length < 3) {
            JSONObject token = new JSONObject();
            token.put("beg", "0");
            token.put("end", "0");
            token.put("dur", "0");
            token.put("len", "0");
            token.put("rxtx", "");
            token.put("txt", "");
            return token;
        }
        JSONObject token = new JSONObject();
        token.put("beg", eL[0]);
        token.put("end", eL[1]);
        token.put("dur", GetInt(token, "end") - GetInt(token, "beg"));
        token.put("rxtx", rxtx);
        token.put("txt", eL[2]);
        token.put("len", GetString(token, "txt").replaceAll("\\s+","").length());
        return token;
    }

    protected static JSONArray ParseSttResult(String rxtx, String stt_result) throws JSONException {
        JSONArray tokenL = new JSONArray();
        // Blank lines, the "begin" marker, and tokens whose text is empty or exactly "s" are
        // dropped; the rest keep their input order.
        String[] lineL = stt_result.split("\\n");
        for (int i = 0; i < lineL.length ; i++) {
            String line = lineL[i].trim();
            if(line.length() < 1 || line.equals("begin")) continue;
            JSONObject token = ParseToken(line, rxtx);
            if(GetString(token, "txt").equals("") || GetString(token, "txt").equals("s")) continue;
            tokenL.put(token);
        }
        return tokenL;
    }

    protected static Boolean IsSplitPoint(JSONObject segment, JSONObject token, int max_silence) throws JSONException {
        // Silence is the token's start minus the segment's end, so overlapping speech gives a
        // negative value. With max_silence 0 any token starting at or after the segment end
        // splits, so only overlapping tokens merge; with 50 a gap of 49 still merges.
        int silence = GetInt(token, "beg") - GetInt(segment, "end");
        if(max_silence <= silence) {
            return true;
        }
        else if(token.get("rxtx") != segment.get("rxtx")) {
            return true;
        }
        return false;
    }

    protected static JSONArray MergeSegments(JSONArray tokenL, int max_silence) throws JSONException {
        JSONArray segmentL = new JSONArray();
        // Starts from a blank token with rxtx "", so the first real token differs from it and
        // opens the first segment.
        JSONObject segment = ParseToken("0|0|", "");
        for (int i = 0; i < tokenL.length(); i++) {
            JSONObject token = GetJson(tokenL, i);
            if(!IsSplitPoint(segment, token, max_silence)) {
                // end takes the token's end while dur and len are summed, so dur leaves out the
                // pauses between joined pieces: 100–200 joined with 230–300 gives beg 100, end 300
                // and dur 170.
                segment.put("end", token.get("end"));
                segment.put("dur", GetInt(segment, "dur") + GetInt(token, "dur"));
                segment.put("len", GetInt(segment, "len") + GetInt(token, "len"));
                if(GetString(segment, "txt").length() > 0)
                    segment.put("txt", segment.get("txt") + " " + token.get("txt"));
                else
                    segment.put("txt", token.get("txt"));
            } else {
                if (GetString(segment, "txt").length() > 0)
                    segmentL.put(segment);
                // The token object itself becomes the open segment and is changed in place by
                // later merges, so entries of tokenL are mutated.
                segment = token;
            }
        }
        // The last open segment is added here; for an empty tokenL it is still the blank starter
        // and the result stays empty.
        if(segment.get("txt") != "")
            segmentL.put(segment);
        return segmentL;
    }

    protected static JSONArray MakeSegments(String rxtx, String stt_result) throws JSONException {
        JSONArray tokenL = ParseSttResult(rxtx, stt_result);
        // Merging with 0 joins only tokens that overlap in time within one channel.
        return MergeSegments(tokenL,0);
    }

    /**
     * Two-pointer merge of two lists, each expected in start order; once one list is used up, the
     * rest of the other is copied. On equal starts the tx segment goes first, because only a
     * strictly earlier rx start wins.
     */
    protected static JSONArray TimeAlign(JSONArray rx_segmentL, JSONArray tx_segmentL) throws JSONException {
        JSONArray segmentL = new JSONArray();
        int i = 0, j = 0;
        int endi = rx_segmentL.length(), endj = tx_segmentL.length();
        while(endi > i || endj > j) {
            if(endi <= i) {
                segmentL.put(GetJson(tx_segmentL, j++));
                continue;
            }
            if(endj <= j) {
                segmentL.put(GetJson(rx_segmentL, i++));
                continue;
            }
            int begi = GetInt(rx_segmentL, i, "beg");
            int begj = GetInt(tx_segmentL, j, "beg");
            if(begi < begj)
                segmentL.put(GetJson(rx_segmentL, i++));
            else
                segmentL.put(GetJson(tx_segmentL, j++));
        }
        return segmentL;
    }

    protected static String GetSpeed(JSONObject token) throws JSONException {
        // Speed is characters per 100 units of duration: len 12 over dur 300 gives 4.00, formatted
        // to width 5 as " 4.00". The divisor is a double, so a dur of 0 yields Infinity or NaN
        // instead of an exception.
        double speed = GetInt(token, "len") / ( GetInt(token, "dur") /100.0 );
        return String.format("%5.2f",speed);
    }

    /**
     * Returns how far the previous segment runs past the start of segment idx, but only when
     * segment idx is in channel when and the previous one is not. A previous end of 500 and a
     * current start of 450 give 50.
     */
    protected static int GetOverlap(JSONArray segmentL, int idx, String when) throws JSONException {
        if(idx < 1) return 0;
        if(idx >= segmentL.length()) return 0;
        JSONObject segment1 = GetJson(segmentL, idx-1);
        JSONObject segment2 = GetJson(segmentL, idx);
        int overlap = GetInt(segment1, "end") - GetInt(segment2, "beg");
        if(overlap <= 0) return 0;
        if(GetString(segment1, "rxtx") == when) return 0;
        if(GetString(segment2, "rxtx") != when) return 0;
        return overlap;
    }

    protected static int GetSilent(JSONArray segmentL, int idx) throws JSONException {
        if(idx < 1) return 0;
        JSONObject segment1 = GetJson(segmentL, idx-1);
        JSONObject segment2 = GetJson(segmentL, idx);
        // The gap is clamped to 0 when the two segments overlap.
        return Math.max(0, GetInt(segment2, "beg") - GetInt(segment1, "end"));
    }

    /**
     * Marks a segment only if its text is shorter than two characters or is one of the repeated
     * replies in the pattern, both neighbours are in the other channel, the previous text lacks
     * the listed ending, and an overlap exceeds max_overlap.
     */
    protected static Boolean IsMeaninglessCase(JSONArray segmentL, int idx, int max_overlap) throws JSONException {
        JSONObject segment = GetJson(segmentL, idx);
        String text = GetString(segment, "txt");
        if(text.length() >= 2 && !text.matches("^(네 네|네네|네네네|예 예|예예)$")) return false;
        String rxtx = GetString(segment, "rxtx");
        Boolean overlaped = false;
        if(0 < idx) {
            JSONObject segment2 = GetJson(segmentL, idx-1);
            if(rxtx == GetString(segment2, "rxtx")) return false; // 붙은 거라면 의미 있는 거
            if(GetString(segment2, "txt").matches(".*(까|요)$")) return false; // 앞에 질문이면 질문 대답 가능성 있음.
            // Checks this segment starting inside the previous one; the next block checks the next
            // segment starting inside this one. With max_overlap 0 any positive overlap is enough.
            overlaped = overlaped || (max_overlap < GetOverlap(segmentL, idx, rxtx));
        }
        if(idx+1 < segmentL.length()) {
            JSONObject segment2 = GetJson(segmentL, idx+1);
            String rxtx2 = GetString(segment2, "rxtx");
            if(rxtx == rxtx2) return false; // 붙은 거라면 의미 있는 거
            overlaped = overlaped || (max_overlap < GetOverlap(segmentL, idx+1, rxtx2));
        }
        return overlaped;
    }

    /**
     * Numbers start as strings such as "0" and later become ints; GetInt reads both.
     */
    protected static JSONObject MakeInitTotalSegment(String rxtx) throws JSONException {
        JSONObject total = new JSONObject();
        total.put("beg", "0");
        total.put("end", "0");
        total.put("rxtx", rxtx);
        total.put("ovl", "0");
        total.put("sil", "0");
        total.put("spd", "0");
        total.put("dur", "0");
        total.put("len", "0");
        total.put("del", "no");
        total.put("txt", "TOTAL");
        return total;
    }

    protected static JSONObject AddExInfoToTotal(JSONObject total, JSONObject segment) throws JSONException {
        // beg is taken from the first segment added, detected by end still being 0. end then
        // follows the latest segment, so segments must arrive in time order for beg to end to span
        // them.
        if(GetInt(total, "end") == 0) total.put("beg", GetInt(segment, "beg"));
        total.put("end", GetInt(segment, "end"));
        total.put("ovl", GetInt(total, "ovl") + GetInt(segment, "ovl"));
        total.put("sil", GetInt(total, "sil") + GetInt(segment, "sil"));
        total.put("dur", GetInt(total, "dur") + GetInt(segment, "dur"));
        total.put("len", GetInt(total, "len") + GetInt(segment, "len"));
        return total;
    }

    /**
     * Annotates each segment in place, so the objects in segmentL change too. spd, ovl and sil
     * must be set before AddExInfoToTotal reads ovl and sil, or GetInt throws for the missing key.
     */
    protected static JSONArray AddExInfo(JSONArray segmentL) throws JSONException {
        JSONArray newL = new JSONArray();
        JSONObject total = MakeInitTotalSegment("");
        JSONObject total_tx = MakeInitTotalSegment("tx");
        JSONObject total_rx = MakeInitTotalSegment("rx");
        for (int i = 0; i < segmentL.length(); i++) {
            JSONObject segment = GetJson(segmentL, i);
            segment.put("spd", GetSpeed(segment));
            // Overlap is recorded only on tx segments that start before a preceding non-tx segment
            // ends; other segments get 0.
            segment.put("ovl", GetOverlap(segmentL, i, "tx"));
            segment.put("sil", GetSilent(segmentL, i));
            // Segments are only marked "yes" here, not removed.
            segment.put("del", IsMeaninglessCase(segmentL, i, 0) ? "yes" : "no");
            newL.put(segment);
            total = AddExInfoToTotal(total, segment);
            if(GetString(segment, "rxtx") == "rx")
                total_rx = AddExInfoToTotal(total_rx, segment);
            if(GetString(segment, "rxtx") == "tx")
                total_tx = AddExInfoToTotal(total_tx, segment);
        }
        // A channel with no segments keeps dur 0, so its speed formats as NaN.
        total.put("spd", GetSpeed(total));
        total_rx.put("spd", GetSpeed(total_rx));
        total_tx.put("spd", GetSpeed(total_tx));
        // Totals follow all segments in the order rx, tx, then the overall row, whose rxtx is "".
        newL.put(total_rx);
        newL.put(total_tx);
        newL.put(total);
        return newL;
    }

    protected static String Simplify(String lines, Boolean mode_erase_meaningless_word) {
        if(lines == null) return "";
        // A CRLF break becomes two line breaks; ParseSttResult skips the resulting blank line.
        lines = lines.replaceAll("\r","\n");
        while(mode_erase_meaningless_word) {
            // Removes each "beg|end|word" line whose word is exactly one of the listed syllables,
            // together with its line break. The loop repeats until a pass changes nothing.
            String new_lines = lines.replaceAll("([0-9]+\\|[0-9]+\\|)(음|아|어|그|저|오|응)([\r\n]+|$)","");
            if(new_lines == lines) break;
            lines = new_lines;
        }
        return lines;
    }

    /**
     * A null input is treated as empty. A JSONException is printed and yields an empty array, the
     * same result as empty input.
     */
    public static JSONArray MakeTalk(String rx_stt_result, String tx_stt_result, Boolean mode_erase_meaningless_word) {
        try {
            rx_stt_result = Simplify(rx_stt_result, mode_erase_meaningless_word);
            tx_stt_result = Simplify(tx_stt_result, mode_erase_meaningless_word);
            JSONArray tx_segmentL = MakeSegments("tx", tx_stt_result);
            JSONArray rx_segmentL = MakeSegments("rx", rx_stt_result);
            JSONArray segmentL = TimeAlign(rx_segmentL, tx_segmentL);
            // The second pass joins consecutive same-channel segments with a gap below 50; a
            // change of channel always splits.
            JSONArray mergedL = MergeSegments(segmentL, OPTION_SPLIT_IF_GE);
            mergedL = AddExInfo(mergedL);
            return mergedL;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * Keys are written unquoted and only rxtx and txt are quoted; on a JSONException the text
     * built so far is returned.
     */
    public static String TalkObjectToJsonString(JSONObject talk) {
        String res = "";
        try {
            res += "{ del: " + talk.get("del");
            res += ", beg: " + talk.get("beg");
            res += ", end: " + talk.get("end");
            res += ", rxtx: \"" + talk.get("rxtx") + "\"";
            res += ", ovl: " + talk.get("ovl");
            res += ", sil: " + talk.get("sil");
            res += ", spd: " + talk.get("spd");
            res += ", dur: " + talk.get("dur");
            res += ", len: " + talk.get("len");
            res += ", txt: \"" + talk.get("txt") + "\"";
            res += "}\n";
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Writes ten pipe-separated fields and a newline. Type "rxtx" keeps every row, while "rx" or
     * "tx" keeps only that channel, so the overall total, whose rxtx is "", appears only with
     * "rxtx".
     */
    public static String TalkObjectToDBRXTXString(JSONObject talk, String type) {
        String res = "";
        try {
            String talk_type = GetString(talk, "rxtx");
            if(type != "rxtx" && !(type == talk_type)) return "";
            res += talk.get("beg") + "|";
            res += talk.get("end") + "|";
            res += talk.get("txt") + "|";
            res += talk.get("rxtx") + "|";
            res += talk.get("ovl") + "|";
            res += talk.get("sil") + "|";
            // GetSpeed pads spd to width 5; the padding is stripped here.
            res += GetString(talk, "spd").replaceAll("\\s+","") + "|";
            res += talk.get("dur") + "|";
            res += talk.get("len") + "|";
            res += talk.get("del") + "\n";
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * An unknown type adds nothing, so the result is "".
     */
    public static String TalkObjectToString(JSONArray talk, String type) {
        String res = "";
        try {
        for (int i = 0; i < talk.length(); i++) {
            if(type.equals("json"))
                res += TalkObjectToJsonString(talk.getJSONObject(i));
            else if(type.equals("dbrxtx"))
                res += TalkObjectToDBRXTXString(talk.getJSONObject(i), "rxtx");
            else if(type.equals("dbrx"))
                res += TalkObjectToDBRXTXString(talk.getJSONObject(i), "rx");
            else if(type.equals("dbtx"))
                res += TalkObjectToDBRXTXString(talk.getJSONObject(i), "tx");
        }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Each line is prefixed with a newline, so the result starts with one; because the loop tests
     * hasNext, trailing lines holding only whitespace are not read.
     */
    public static String GetFileStream(String inputFile) throws IOException {
        String result = "";
        Scanner s = new Scanner(new BufferedReader(new FileReader(inputFile)));
        while(s.hasNext()){
            result += "\n" + s.nextLine();
        }
        s.close();
        return result;
    }

    public static void main(String [] args) throws IOException {

        // args[0] is the rx file and args[1] the tx file; the optional args[2] chooses the format,
        // default "json".
        String rx_stt_result = GetFileStream(args[0]);
        String tx_stt_result = GetFileStream(args[1]);
        String format = (args.length >= 3) ? args[2] : "json";
        // Both files are read before the format is checked; an invalid format prints an error and
        // ends without output.
        if(!format.equals("json") && !format.equals("dbrxtx") && !format.equals("dbrx") && !format.equals("dbtx")) {
            System.err.println("[ERROR] format option avalable only one of json, dbrxtx, dbrx, dbtx: but your input is '"+format+"'");
            return;
        }

        JSONArray talk = MakeTalk(rx_stt_result, tx_stt_result, OPTION_ERASE_MEANINGLESS_WORD);

        String res = TalkObjectToString(talk, format);
        System.out.println(res);
    }

}
