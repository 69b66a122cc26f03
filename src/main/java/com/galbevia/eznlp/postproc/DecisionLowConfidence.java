package com.galbevia.eznlp.postproc;

import java.io.IOException;
import java.util.Scanner;

/**
 * Compares each sentence's AM accuracy and LM entropy against percentile tables. Every
 * GetConfidenceLevel call also updates the running AM average, so results depend on earlier calls.
 */
public class DecisionLowConfidence 
{
	/**
	 * 인식결과의 언어모델 점수(엔트로피) 분포를 1 백분위 간격으로 나눈 목록
	 */
	protected static final double[] m_lm_distribute = {	
		0.0, 0.166, 0.244, 0.253, 0.259, 0.264, 0.268, 0.271, 0.274, 0.276, 0.279, 0.281, 0.283,
		0.285, 0.287, 0.288, 0.290, 0.292, 0.293, 0.294, 0.296, 0.297, 0.299, 0.300, 0.301, 0.302,
		0.304, 0.305, 0.306, 0.307, 0.308, 0.309, 0.310, 0.311, 0.313, 0.314, 0.315, 0.316, 0.317,
		0.318, 0.319, 0.320, 0.321, 0.322, 0.323, 0.324, 0.325, 0.326, 0.327, 0.328, 0.329, 0.330,
		0.331, 0.332, 0.333, 0.334, 0.335, 0.336, 0.337, 0.338, 0.339, 0.340, 0.341, 0.342, 0.344,
		0.345, 0.346, 0.347, 0.348, 0.349, 0.350, 0.352, 0.353, 0.354, 0.355, 0.357, 0.358, 0.359,
		0.361, 0.362, 0.364, 0.365, 0.367, 0.368, 0.370, 0.372, 0.374, 0.375, 0.377, 0.379, 0.382,
		0.384, 0.386, 0.389, 0.392, 0.395, 0.398, 0.403, 0.408, 0.414, 1.0 };
	
	/**
	 * 인식결과의 음향 정확도 분포를 1 백분위 간격으로 나눈 목록
	 */
	protected static final double[] m_am_distribute = { 
		0.000, 0.786, 0.945, 0.952, 0.956, 0.958, 0.960, 0.962, 0.963, 0.964, 0.965, 0.966, 0.967,
		0.968, 0.968, 0.969, 0.970, 0.970, 0.971, 0.971, 0.972, 0.972, 0.973, 0.973, 0.973, 0.974,
		0.974, 0.975, 0.975, 0.975, 0.975, 0.976, 0.976, 0.976, 0.977, 0.977, 0.977, 0.978, 0.978,
		0.978, 0.978, 0.979, 0.979, 0.979, 0.979, 0.979, 0.980, 0.980, 0.980, 0.980, 0.981, 0.981,
		0.981, 0.981, 0.981, 0.982, 0.982, 0.982, 0.982, 0.982, 0.983, 0.983, 0.983, 0.983, 0.983,
		0.984, 0.984, 0.984, 0.984, 0.984, 0.984, 0.985, 0.985, 0.985, 0.985, 0.985, 0.986, 0.986,
		0.986, 0.986, 0.986, 0.986, 0.987, 0.987, 0.987, 0.987, 0.987, 0.988, 0.988, 0.988, 0.988,
		0.989, 0.989, 0.989, 0.989, 0.990, 0.990, 0.990, 0.991, 0.991, 1.000 };
	
	protected static final double 	m_too_bad_lm  = m_lm_distribute [5];   // 0.264
	protected static final double   m_so_good_am  = m_am_distribute [15];  // 0.969

	// 누적 문장 수가 m_good_enough_size_to_calc_avg 이하인 동안 평균 정확도 대신 사용하는 기준값
	protected static final double   m_default_avg_am  = 0.970;
	protected static final int      m_good_enough_size_to_calc_avg = 1000; 

	
	/** 누적 음향 정확도 합 */
	protected double    m_acc_am; 
	/**
	 * Counts every call, including those that return -1.
	 */
	protected double    m_acc_size;
	
	/** 엔트로피 상위필터 임계치 */
	protected double	m_bad_lm; 
	

	/** 생성자
	 * @param _filtering_ratio 임계치 값을 선정할 백분위 비율 (0.0 ~ 1.0)
	 */
	public DecisionLowConfidence(double _filtering_ratio)
	{
		// 101 entries give the 0th to 100th percentile. These checks run only with -ea.
		assert(m_am_distribute .length >= 101);
		assert(m_lm_distribute .length >= 101);
		assert(0.0 <= _filtering_ratio && _filtering_ratio <= 1.0);
		// Ratio × 100 is truncated to an index: 0.25 gives index 25, which is 0.302. If the index
		// is 5 or lower, m_bad_lm is at most m_too_bad_lm and 1 is never returned. A ratio above
		// 1.0 leaves the table.
		m_bad_lm = m_lm_distribute [(int) (_filtering_ratio * 100.00)]; 
	}
	
	/**
	 * 급하게 학습해야 할 문장인지 검사한다.
	 * 
	 * @param	am 음향점수/에코정확도
	 * @param	lm 언어점수/엔트로피
	 * @return	음향 점수가 평균보다 낮으면 -1, 급하게 학습해야 할 문장이면 1, 도메인 영역에서 벗어난 문장이면 2, 아니면 0 를 반환하다.
	 */
	protected int GetConfidenceLevel(double am, double lm)
	{
		// 지금까지 받은 문장의 정확도 누적
		m_acc_am   += am;
		// The current sample is added before the comparison, so it is part of its own average.
		m_acc_size += 1.0;
		
		// AM at or above 0.969 skips the average check entirely.
		if(!(m_so_good_am <= am)) {
			// 누적 문장이 충분하면 누적 평균 정확도와 비교하고,
			// 그렇지 않으면 기준값 m_default_avg_am 과 비교한다.
			if(m_acc_size > m_good_enough_size_to_calc_avg)
			{
				double avg_am = m_acc_am / m_acc_size;  // avg. over all samples so far
				if(avg_am > am)
					return -1; // but not to be learn
			}
			else
			{
				if(m_default_avg_am > am) {
					return -1; // but not to be learn
				}
			}
		}

		// 음향/에코 점수가 나쁜 경우는 학습하지 않는다.
		if(m_too_bad_lm > lm) {
			return 2; // out of domain
		} else if(m_bad_lm > lm) {
			return 1; // to be learn
		}
		
		return 0; // not be learn
	}
	
	/**
	 * @see	GetConfidenceLevel		(am, lm)
	 * @return	급하게 학습해야 할 문장이면 true
	 */
	public boolean IsNeedTraining(double am, double lm)
	{
		// -1 and 2 both count as false here.
		return 1 == GetConfidenceLevel(am, lm);
	}

	/** @param args 임계치 백분위 비율. 0.0 ~ 1.0 범위의 값.
	 * @throws IOException */
	public static void main(String[] args) throws IOException
	{
		if (args.length != 1)
		{
			System.err.println("use> DecisionLowConfidence 0.1 <<< '<am> <lm>'");
			return;
		}
		
		// The value is parsed as a float and then widened, so only single precision reaches the
		// index calculation.
		double filtering_ratio = Float.parseFloat(args[0]); // 0.0 ~ 1.0
		
		DecisionLowConfidence decision = new DecisionLowConfidence(filtering_ratio);
		
		Scanner scan = new Scanner(System.in);
		while (scan.hasNextLine())
		{
			String line = scan.nextLine();
			
			// Tokens after the second are ignored but still echoed in the output line.
			String[] splited = line.trim().split("\\s+");
			if (splited.length < 2)
			{
				System.err.println("[ERROR] wrong format: '" + line + "' has " + splited.length + " tokens");
				continue;
			}
			
			double am, lm;
			try
			{
				am = Float.parseFloat(splited[0]);
				lm = Float.parseFloat(splited[1]);
			}
			catch (NumberFormatException e)
			{
				System.err.println("[ERROR] wrong format: '" + line + "' " + e.getMessage());
				continue;
			}
			
			boolean bad_case = decision.IsNeedTraining(am, lm);
			
			// "bad" only when GetConfidenceLevel gives 1. Results -1, 0 and 2 all print "good".
			if (bad_case)
			{
				System.out.println(line + "\tbad");
			}
			else
			{
				System.out.println(line + "\tgood");
			}
		}
	}
}
