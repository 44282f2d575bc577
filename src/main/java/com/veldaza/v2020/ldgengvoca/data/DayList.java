/*
 * Builds a cached list of 100 Day entries, numbered 1 to 100, on the first getDays call, and looks
 * an entry up by its 1-based day number.
 */
package com.veldaza.v2020.ldgengvoca.data;

import java.util.ArrayList;

/* 100 일치 DAY 목록을 준비하고 각 DAY 의 이름을 부여한다.
*/
public class DayList {
	private static ArrayList<Day> mList;
	public static ArrayList<Day> getDays() {
		if(mList == null) {
			mList = new ArrayList<Day>();
			for(int i = 1; i <= 100; i++) {
				String sTitle = "기적의 영단어 DAY " + i;
				mList.add(new Day(i - 1, i, sTitle, null));
			}
		}
		return mList;
	}
	public static Day getDay(final int nDay) {
		Day retval = null;
		try {
            if(mList != null) {
                // Gives null until getDays has run; out-of-range numbers are caught and also give
                // null.
                retval = mList.get(nDay - 1);
            }
        } catch(Exception e) {
	        e.printStackTrace();
        }
		return retval;
	}

}
