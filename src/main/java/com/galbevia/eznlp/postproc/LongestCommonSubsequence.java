/*
 * Computes a longest common subsequence between two character sequences and records which
 * positions in each were matched or left out. runLCS drives a fixed order: fill the length table,
 * walk it back from the bottom-right corner to collect paired matched indexes, derive the
 * unmatched indexes, then split every index list into runs of consecutive positions. All results
 * live in instance fields read through getters that hand out the live lists. Because the later
 * steps append to those lists, init must replace them before a second run on the same object.
 */
package com.galbevia.eznlp.postproc;

import java.util.ArrayList;
import java.util.Collections;

public class LongestCommonSubsequence {
	private StringBuilder source;
	private StringBuilder target;
	private int rows;
	private int cols;
	/**
	 * Holds (rows+1) by (cols+1) entries, where table[r][c] is the LCS length of the first r
	 * source characters and the first c target characters; row 0 and column 0 stay 0 as the
	 * empty-prefix base case.
	 */
	private int[][] table;
	private ArrayList<ArrayList<Integer>> backtracking;
	/**
	 * The two matched lists are parallel and ascending: the k-th source index was paired with the
	 * k-th target index.
	 */
	private ArrayList<Integer> sourceMatchedIndexList;
	private ArrayList<Integer> targetMatchedIndexList;
	private ArrayList<Integer> sourceUnmatchedIndexList;
	private ArrayList<Integer> targetUnmatchedIndexList;

	/**
	 * Each inner list is one run of consecutive indexes, for example matched source indexes
	 * [0,1,3] give [[0,1],[3]].
	 */
	private ArrayList<ArrayList<Integer>> sourceMatchedIndexSet;
	private ArrayList<ArrayList<Integer>> targetMatchedIndexSet;
	private ArrayList<ArrayList<Integer>> sourceUnmatchedIndexSet;
	private ArrayList<ArrayList<Integer>> targetUnmatchedIndexSet;
	
	public LongestCommonSubsequence(StringBuilder source, StringBuilder target)
	{
		this.source = source;
		this.target = target;
		this.rows = source.length();
		this.cols = target.length();
		this.table = new int[rows+1][cols+1];
		this.backtracking = new ArrayList<ArrayList<Integer>>();
		this.sourceMatchedIndexList = new ArrayList<Integer>();
		this.targetMatchedIndexList = new ArrayList<Integer>();
		this.sourceUnmatchedIndexList = new ArrayList<Integer>();
		this.targetUnmatchedIndexList = new ArrayList<Integer>();

		this.sourceMatchedIndexSet = new ArrayList<ArrayList<Integer>>();
		this.targetMatchedIndexSet = new ArrayList<ArrayList<Integer>>();
		this.sourceUnmatchedIndexSet = new ArrayList<ArrayList<Integer>>();
		this.targetUnmatchedIndexSet = new ArrayList<ArrayList<Integer>>();
	}
	
	public StringBuilder getSource()
	{
		return source;		
	}
	
	public StringBuilder getTarget()
	{
		return target;
	}
	
	public int getRows()
	{
		return rows;
	}
	
	public int getCols()
	{
		return cols;
	}	
	
	public int[][] getTable()
	{
		return table;
	}

	public ArrayList<ArrayList<Integer>> getBackTracking()
	{
		return backtracking;
	}

	public ArrayList<Integer> getSourceMatchedIndexList()
	{
		return sourceMatchedIndexList;
	}

	public ArrayList<Integer> getTargetMatchedIndexList()
	{
		return targetMatchedIndexList;
	}

	public ArrayList<Integer> getSourceUnmatchedIndexList()
	{
		return sourceUnmatchedIndexList;
	}

	public ArrayList<Integer> getTargetUnmatchedIndexList()
	{
		return targetUnmatchedIndexList;
	}
	
	public ArrayList<ArrayList<Integer>> getSourceMatchedIndexSet()
	{
		return sourceMatchedIndexSet;
	}

	public ArrayList<ArrayList<Integer>> getTargetMatchedIndexSet()
	{
		return targetMatchedIndexSet;
	}

	public ArrayList<ArrayList<Integer>> getSourceUnmatchedIndexSet()
	{
		return sourceUnmatchedIndexSet;
	}

	public ArrayList<ArrayList<Integer>> getTargetUnmatchedIndexSet()
	{
		return targetUnmatchedIndexSet;
	}
	
	public void setSource(StringBuilder source)
	{
		this.source = source;		
	}
	
	public void setTarget(StringBuilder target)
	{
		this.target = target;
	}
	
	/**
	 * Changing rows or cols alone does not resize table, and makeTable reads table[rows][cols], so
	 * these must stay equal to the source and target lengths.
	 */
	public void setRows(int rows)
	{
		this.rows = rows;
	}
	
	public void setCols(int cols)
	{
		this.cols = cols;
	}
	
	public void setTable(int[][] table)
	{
		this.table = table;
	}
	
	public void setBacktracking(ArrayList<ArrayList<Integer>> backtrack)
	{
		this.backtracking = backtrack;
	}
	
	public void setSourceMatchedIndexList(ArrayList<Integer> sourceMatchedIndexList){
		this.sourceMatchedIndexList = sourceMatchedIndexList;
	}
	
	public void setTargetMatchedIndexList(ArrayList<Integer> targetMatchedIndexList){
		this.targetMatchedIndexList = targetMatchedIndexList;
	}
	
	public void setSourceUnmatchedIndexList(ArrayList<Integer> sourceUnmatchedIndexList){
		this.sourceUnmatchedIndexList = sourceUnmatchedIndexList;
	}
	
	public void setTargetUnmatchedIndexList(ArrayList<Integer> targetUnmatchedIndexList){
		this.targetUnmatchedIndexList = targetUnmatchedIndexList;
	}
	
	public void setSourceMatchedIndexSet(ArrayList<ArrayList<Integer>> sourceMatchedIndexSet){
		this.sourceMatchedIndexSet = sourceMatchedIndexSet;	
	}
	
	public void setTargetMatchedIndexSet(ArrayList<ArrayList<Integer>> targetMatchedIndexSet){
		this.targetMatchedIndexSet = targetMatchedIndexSet;	
	}
	
	public void setSourceUnmatchedIndexSet(ArrayList<ArrayList<Integer>> sourceUnmatchedIndexSet){
		this.sourceUnmatchedIndexSet = sourceUnmatchedIndexSet;	
	}
	
	public void setTargetUnmatchedIndexSet(ArrayList<ArrayList<Integer>> targetUnmatchedIndexSet){
		this.targetUnmatchedIndexSet = targetUnmatchedIndexSet;	
	}
	
	/**
	 * Zeroes only indexes below rows and cols; the freshly allocated Java array already holds
	 * zeros everywhere.
	 */
	private void initTable()
	{
		for (int row = 0; row < rows; row++ )
		{
			for (int col = 0; col < cols; col++)
			{
				table[row][col] = 0;
			}
		}
	}
	
	// Fills the dynamic programming table of LCS lengths
	private void makeTable()
	{
		int new_cost = 0;
		int max_cost = 0;

		// Each cell needs only its upper, left and upper-left neighbours, which are already filled
		// whether the loops run column-first or row-first.
		for (int col = 1; col <= cols; col++)
		{
			for (int row = 1; row <= rows; row++)
			{	
				// Equal characters extend the diagonal LCS by one; otherwise the better of
				// dropping the last source or the last target character is kept.
				if (source.charAt(row-1) == target.charAt(col-1))
				{
					new_cost = 1;
					max_cost = table[row-1][col-1];
				}
				else 
				{
					new_cost = 0;
					max_cost = Math.max(table[row-1][col], table[row][col-1]);					
				}				
				table[row][col] = new_cost + max_cost;
			}
		}
	}
	
	/**
	 * Retraces one optimal path from the full-length corner. For source "ab" and target "b", cell
	 * (2,1) has equal characters, so pair (1,0) is recorded and the walk stops at column 0, giving
	 * source [1] and target [0].
	 */
	private void makeBackTracking()
	{
		int row = rows;
		int col = cols;

		ArrayList<Integer> matchedSource = new ArrayList<Integer>();
		ArrayList<Integer> matchedTarget = new ArrayList<Integer>();

		// Stops as soon as either prefix is empty, since no further pair can be formed.
		while(row > 0 & col > 0){
			if (source.charAt(row-1) == target.charAt(col-1)){
				matchedTarget.add(col-1);
				matchedSource.add(row-1);
				row = row -1;
				col = col -1;
			}
			else if(table[row-1][col] > table[row][col-1]){
				row = row -1;
			}
			else {
				col = col -1;
			}
		}
		
		// Pairs were collected from the ends backwards, so reversing makes both lists ascending.
		Collections.reverse(matchedSource);
		Collections.reverse(matchedTarget);
		
		setSourceMatchedIndexList(matchedSource);
		setTargetMatchedIndexList(matchedTarget);
	}
	
	/**
	 * Every index not in the matched list lands here, in ascending order; each contains call scans
	 * the whole matched list. The lists are appended to, not replaced, so a repeat run without
	 * init would add duplicates.
	 */
	private void makeUnMatchedIndexList(){
		for (int i = 0; i < source.length(); i++)
		{
			if (!sourceMatchedIndexList.contains(i))
			{
				sourceUnmatchedIndexList.add(i);
			}
		}
		
		for (int i = 0; i < target.length(); i++)
		{
			if (!targetMatchedIndexList.contains(i))
			{
				targetUnmatchedIndexList.add(i);
			}
		}
	}
		
	// Groups consecutive matched and unmatched indexes into runs
	private void makeSourceListSet(){
		ArrayList<Integer> tempMatchedList = new ArrayList<Integer>();		
		ArrayList<Integer> tempUnmatchedList = new ArrayList<Integer>();
		
		// Runs to length inclusive: that index is never in either list, so the final open run is
		// always flushed. With length 4, matched [0,1,3] and unmatched [2], this yields matched
		// runs [[0,1],[3]] and unmatched runs [[2]].
		for(int i = 0; i <= source.length(); i++){			
			if (sourceMatchedIndexList.contains(i)){
				tempMatchedList.add(i);				
			}
			else{
				if (!tempMatchedList.isEmpty()){
					// A copy is stored because the temporary list is cleared and reused for the
					// next run.
					sourceMatchedIndexSet.add(new ArrayList<Integer>(tempMatchedList));
					tempMatchedList.clear();
				}
			}
			
			if (sourceUnmatchedIndexList.contains(i)){
				tempUnmatchedList.add(i);				
			}
			else{
				if (!tempUnmatchedList.isEmpty()){
					sourceUnmatchedIndexSet.add(new ArrayList<Integer>(tempUnmatchedList));
					tempUnmatchedList.clear();
				}
			}			
		}
	}
	
	/**
	 * Same run grouping as for the source, applied to the target lists.
	 */
	private void makeTargetListSet(){
		ArrayList<Integer> tempMatchedList = new ArrayList<Integer>();		
		ArrayList<Integer> tempUnmatchedList = new ArrayList<Integer>();
		
		for(int i = 0; i <= target.length(); i++){			
			if (targetMatchedIndexList.contains(i)){
				tempMatchedList.add(i);				
			}
			else{
				if (!tempMatchedList.isEmpty()){
					targetMatchedIndexSet.add(new ArrayList<Integer>(tempMatchedList));
					tempMatchedList.clear();
				}
			}
			
			if (targetUnmatchedIndexList.contains(i)){
				tempUnmatchedList.add(i);				
			}
			else{
				if (!tempUnmatchedList.isEmpty()){
					targetUnmatchedIndexSet.add(new ArrayList<Integer>(tempUnmatchedList));
					tempUnmatchedList.clear();
				}
			}			
		}
	}

	
	/**
	 * Returns -1 and computes nothing when either input is empty, leaving every result list as it
	 * was; returns 0 after all steps have run. The steps depend on each other in this order.
	 */
	public int runLCS(){
		if ( (source.length() == 0) & (target.length() == 0) ) return -1;
		if ( source.length() == 0 ) return -1;
		if ( target.length() == 0 ) return -1;
		
		initTable();
		makeTable();
		makeBackTracking();
		makeUnMatchedIndexList();
		makeSourceListSet();
		makeTargetListSet();
		
		return 0;
	}
	
	/**
	 * Empties the result lists in place, so lists previously obtained through getters are emptied
	 * as well. source and target become null, so init must be called before runLCS runs again.
	 */
	public void clear(){
		this.source = null;
		this.target = null;
		this.rows = 0;
		this.cols = 0;
		this.table = null;
		this.backtracking = null;
		this.sourceMatchedIndexList.clear();
		this.targetMatchedIndexList.clear();
		this.sourceUnmatchedIndexList.clear();
		this.targetUnmatchedIndexList.clear();
		this.sourceMatchedIndexSet.clear();
		this.targetMatchedIndexSet.clear();
		this.sourceUnmatchedIndexSet.clear();
		this.targetUnmatchedIndexSet.clear();
	}
	
	/**
	 * Reallocates the table and every result list for new inputs; lists obtained earlier through
	 * getters keep their old contents.
	 */
	public void init(StringBuilder source, StringBuilder target){
		this.source = source;
		this.target = target;
		this.rows = source.length();
		this.cols = target.length();
		this.table = new int[rows+1][cols+1];
		this.backtracking = new ArrayList<ArrayList<Integer>>();
		this.sourceMatchedIndexList = new ArrayList<Integer>();
		this.targetMatchedIndexList = new ArrayList<Integer>();
		this.sourceUnmatchedIndexList = new ArrayList<Integer>();
		this.targetUnmatchedIndexList = new ArrayList<Integer>();

		this.sourceMatchedIndexSet = new ArrayList<ArrayList<Integer>>();
		this.targetMatchedIndexSet = new ArrayList<ArrayList<Integer>>();
		this.sourceUnmatchedIndexSet = new ArrayList<ArrayList<Integer>>();
		this.targetUnmatchedIndexSet = new ArrayList<ArrayList<Integer>>();	
	}
	
	/**
	 * Times one runLCS call on two fixed strings with System.nanoTime and prints the elapsed
	 * seconds; the results themselves are not printed.
	 */
	public static void test(){
		String replaced = "s안녕하십니까s고객님본인증을위해전화드렸습니다s현재인증가능한본인핸드폰번호가공일공일이삼사오육칠팔이맞습니까s네s그리고거주하시곳의주소가한빛시새싹구꽃길로일이에햇살아파트백이동이백일호맞습니까s네s현재등록된주소지와말씀해주신정보가다른데수정해드릴까요s네s푸른도별빛시달빛읍은하로이십햇살아파트삼백일동오백이호로등록이되었습니다s본인인증을완료하였습니다좋은하루되세요상담원나래였습니다s안녕하십니까s고객님본인증을위해전화드렸습니다s현재인증가능한본인핸드폰번호가공일공일이삼사오육칠팔이맞습니까s네s그리고거주하시곳의주소가한빛시새싹구꽃길로일이에햇살아파트백이동이백일호맞습니까s네s현재등록된주소지와말씀해주신정보가다른데수정해드릴까요s네s푸른도별빛시달빛읍은하로이십햇살아파트삼백일동오백이호로등록이되었습니다s본인인증을완료하였습니다좋은하루되세요상담원나래였습니다s안녕하십니까s고객님본인증을위해전화드렸습니다s현재인증가능한본인핸드폰번호가공일공일이삼사오육칠팔이맞습니까s네s그리고거주하시곳의주소가한빛시새싹구꽃길로일이에햇살아파트백이동이백일호맞습니까s네s현재등록된주소지와말씀해주신정보가다른데수정해드릴까요s네s푸른도별빛시달빛읍은하로이십햇살아파트삼백일동오백이호로등록이되었습니다s본인인증을완료하였습니다좋은하루되세요상담원나래였습니다s";
		String origin = "s안녕하십니까s고객님본인증을위해전화드렸습니다s현재인증가능한본인핸드폰번호가01012345678맞습니까s네s그리고거주하시곳의주소가한빛시새싹구꽃길로일이에햇살아파트102동201호맞습니까s네s현재등록된주소지와말씀해주신정보가다른데수정해드릴까요s네s푸른도별빛시달빛읍은하로이십햇살아파트301동502호로등록이되었습니다s본인인증을완료하였습니다좋은하루되세요상담원나래였습니다s안녕하십니까s고객님본인증을위해전화드렸습니다s현재인증가능한본인핸드폰번호가01012345678맞습니까s네s그리고거주하시곳의주소가한빛시새싹구꽃길로일이에햇살아파트102동201호맞습니까s네s현재등록된주소지와말씀해주신정보가다른데수정해드릴까요s네s푸른도별빛시달빛읍은하로이십햇살아파트301동502호로등록이되었습니다s본인인증을완료하였습니다좋은하루되세요상담원나래였습니다s안녕하십니까s고객님본인증을위해전화드렸습니다s현재인증가능한본인핸드폰번호가01012345678맞습니까s네s그리고거주하시곳의주소가한빛시새싹구꽃길로일이에햇살아파트102동201호맞습니까s네s현재등록된주소지와말씀해주신정보가다른데수정해드릴까요s네s푸른도별빛시달빛읍은하로이십햇살아파트301동502호로등록이되었습니다s본인인증을완료하였습니다좋은하루되세요상담원나래였습니다s";
		
		StringBuilder source = new StringBuilder(replaced);
		StringBuilder target = new StringBuilder(origin);
				
		LongestCommonSubsequence lcs = new LongestCommonSubsequence(source, target);
		
        long startTime = System.nanoTime();
        lcs.runLCS();
        long stopTime = System.nanoTime();
        long elapsed = stopTime - startTime;
        // Converts nanoseconds to seconds; for example 2500000000 ns prints as 2.5.
        double elapsedSecond = elapsed / 1000000000.0;
        System.out.println("###     runLCS() process time  : " + elapsedSecond + " sec");
	}
	
	public static void main(String[] args) { 
		test();
  }   
 
}
