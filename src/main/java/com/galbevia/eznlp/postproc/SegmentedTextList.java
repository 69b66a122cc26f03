/*
 * Splits text into segments. Plain text goes through the heuristic replacer and is cut at each
 * line break. Time-aligned text is parsed into tokens with their silence gaps, and tokens that
 * follow a never-concatenate pattern get the sentinel gap. An agglomerative pass then keeps
 * merging the neighbouring segments with the smallest silence between them until the sentinel or
 * the token limit stops it, and each segment is returned as one raw string. makeSegment must run
 * before getRawSegments, because it builds the boundary list that getRawSegments reads.
 */
package com.galbevia.eznlp.postproc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;

class SegmentedTextList {
  public static final Logger LOG = DefaultLogger.Init();
  /**
   * Parsed tokens in input order; every boundary index refers to a position in this list.
   */
  private ArrayList<SegmentedText> tokens = new ArrayList<SegmentedText>();
  /**
   * Inclusive token index ranges, one per segment; null until makeSegment runs.
   */
  private ArrayList<Boundary> boundaries;

  public static void setLog(Level logLevel){
    LOG.setLevel(logLevel);
    LOG.info("now log level: " + LOG.getLevel());
  }

  private SegmentedText last(){ return tokens.size() < 1 ? null : tokens.get(tokens.size()-1); }

  /**
   * Tests the previous token's first raw line, such as "120|340|word"; the sentinel set on the
   * next token keeps the two tokens from ever being merged. Token 0 is skipped because it has no
   * predecessor.
   */
  private void makeHeuristicBoundary(){
    for(int i = 1; i < tokens.size(); ++ i){
      if(SegmentationKnowledge.isNeverConcatePattern(tokens.get(i - 1).txt.get(0))){
        tokens.get(i).sil = SegmentationKnowledge.NEVER_CONCATE_SIL;
      }
    }
  }

  // -----------------------------------
  // Interface with other class
  // -----------------------------------
  public static ArrayList<String> segmentation(String text){
    LOG.finer("");
    LOG.finest(text);

    // Only input that starts with a time mark takes the silence-based path; any other text is
    // segmented purely by the line breaks the replacer produces.
    if( SegmentationKnowledge.isTimeAlignedText(text) == false ){
      String[] segments = SegmentationKnowledge.segmentingHeuristically(text).split("\n");
      LOG.fine("heuristic splited: " + String.join("\n", segments));
      return new ArrayList<String>(Arrays.asList(segments));
    }

    SegmentedTextList stl = new SegmentedTextList();
    stl.makeSegment(text);
    ArrayList<String> segments = stl.getRawSegments();
    LOG.fine("heuristic & silent duration splited: " + String.join("\n", segments));
    return segments;
  }

  public SegmentedTextList(){}

  // case: time aligned text
  public void makeSegment(String aligned_texts){
    ArrayList<String> inputTextList = tokenizeList(aligned_texts);
    makeSegment(inputTextList);
  }

  public void makeSegment(ArrayList<String> aligned_texts){
    add(aligned_texts);

    LOG.finest("\n" + toRawString());
    // Must follow add, because it overwrites silence gaps that add computed.
    makeHeuristicBoundary();

    // SegmentPoint is an inner class that reads tokens directly, so the token list must be
    // complete before this call.
    SegmentPoint s = new SegmentPoint();
    boundaries = s.getSegmentPoint();
  }

  private void add(String token){
    // Trimming also strips the '\n' that tokenizeList appends.
    token = token.trim();
    if( token.length() < 1 ){ return ; }
    // A line ending in "|s" after the first token joins the previous token's lines, so it adds no
    // token and changes no silence gap.
    if( tokens.size() > 0 && SegmentationKnowledge.regex_silent_token.matcher(token).find() ){ last().txt.add(token); return ; }

    String[] f = token.split("\\|");
    // Lines with fewer than three '|' fields are reported on stderr and dropped; non-numeric time
    // fields make parseInt throw.
    if( f.length < 3 ){
      System.err.println("Wrong format: '" + token + "'. Need alinged text format");
      return ;
    }

    SegmentedText t = new SegmentedText();
    t.txt.add(token);

    // Three fields are read as beg|end|word; with four or more the first field is skipped, so
    // "x|120|340|word" gives beg 120 and end 340.
    if( f.length == 3 ){
      t.beg = Integer.parseInt(f[0]);
      t.end = Integer.parseInt(f[1]);
    } else {
      t.beg = Integer.parseInt(f[1]);
      t.end = Integer.parseInt(f[2]);
    }

    // Gap to the previous token's end, clamped at 0 when times overlap: after end 340, beg 500
    // gives 160 and beg 300 gives 0. The first token keeps 0.
    if( tokens.size() > 0 ){ t.sil = Math.max(0, t.beg - last().end); }
    tokens.add(t);
  }

  private void add(ArrayList<String> aligned_texts){
    for( int i = 0 ; i < aligned_texts.size() ; ++ i ){
      add( aligned_texts.get(i) );
    }
  }

  private int getNumOfSegments(){ return boundaries.size(); }
  private List<SegmentedText> getSegment(int idx){
    assert( idx >= 0 && idx < boundaries.size() );
    // subList takes an exclusive end, hence right + 1 for the inclusive boundary.
    List<SegmentedText> segment = tokens.subList(boundaries.get(idx).left, boundaries.get(idx).right + 1);
    return segment;
  }

  private String getRawSegment(Boundary boundary){
    return getRawSegment(boundary.left, boundary.right);
  }

  /**
   * Both ends are inclusive, and each token contributes all its lines, including any silent tokens
   * folded into it.
   */
  private String getRawSegment(int left, int right){
    StringJoiner segment = new StringJoiner("\n");
    for( int i = left; i <= right; ++ i ){
      segment.add( tokens.get(i).toRawString() );
    }
    return segment.toString();
  }

  /**
   * Throws NullPointerException if makeSegment has not run, since boundaries is still null.
   */
  public ArrayList<String> getRawSegments(){
    ArrayList<String> segments = new ArrayList<String>();

    for( Boundary boundary : boundaries ){
      segments.add(getRawSegment(boundary));
    }

    LOG.finest(String.join("\n\n", segments));
    return segments;
  }

  private String toRawString(){
    StringJoiner res = new StringJoiner("\n");

    for( int i = 0 ; i < tokens.size() ; ++ i ){
      res.add(tokens.get(i).toRawString());
    }
    return res.toString();
  }

  public String toString(){
    StringJoiner res = new StringJoiner("\n");

    for( int i = 0 ; i < tokens.size() ; ++ i ){
      res.add(tokens.get(i).toString());
    }
    return res.toString();
  }


  public static ArrayList<String> tokenizeList(String input){
    ArrayList<String> result = new ArrayList<String>();
    // Runs of CR and LF separate tokens, so blank lines give no entry; a leading line break gives
    // one empty entry, which add drops after trimming.
    String[] tokens = input.split("[\r\n]+");
    for( String token : tokens ){
      result.add(token + '\n');
    }
    return result;
  }

  public static int countLines(String input){
    return input.split("\n").length;
  }

  // -----------------------------------
  // getting segment from segmented list
  // -----------------------------------
  class SegmentPoint {
    HashMap<Integer, Integer> left = new HashMap<Integer, Integer>();
    HashMap<Integer, Integer> size = new HashMap<Integer, Integer>();
    HashSet<Integer> completed = new HashSet<Integer>();

    SegmentPoint(){}
    private int getLeft(int idx){ 
      // A completed neighbour reads as -1, which blocks the merge.
      if( completed.contains(idx) ){ return -1; }
      // An unmerged index is its own one-token segment; an index of -1 also falls through to here
      // and returns -1, which getSegmentPoint treats as having no left neighbour.
      return left.containsKey(idx) ? left.get(idx) : idx;
    }

    private int getSize(int idx){
      return size.containsKey(idx) ? size.get(idx) : 1;
    }

    private SilentMinHeap makeSilentMinHeap(){
      SilentMinHeap heap = new SilentMinHeap();

      for( int i = 0; i < tokens.size(); ++ i ){
        // Token 0 has nothing to its left, so it starts with the sentinel and never merges
        // leftward.
        if( i == 0 ){ heap.add(new Boundary(i, i, SegmentationKnowledge.NEVER_CONCATE_SIL)); continue; }
        heap.add( new Boundary( i, i, tokens.get(i).sil ) );
      }

      return heap;
    }

    public ArrayList<Boundary> getSegmentPoint(){
      LOG.finer("stl size: " + tokens.size());

      BoundaryLeftHeap boundary_pq = new BoundaryLeftHeap();
      SilentMinHeap heap = makeSilentMinHeap();

      // Entries pop in ascending silence, so the quietest gap between neighbouring segments is
      // merged first and sentinel entries come out after all smaller gaps.
      while( heap.isEmpty() == false ){
        Boundary sil = heap.remove();
        LOG.finest("pop: " + sil.toString());
        LOG.finest("LR: " + sil.left + ", " + sil.right);

        // Skips stale entries whose right end was absorbed by an earlier merge or already output.
        if( completed.contains(sil.right) ){ continue; }
        // A sentinel entry is final: it is queued for output and its right end is retired, so no
        // later entry can reuse it.
        if( sil.sil == SegmentationKnowledge.NEVER_CONCATE_SIL ){
          LOG.finest("complete: " + sil.toString()); 
          LOG.finest("complete: \n" + getRawSegment(sil)); 

          boundary_pq.add(sil);
          left.remove(sil.right);
          size.remove(sil.right);
          completed.add(sil.right);
          continue;
        }

        // Start of the segment just left of this one, which always ends at sil.left - 1.
        int left = getLeft(sil.left-1);
        LOG.finest("LR: " + (sil.left - 1) + " = " + getLeft(sil.left-1));

        // When there is no usable left neighbour, or the merged size would exceed the limit, this
        // segment is re-queued with the sentinel so that it is later output as it is.
        if( left < 0 || SegmentationKnowledge.MAX_TOKEN_IN_SEGMENT < sil.size() + getSize(sil.left-1) ){
          sil.sil = SegmentationKnowledge.NEVER_CONCATE_SIL;
          LOG.finest("never: " + sil.toString()); 
          heap.add(sil);
          continue;
        }

        // The merged segment's priority becomes the gap before its first token, which is the cost
        // of merging it further left. With gaps [sentinel, 50, 10] and a limit of 40, token 2 (gap
        // 10) merges with token 1 into [1,2] with gap 50, which then merges with token 0 into
        // [0,2]. Token 0's own gap is 0, so [0,2] pops next, finds left index -1, gets the
        // sentinel and is output.
        Boundary new_boundary = new Boundary( left, sil.right, tokens.get(left).sil );
        LOG.finest("size: " + new_boundary.size() + " = " + sil.size() + " + " + getSize(sil.left-1));
        LOG.finest("add: " + new_boundary.toString());
        heap.add(new_boundary);
        // Records the merged span under its right end and retires the left neighbour's right end,
        // which turns that neighbour's heap entries stale.
        this.left.put(new_boundary.right, new_boundary.left);
        size.put(new_boundary.right, new_boundary.size());

        LOG.finest("size`: " + sil.right + " = " + this.getSize(sil.right));
        completed.add(sil.left-1);
      }

      ArrayList<Boundary> boundaries = new ArrayList<Boundary>();
      while( boundary_pq.isEmpty() == false ){
        boundaries.add(boundary_pq.remove());
      }
      return boundaries;
    }

  };

  // -----------------------------------
  // utilities
  // -----------------------------------
  private static void run(String text){
    LOG.finer("");
    System.out.println(String.join("\n\n", segmentation(text)));
  }

  /**
   * Each file line is segmented on its own, so a time-aligned line becomes a one-token input; the
   * multiline mode passes the whole file as one text instead.
   */
  private static void runFile(String filepath){
    LOG.fine("");
    ArrayList<String> inputTextList = FileManager.loadTextFile(filepath);
    for ( String line : inputTextList )
      run(line);
  }

  private static void runFileMultiline(String filepath){
    LOG.fine("");
    String text = FileManager.loadAllBytes(filepath);
    run(text);
  }

  public static void runCLI(){
    LOG.fine("");
    Scanner sc = new Scanner(System.in);
    while ( sc.hasNextLine() ) {
      run(sc.nextLine());
    }
    sc.close();
  }

  public static void runCLIMultiline(){
    LOG.fine("");
    // Joins all stdin lines with '\n' into one text and segments it once.
    StringJoiner lines = new StringJoiner("\n");
    Scanner sc = new Scanner(System.in);
    while ( sc.hasNextLine() ) {
      lines.add(sc.nextLine());
    }
    sc.close();
    run(lines.toString());
  }

  public static void main(String [] args){
    CLIArgParser cliArgParser = new CLIArgParser(args, CLIArgList.CLI_MODULE_SEGMENT);
    setLog(cliArgParser.GetUserLoggerLevel());

    // Knowledge is initialized before any input is read, so the heuristic replacer is active for
    // every run.
    SegmentationKnowledge.init(new RuleRepository(null));

    CommandLine cli = cliArgParser.getCli();
    if( cli.hasOption("max-segment-len") ){
      // A non-numeric value makes Integer.valueOf throw here, outside the try below.
      SegmentationKnowledge.MAX_TOKEN_IN_SEGMENT = Integer.valueOf(cli.getOptionValue("max-segment-len"));
    }

    StopWatch watch = new StopWatch();
    if (cli.hasOption("file")) {
      try {
        String inputTextFilePath
                = String.valueOf(cli.getParsedOptionValue("file"));

        if (cli.hasOption("multiline")) {
          runFileMultiline(inputTextFilePath);
        } else {
          runFile(inputTextFilePath);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      if (cli.hasOption("multiline"))
        runCLIMultiline();
      else
        runCLI();
    }

    // The timer started only after init and option parsing, so the logged time covers input
    // processing alone.
    StopWatch.LOG.setLevel(cliArgParser.GetUserLoggerLevel());
    watch.showTimeStamp();
  }
}
