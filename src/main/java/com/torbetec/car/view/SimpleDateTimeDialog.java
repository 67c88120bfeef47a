/*
 * Supplies the year, month and day columns for a three-wheel date picker built on
 * BaseDateTimeDialog. dealThreeTimeComponeData builds the year labels, findstartTimesByWeek
 * returns the twelve month labels, and findEndTimesByStartTime returns the day labels for the
 * selected month label, with February depending on the year. Each of these three methods answers
 * only when its weel or list argument is null, and returns null otherwise. makeResultForThree
 * reads the selected label from each of the three data columns, drops each label's last character,
 * joins them with hyphens, passes the result to the dateTimeChange callback and then dismisses the
 * dialog.
 */
package com.torbetec.car.view;

import android.content.Context;

import com.torbetec.car.view.timewheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// 没有时间功能的组件
public class SimpleDateTimeDialog extends BaseDateTimeDialog {
	private final String[] allMonth = { "1月", "2月", "3月", "4月", "5月", "6月", "7月",
			"8月", "9月", "10月", "11月", "12月" };
	/**
	 * Thirty-one day labels; the 28-, 29-, 30- and 31-day lists are all built as prefixes of this
	 * array.
	 */
	private final String[] days = { "1日", "2日", "3日", "4日", "5日", "6日", "7日", "8日",
			"9日", "10日", "11日", "12日", "13日", "14日", "15日", "16日", "17日",
			"18日", "19日", "20日", "21日", "22日", "23日", "24日", "25日", "26日",
			"27日", "28日", "29日", "30日", "31日" };
	/**
	 * Read once when the dialog is built, so the year list and February's leap-year check both use
	 * the year at construction time.
	 */
	private Calendar calendar = Calendar.getInstance();
	private int curreMonth = calendar.get(Calendar.MONTH);
	// true 标识时间从今天开始计算 如果是控制注册的出生日期，就选择的时间大于当前年的时间往后顺延就行false 年份往前排就可以

	private boolean fromToday;

	public SimpleDateTimeDialog(Context context, String _titleDialog,
			int weelNum, boolean isFromToday) {
		super(context, null, _titleDialog, weelNum, null, isFromToday);
		this.isshowZhi = false;
		// Kept here because it decides both the direction of the year list and how February's year
		// is derived from the wheel index.
		this.fromToday = isFromToday;
	}

	/**
	 * isFromToday true标识时间从今天开始计算 如果是控制注册的出生日期，就选择的时间大于当前年的时间往后顺延就行false
	 * 年份往前排就可以
	 */
	@Override
	protected Object[] dealThreeTimeComponeData(String[] weel) {
		if (weel == null) {
			// From today: only the current year and the next one, e.g. 2024 gives 2024 and 2025.
			if (this.fromToday) {
				int currentYear = calendar.get(Calendar.YEAR);
				ArrayList<String> clist = new ArrayList<String>();
				clist.add(String.valueOf(currentYear) + "年");
				clist.add(String.valueOf(++currentYear) + "年");
				return new Object[] { clist, null };
			} else {
				// Otherwise sixteen years counting down with the current year first, e.g. 2024
				// down to 2009.
				int currentYear = calendar.get(Calendar.YEAR);
				ArrayList<String> clist = new ArrayList<String>();
				clist.add(String.valueOf(currentYear) + "年");
				clist.add(String.valueOf(--currentYear) + "年");
				clist.add(String.valueOf(--currentYear) + "年");
				clist.add(String.valueOf(--currentYear) + "年");
				clist.add(String.valueOf(--currentYear) + "年");
				clist.add(String.valueOf(--currentYear) + "年");
				clist.add(String.valueOf(--currentYear) + "年");
				clist.add(String.valueOf(--currentYear) + "年");
				clist.add(String.valueOf(--currentYear) + "年");
				clist.add(String.valueOf(--currentYear) + "年");
				clist.add(String.valueOf(--currentYear) + "年");
				clist.add(String.valueOf(--currentYear) + "年");
				clist.add(String.valueOf(--currentYear) + "年");
				clist.add(String.valueOf(--currentYear) + "年");
				clist.add(String.valueOf(--currentYear) + "年");
				clist.add(String.valueOf(--currentYear) + "年");
				return new Object[] { clist, null };
			}
		} else {
			return null;
		}

	}

	@Override
	protected String[] findstartTimesByWeek(int weel,
			List clist) {
		if (clist == null) {
			return allMonth;
		} else {
			return null;
		}
	}

	@Override
	protected String[] findEndTimesByStartTime(int weel,
			List clist, String startTime) {
		if (clist != null) {
			return null;
		} else {
			// The month label's last character is dropped and the number made zero-based, e.g. the
			// label for month 9 gives 9 - 1 = 8, which falls in the 30-day case; a prefix that is
			// not an integer throws NumberFormatException.
			int timeNum = Integer.valueOf(startTime.substring(0, startTime
					.length() - 1)) - 1;
			switch (timeNum) {
			case 0:
			case 2:
			case 4:
			case 6:
			case 7:
			case 9:
			case 11:
				List<String> tlist = new ArrayList<String>();
				for (int i = 0; i < 31; i++)
					tlist.add(days[i]);
				return tlist.toArray(new String[tlist.size()]);
			case 1:
				// weel is the index in the year list, an offset from the current year (ascending
				// when fromToday, descending otherwise) to find the year whose February is shown.
				int year = calendar.get(Calendar.YEAR) + (this.fromToday ? weel : -weel);
				int daysNum;
				// Gregorian leap rule: 2024 and 2000 give 29 days, while 1900 gives 28 because it
				// is divisible by 100 but not by 400.
				if (((year % 4 == 0) && (year % 100 != 0)) || year % 400 == 0) {
					daysNum = 29;
				} else {
					daysNum = 28;
				}
				List<String> dlist = new ArrayList<String>();
				for (int i = 0; i < daysNum; i++)
					dlist.add(days[i]);
				return dlist.toArray(new String[dlist.size()]);
			case 3:
			case 5:
			case 8:
			case 10:
				List<String> alist = new ArrayList<String>();
				for (int i = 0; i < 30; i++)
					alist.add(days[i]);
				return alist.toArray(new String[alist.size()]);
			default:
				break;
			}
		}
		return null;
	}

	@Override
	protected void makeResultForThree(WheelView weelwv,
			WheelView startTimeWv, WheelView endTimeWv) {
		// Each column's label loses its last character before joining, e.g. selected labels 2024年,
		// 3月 and 15日 become 2024-3-15.
		String month = this.data[0][weelwv.getCurrentItem()];
		month = month.substring(0, month.length() - 1);
		String startTime = this.data[1][startTimeWv.getCurrentItem()];
		startTime = startTime.substring(0, startTime.length() - 1);
		String endTime = this.data[2][endTimeWv.getCurrentItem()];
		endTime = endTime.substring(0, endTime.length() - 1);
		String times = month + "-" + startTime + "-" + endTime;
		this.dateTimeChange.onDateTimeChange(times);
		this.dialog.dismiss();
	}
}
