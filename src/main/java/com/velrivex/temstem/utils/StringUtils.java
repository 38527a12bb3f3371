/*
 * Text helpers that read a whole stream into one string and format a millisecond duration as a
 * clock-style timer or as decimal seconds.
 */
package com.velrivex.temstem.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

public class StringUtils {
	private static final String TAG = "StringUtils";
	
	public static String getStringFromInputStream(InputStream is) {
		String line = "";
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
 
		try {
			br = new BufferedReader(new InputStreamReader(is));
			// readLine drops line terminators, so lines are joined with no separator ("a\nb" gives
			// "ab"), and after an IOException the text read so far is returned.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
 
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
 
		return sb.toString();
	}

	public static String getTimerString(long milisecs){
		return getTimerString(milisecs, false);
	}
	
	public static String getTimerString(long milisecs, boolean seconds) {
		int secs = (int) (milisecs / 1000);
		int mins = secs/60;
		int hours = mins/60;
		int days = hours/24;
		
		String res = "";
		if (seconds) {
			// Seconds mode shows the whole duration with one decimal, so 1234 ms gives "1.2".
			float secsDecimal = milisecs / 1000f;
			DecimalFormat df = new DecimalFormat("0.0");
			res = res + df.format(secsDecimal);
		}
		else {
			secs = secs % 60;
			mins = mins % 60;
			hours = hours % 24;
			// Days and hours appear only when needed: 3,725,000 ms is 1 h 2 min 5 s and prints
			// "01:02:05", while 65,000 ms prints "01:05".
			res = res + (days>0 ? (days>9 ? days : "0"+days)+":" : "");
			res = res + (days>0 || hours>0 ? (hours>9 ? hours : "0"+hours)+":" : "");
			res = res + (mins>9 ? mins : "0"+mins) + ":";
			res = res + (secs>9 ? secs : "0"+secs);
		}
		return res;
	}
}
