/*
 * Holds shared, static segmentation settings: a rule-driven replacer that marks sentence breaks,
 * tests that detect time-aligned input and silent tokens, a sentinel silence value that forbids
 * merging, and the per-segment token limit. Until init runs, the replacer-based methods leave text
 * unchanged and report no never-concatenate match.
 */
package com.galbevia.eznlp.postproc;

import java.util.logging.Logger;
import java.util.regex.Pattern;

class SegmentationKnowledge {
  public static final Logger LOG = DefaultLogger.Init();
  private static RuleRepository rule_repository = null;
  private static Replacer heuristic_sent_segmenter = null;

  public static void init(RuleRepository rule_repository){
    LOG.finer("===== Try init() =====");

    // A null repository is replaced with one built from a null argument, so the replacer below
    // gets a non-null repository.
    if( null == rule_repository ){
      rule_repository = new RuleRepository(null);
    }

    SegmentationKnowledge.rule_repository = rule_repository;
    // Rebuilt on every init call, so a later call switches the segmenter to the new repository's
    // rules.
    heuristic_sent_segmenter = new Replacer(rule_repository, false, "replace/etc/heuristic_sent_segmenting");

    LOG.finer("===== Complete init() =====");
  }

  public static String segmentingHeuristically(String text){
    if( heuristic_sent_segmenter == null ){ return text; }
    return heuristic_sent_segmenter.apply(text);
  }

  public static boolean isNeverConcatePattern(String word){
    if( heuristic_sent_segmenter == null ){ return false; }
    return heuristic_sent_segmenter.matchable(word);
  }

  // case: time aligned text
  public static final Pattern regex_pattern_start_with_time_align_mark
          = Pattern.compile("^[ \r\n\t]*[0-9]+\\|[0-9]+\\|");
  /**
   * Matches a token ending in "|s" plus optional spaces; add folds such tokens into the preceding
   * token instead of starting a new one.
   */
  public static final Pattern regex_silent_token = Pattern.compile("\\|s *$");
  /**
   * Sentinel silence: getSegmentPoint outputs a Boundary carrying exactly this value as a finished
   * segment without merging it further.
   */
  public static final int NEVER_CONCATE_SIL = 360000;
  /**
   * Upper bound on the tokens in a merged segment; not final, so main can override it from the
   * max-segment-len option.
   */
  public static int MAX_TOKEN_IN_SEGMENT = 40; 
  /**
   * True when the text, after leading spaces, tabs or line breaks, starts with two digit runs each
   * followed by '|', as in "120|340|word".
   */
  public static boolean isTimeAlignedText(String text){
    return regex_pattern_start_with_time_align_mark.matcher(text).find();
  }
};
