/*
 * Shows a bottom-anchored picker dialog with one, two or three wheels and hands the chosen text to
 * a DateTimeChange listener. With two or three wheels, each entry of mFillingTime is parsed into a
 * label plus a start-to-end-times map. The wheels are chained by change listeners that rebuild the
 * dependent adapters through the shared data rows and firstIndex. OK builds a string from the
 * selected items, passes it on and dismisses. The clock-based constructor instead fills day
 * captions and half-hour slot lists from the current time and packed time settings.
 */
package com.torbetec.car.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torbetec.car.activity.R;
import com.torbetec.car.utils.UtilTools;
import com.torbetec.car.view.timewheel.ArrayWheelAdapter;
import com.torbetec.car.view.timewheel.OnWheelChangedListener;
import com.torbetec.car.view.timewheel.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Holds two groups of state: the wheel-picker state (mFillingTime, data, firstIndex) and the
 * clock-derived lists (mDateDisplayValues, mDatePull, mHourPull); which group gets filled depends
 * on the constructor used.
 */
public class BaseDateTimeDialog {
    private Context mContext;
    protected Dialog dialog;
    /**
     * Each entry packs an hour in its tens and a day code in its units digit, e.g. 180 is hour 18
     * with code 0 and 182 is hour 18 with code 2; updateHourControl picks the first entry whose
     * hour is later than now.
     */
    private int[] timeSpilt;
    /**
     * Index-aligned with timeSpilt; each entry packs a start hour in its tens and a default item
     * in its units digit, or is -1 to derive slots from the current time plus add_time.
     */
    private int[] spiltStartTime;
    /**
     * Hours added to the current time by setWorkTime, taken modulo 24, so 26 behaves like 2.
     */
    private int add_time;
    /**
     * When true, hours 11 and 12 produce no slots and hour 10 produces no half-hour slot.
     */
    private boolean is_lunch_break;
    /**
     * Only index 1 is read, as the last hour that gets slots; that hour gets only its :00 slot.
     */
    private int[] workTime; // 1第一个时间点，2最后一个时间点
    /**
     * Read only in three-wheel mode, where it shows or hides the fixed middle wheel between start
     * and end.
     */
    protected boolean isshowZhi = true;

    /**
     * Set only by the first constructor; every clock-based list clones it, so this instance keeps
     * the construction time.
     */
    private Calendar mCalendar;
    /**
     * Shown as-is in one-wheel mode; two- and three-wheel modes expect each entry as
     * "label;start,end;start,end...".
     */
    private String[] mFillingTime;


    /**
     * Number of wheels; init handles 1, 2 and 3, each with its own layout.
     */
    private int compentCount = 2;

    /**
     * Day captions; mDatePull holds the same days formatted with np_format_year at the same
     * indexes.
     */
    private ArrayList<String> mDateDisplayValues = new ArrayList<String>();
    private ArrayList<String> mDatePull = new ArrayList<String>();
    /**
     * Units digit of the chosen spiltStartTime entry.
     */
    int deafualtItem = 0;

    /**
     * Runs updateHourControl at once, so the lists reflect the clock at construction. mFillingTime
     * stays null here, so init in two-wheel mode returns without showing anything until
     * setMFillingTime supplies entries.
     */
    public BaseDateTimeDialog(Context context, int[] _timeSpilt, int[] _spiltStartTime, int _add_time, boolean _is_lunch_break, int[] _workTime) {
        this.mContext = context;

        timeSpilt = _timeSpilt;
        spiltStartTime = _spiltStartTime;
        add_time = _add_time;
        is_lunch_break = _is_lunch_break;
        workTime = _workTime;

        this.mCalendar = Calendar.getInstance();
        compentCount = 2;
        updateHourControl();
    }

    /**
     * Computes nothing from the clock; isFromToday only changes the initial positions of the start
     * and end wheels.
     */
    public BaseDateTimeDialog(Context context, String[] _filledTime, String _titleDialog, int _compentCount, String _timeChooseTipStr, boolean isFromToday) {
        this.mContext = context;

        this.mFillingTime = _filledTime;
        this.compentCount = _compentCount;
        this.titleDialog = _titleDialog;
        this.timeChooseTipStr = _timeChooseTipStr;

        this.isFromToday = isFromToday;
    }

    /**
     * One-wheel form; the isFromToday value it passes is read only in two- and three-wheel modes.
     */
    public BaseDateTimeDialog(Context context, String[] _filledTime, String _titleDialog, String _timeChooseTipStr) {
        this(context, _filledTime, _titleDialog, 1, _timeChooseTipStr, true);
    }

    public String[] getMFillingTime() {
        return mFillingTime;
    }

    /**
     * Takes effect at the next init, because the adapters are built there.
     */
    public void setMFillingTime(String[] data) {
        this.mFillingTime = data;
    }

    /**
     * A new Dialog is built only when none exists or the current one is hidden, so calling this
     * while the dialog is showing does nothing.
     */
    public void init(Calendar calendar) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(mContext, R.style.MyDialog);

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            if (compentCount == 1) {
                view = inflater.inflate(R.layout.pop_menu_for_one, null);

                final TextView time_chooseTip = (TextView) view.findViewById(R.id.time_chooseTip);
                if (!TextUtils.isEmpty(timeChooseTipStr)) {
                    time_chooseTip.setVisibility(View.VISIBLE);
                    time_chooseTip.setText(timeChooseTipStr);
                } else {
                    time_chooseTip.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(titleDialog)) {
                    TextView title = (TextView) view.findViewById(R.id.time_dialog_title);
                    title.setText(titleDialog);
                }

                final WheelView wv_month = (WheelView) view.findViewById(R.id.wvMonth);
                // The adapter spans the whole array, and the wheel starts at the first entry.
                wv_month.setAdapter(new ArrayWheelAdapter<String>(mFillingTime, mFillingTime.length));
                wv_month.TEXT_SIZE = UtilTools.dip2px(mContext, 20);
                wv_month.setCurrentItem(0);
                Button btn_sure = (Button) view.findViewById(R.id.btnOK);

                btn_sure.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // Returns the raw entry; dateTimeChange must be set before OK is pressed,
                        // or this call throws NullPointerException.
                        String dateTime = mFillingTime[wv_month.getCurrentItem()];
                        dateTimeChange.onDateTimeChange(dateTime);
                        dialog.dismiss();
                    }
                });
            } else if (compentCount == 2) {
                // Reset on each build so the label index and rows from an earlier show do not
                // carry over.
                firstIndex = 0;
                data = new String[2][];
                // Element 0 holds the label list and element 1 the per-label maps; it is null for
                // a null or empty mFillingTime, and the early return then skips inflating and
                // showing.
                final Object[] dealedData = dealThreeTimeComponeData(mFillingTime);
                if (dealedData == null) {
                    return;
                }
                view = inflater.inflate(R.layout.popmenu_for_two, null);
                if (!TextUtils.isEmpty(titleDialog)) {
                    TextView title = (TextView) view.findViewById(R.id.time_two_dialog_title);
                    title.setText(titleDialog);
                }

                final WheelView wvWeek = (WheelView) view.findViewById(R.id.wvMonth);
                final WheelView wvStart = (WheelView) view.findViewById(R.id.wvHour);

                data[0] = ((ArrayList<String>) dealedData[0]).toArray(new String[((ArrayList<String>) dealedData[0]).size()]);

                wvWeek.setAdapter(new ArrayWheelAdapter<String>(data[0], data[0].length));
                wvWeek.TEXT_SIZE = UtilTools.dip2px(mContext, 20);
                wvWeek.setCurrentItem(firstIndex);
                // A new label reloads the start list for that label and resets the start wheel to
                // 0; firstIndex records the label for the start wheel's listener.
                wvWeek.addChangingListener(new OnWheelChangedListener() {

                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        data[1] = findstartTimesByWeek(newValue, (List) dealedData[1]);
                        firstIndex = newValue;
                        wvStart.setAdapter(new ArrayWheelAdapter<String>(data[1], data[1].length));
                        wvStart.setCurrentItem(0);

                    }
                });

                // The initial start list comes from label 0, matching firstIndex, which was just
                // reset to 0.
                data[1] = findstartTimesByWeek(0, (List) dealedData[1]);

                wvStart.setAdapter(new ArrayWheelAdapter<String>(data[1], data[1].length));
                wvStart.TEXT_SIZE = UtilTools.dip2px(mContext, 20);

                wvStart.addChangingListener(new OnWheelChangedListener() {

                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        // Rebuilds data[1] from the current label; the list itself does not change
                        // when only the start moves.
                        data[1] = findstartTimesByWeek(firstIndex, (List) dealedData[1]);
                    }
                });

                Calendar mmCalendar = Calendar.getInstance();

                int currentMonth = mmCalendar.get(Calendar.MONTH);
                int currentDay = mmCalendar.get(Calendar.DAY_OF_MONTH);
                System.out.println("currentMonth = " + currentMonth + " currentDay = " + currentDay);
                // Calendar.MONTH is zero-based, so in May the start wheel is positioned at index
                // 4.
                if (isFromToday) {
                    wvStart.setCurrentItem(currentMonth);
                } else {
                    wvStart.setCurrentItem(0);
                }
                Button btn_sure = (Button) view.findViewById(R.id.btnOK);
                btn_sure.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        makeResultForTwo(wvWeek, wvStart);
                    }
                });

            } else if (compentCount == 3) {
                firstIndex = 0;
                data = new String[3][];
                final Object[] dealedData = dealThreeTimeComponeData(mFillingTime);
                if (dealedData == null) {
                    return;
                }
                view = inflater.inflate(R.layout.pop_menu_for_three, null);
                if (!TextUtils.isEmpty(titleDialog)) {
                    TextView title = (TextView) view.findViewById(R.id.time_three_dialog_title);
                    title.setText(titleDialog);
                }

                // Each wheel reads one row of data: label, start, end.
                final WheelView wvWeek = (WheelView) view.findViewById(R.id.wvWeek);
                final WheelView wvStart = (WheelView) view.findViewById(R.id.wvStart);
                final WheelView wvEnd = (WheelView) view.findViewById(R.id.wvEnd);
                // Gets three entries with the middle "至" selected; its touch listener and isScroll
                // flag are both cleared.
                WheelView wvZhi = (WheelView) view.findViewById(R.id.wv_zhi);
                if (isshowZhi) {
                    wvZhi.setVisibility(View.VISIBLE);
                    wvZhi.TEXT_SIZE = UtilTools.dip2px(mContext, 20);
                    wvZhi.setOnTouchListener(null);
                    wvZhi.setAdapter(new ArrayWheelAdapter<String>(new String[]{"",
                            "至", ""}, 1));
                    wvZhi.setCurrentItem(1);
                    wvZhi.isScroll = false;
                } else {
                    wvZhi.setVisibility(View.GONE);
                }
                data[0] = ((ArrayList<String>) dealedData[0]).toArray(new String[((ArrayList<String>) dealedData[0]).size()]);

                wvWeek.setAdapter(new ArrayWheelAdapter<String>(data[0], data[0].length));
                wvWeek.TEXT_SIZE = UtilTools.dip2px(mContext, 20);
                wvWeek.setCurrentItem(firstIndex);
                wvWeek.addChangingListener(new OnWheelChangedListener() {

                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        // The start wheel is reset to 0 below, so the end list is looked up for
                        // data[1][0]; e.g. a map {10:00="10:30,11:00"} gives ends
                        // ["10:30","11:00"].
                        data[1] = findstartTimesByWeek(newValue, (List<HashMap>) dealedData[1]);
                        data[2] = findEndTimesByStartTime(newValue, (List<HashMap>) dealedData[1], data[1][0]);
                        firstIndex = newValue;
                        wvStart.setAdapter(new ArrayWheelAdapter<String>(data[1], data[1].length));
                        wvStart.setCurrentItem(0);

                        wvEnd.setAdapter(new ArrayWheelAdapter<String>(data[2], data[2].length));
                        wvEnd.setCurrentItem(0);
                    }
                });

                data[1] = findstartTimesByWeek(0, (List) dealedData[1]);

                wvStart.setAdapter(new ArrayWheelAdapter<String>(data[1], data[1].length));
                wvStart.TEXT_SIZE = UtilTools.dip2px(mContext, 20);

                wvStart.addChangingListener(new OnWheelChangedListener() {

                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        data[1] = findstartTimesByWeek(firstIndex, (List) dealedData[1]);
                        // The end list follows the newly selected start, data[1][newValue], and
                        // the end wheel returns to its first item.
                        data[2] = findEndTimesByStartTime(firstIndex, (List<HashMap>) dealedData[1], data[1][newValue]);


                        wvEnd.setAdapter(new ArrayWheelAdapter<String>(data[2], data[2].length));
                        wvEnd.setCurrentItem(0);

                    }
                });

                Calendar mmCalendar = Calendar.getInstance();

                int currentMonth = mmCalendar.get(Calendar.MONTH);
                int currentDay = mmCalendar.get(Calendar.DAY_OF_MONTH);
                System.out.println("currentMonth = " + currentMonth + " currentDay = " + currentDay);
                if (isFromToday) {
                    // Same month-based start index as in two-wheel mode.
                    wvStart.setCurrentItem(currentMonth);
                } else {
                    wvStart.setCurrentItem(0);
                }
                // End times are loaded for the selected start of the first label.
                data[2] = findEndTimesByStartTime(0, (List<HashMap>) dealedData[1], data[1][wvStart.getCurrentItem()]);

                wvEnd.setAdapter(new ArrayWheelAdapter<String>(data[2], data[2].length));
                wvEnd.TEXT_SIZE = UtilTools.dip2px(mContext, 20);
                if (isFromToday) {
                    // Day of month minus one, e.g. on the 15th the end wheel is positioned at
                    // index 14.
                    wvEnd.setCurrentItem(currentDay - 1);
                } else {
                    wvEnd.setCurrentItem(0);
                }

                Button btn_sure = (Button) view.findViewById(R.id.btnOK);

                btn_sure.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        makeResultForThree(wvWeek, wvStart, wvEnd);
                    }
                });
            }
            dialog.setContentView(view);

            // Every layout branch must provide btnCancel, because it is looked up after the
            // branches.
            Button btn_cancel = (Button) view.findViewById(R.id.btnCancel);

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            // The dialog is anchored to the bottom with the popuStyle animation.
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.popuStyle);
            WindowManager.LayoutParams wl = window.getAttributes();
            // mContext must be an Activity, or this cast throws ClassCastException; the width is
            // set to the full display width.
            wl.width = ((Activity) mContext).getWindowManager()
                    .getDefaultDisplay().getWidth();
            window.setGravity(Gravity.BOTTOM);
            dialog.onWindowAttributesChanged(wl);
            // A touch outside does not close it; only Cancel or OK does.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

    }


    /**
     * Builds slots for the hours startTime to startTime+size-1 into mHourPull. E.g. startTime 9,
     * size 10, lunch break on, workTime[1] 18 gives 9:00, 9:30, 10:00, 13:00 … 17:30, 18:00.
     */
    private void getHourVales(int startTime, int size) {
        ArrayList<String> pull = new ArrayList<String>();
        int time = startTime;
        for (int i = 0; i < size; i++) {
            int nowTime = time++;
            // By Java precedence this reads as (not 11 and not 12) or no lunch break.
            if (nowTime != 11 && nowTime != 12 || !is_lunch_break) {
                String minutes = "00";
                pull.add(String.format(
                        mContext.getResources().getString(
                                R.string.np_hour_zero_workHour),
                        nowTime, minutes));
                // By Java precedence this reads as (lunch break and hour 10) or the last work
                // hour; either case skips the :30 slot.
                if (is_lunch_break && nowTime == 10 || nowTime == workTime[1]) {
                    continue;
                }
                minutes = "30";
                pull.add(String.format(
                        mContext.getResources().getString(
                                R.string.np_hour_zero_workHour),
                        nowTime, minutes));
            }
        }
        // Replaces any earlier slot array.
        mHourPull = pull.toArray(new String[pull.size()]);
    }

    private int spiltNum;
    private String[] mHourPull;

    /**
     * 计算相关
     */
    private void updateHourControl() {
        // Picks the active timeSpilt entry for the current hour, then fills the day lists and hour
        // slots for it.
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);

        spiltNum = 0;
        // With an empty timeSpilt, nothing is computed and all lists stay empty.
        if (timeSpilt.length > 0) {
            for (int i = 0; i < timeSpilt.length; i++) {
                // E.g. at hour 14 with {121, 180, 240}: 12 is not later than 14, 18 is, so
                // spiltNum becomes 1. If no entry is later, spiltNum stays 0.
                int isNow = timeSpilt[i] / 10;
                if (isNow > hour) {
                    spiltNum = i;
                    break;
                }
            }
            // Code 0 means today, 1 tomorrow, 2 the day after tomorrow; larger codes mean further
            // ahead.
            int isToday = timeSpilt[spiltNum] % 10;
            if (isToday == 0) { /*今天开始早于当前时间,大于当前时间段，所有时间段都可用*/
                setTodayTime();
                if (spiltStartTime[spiltNum] != -1) {
                    int startTime = spiltStartTime[spiltNum] / 10;/*开始时间是哪一个段*/
                    deafualtItem = spiltStartTime[spiltNum] % 10;/*开始时间是哪一个时间点*/
                    // Hours from startTime through workTime[1] inclusive, e.g. start 9 and last
                    // hour 18 give 10.
                    int timeLong = workTime[1] - (startTime - 1);
                    getHourVales(startTime, timeLong);
                } else {
                    setWorkTime(add_time);
                }
            } else {
                int startDay;
                // Code 1 gives startDay 0 and 7 days from tomorrow; code 2 gives startDay 1 and 6
                // days from the day after tomorrow.
                if (isToday == 2 || isToday == 1) { /*明天或者后天*/
                    startDay = isToday - 1;/*明天开始天数*/
                    setTomorrowTime(startDay, 7);
                } else { /*如果开始时间要过一天以上*/
                    // E.g. code 3 gives startDay 2 and end 10, so 8 days starting three days after
                    // today.
                    startDay = isToday - 1;/*提前一天显示*/
                    setTomorrowTime(startDay, startDay + 8);
                }
                if (spiltStartTime[spiltNum] != -1) {
                    int startTime = spiltStartTime[spiltNum] / 10;
                    deafualtItem = spiltStartTime[spiltNum] % 10;
                    int timeLong = workTime[1] - (startTime - 1);
                    getHourVales(startTime, timeLong);
                } else {
                    setWorkTime(add_time);
                }
            }
        }
    }

    /**
     * 当天开始时间和结束时间
     * @param passday 预估时间
     */
    private void setWorkTime(int passday) {
        // Only the hour part of passday counts, so a whole number of days added has no effect.
        int i = passday % 24;
        Calendar _calendar = (Calendar) mCalendar.clone();
        _calendar.add(Calendar.HOUR_OF_DAY, i);
        int startHour = _calendar.get(Calendar.HOUR_OF_DAY);
        int startMin = _calendar.get(Calendar.MINUTE);
        int addUnit = 0;/*需要去掉的已过时间点个数*/
        // Drops the slots already passed in the start hour: minute 0 keeps all, 1–30 drops the :00
        // slot, 31–59 drops :00 and :30.
        if (startMin >= 1 && startMin <= 30) {
            addUnit = 1;
        } else if (startMin >= 31 && startMin <= 59) {
            addUnit = 2;
        }
        // E.g. lunch break off, workTime[1] 18, now 13:40, passday 1: start 14:40, size 5 gives
        // 14:00 … 18:00, and addUnit 2 removes 14:00 and 14:30, so the list starts at 15:00.
        int size = workTime[1] - (startHour - 1);
        ArrayList<String> pull = new ArrayList<String>();
        for (int i1 = 0; i1 < size; i1++) {
            // The calendar moves on an hour per pass, so the hours follow clock time across
            // midnight.
            int upHour = _calendar.get(Calendar.HOUR_OF_DAY);
            _calendar.add(Calendar.HOUR_OF_DAY, 1);
            if (upHour != 11 && upHour != 12 || !is_lunch_break) {
                String minutes = "00";
                pull.add(String.format(
                        mContext.getResources().getString(
                                R.string.np_hour_zero_workHour),
                        upHour, minutes));
                if (is_lunch_break && upHour == 10 || upHour == workTime[1]) {
                    continue;
                }
                minutes = "30";
                pull.add(String.format(
                        mContext.getResources().getString(
                                R.string.np_hour_zero_workHour),
                        upHour, minutes));
            }
        }
        if (addUnit > 0) {
            for (int i1 = 0; i1 < addUnit; i1++) {
                pull.remove(0);
            }
        }
        mHourPull = pull.toArray(new String[pull.size()]);
    }

    /**
     * @param startDay 开始日期
     * @param endDay   结束日期
     */
    private void setTomorrowTime(int startDay, int endDay) {
        // Appends endDay-startDay days to mDateDisplayValues and mDatePull, the first one
        // startDay+1 days after today.
        Calendar _calendar = (Calendar) mCalendar.clone();
        // With the +2 below, the first day lands startDay+1 days from now, e.g. startDay 0 gives
        // tomorrow.
        _calendar.add(Calendar.DATE, startDay - 1);
        for (int i = 0; i < endDay - startDay; i++) {
            if (i == 0) {
                _calendar.add(Calendar.DATE, 2);
                String dateShow;
                // Only startDay 0 captions the first day with np_tomorrow; other starts use
                // np_format_date.
                if (startDay == 0) {
                    dateShow = mContext.getResources().getString(
                            R.string.np_tomorrow);
                } else {
                    dateShow = DateFormat.format(
                            mContext.getResources().getString(
                                    R.string.np_format_date), _calendar)
                            .toString();
                }
                mDateDisplayValues.add(i,
                        (String) DateFormat.format(dateShow, _calendar));
            } else {
                _calendar.add(Calendar.DATE, 1);
                mDateDisplayValues.add(i, (String) DateFormat.format(
                        mContext.getResources().getString(R.string.np_format_date),
                        _calendar));
            }
            // Same day in np_format_year format, kept at the same index as the caption.
            mDatePull
                    .add(i, (String) DateFormat.format(mContext.getResources()
                            .getString(R.string.np_format_year), _calendar));
        }
    }

    /**
     * 当天
     */
    private void setTodayTime() {
        // Seven days from today: captions np_today, np_tomorrow, then np_format_date, each
        // resource used as a DateFormat pattern.
        Calendar _calendar = (Calendar) mCalendar.clone();
        // Steps back one day because each pass, including the first, adds a day before formatting.
        _calendar.add(Calendar.DATE, -1);
        for (int i = 0; i < 7; i++) {
            _calendar.add(Calendar.DATE, 1);
            if (i == 0) {
                String dateShow = mContext.getResources().getString(
                        R.string.np_today);
                mDateDisplayValues.add(i,
                        (String) DateFormat.format(dateShow, _calendar));
            } else if (i == 1) {
                mDateDisplayValues.add(i, (String) DateFormat.format(mContext
                        .getResources().getString(R.string.np_tomorrow), _calendar));
            } else {
                mDateDisplayValues.add(i, (String) DateFormat.format(
                        mContext.getResources().getString(R.string.np_format_date),
                        _calendar));
            }
            mDatePull
                    .add(i, (String) DateFormat.format(mContext.getResources()
                            .getString(R.string.np_format_year), _calendar));
        }
    }

    /**
     * Selected label index, shared so the start wheel's listener can look up the right map.
     */
    private int firstIndex;
    private String titleDialog = "";
    private String timeChooseTipStr;
    /**
     * Row 0 holds labels, row 1 start times and row 2 end times for the current selection;
     * makeResultForTwo and makeResultForThree index into these rows.
     */
    public String[][] data;
    /**
     * Defaults to true; the two-wheel constructor can override it.
     */
    private boolean isFromToday = true;

    /**
     * Parses entries into labels and maps with matching indexes. E.g.
     * "Mon;10:00,10:30;10:00,11:00;11:00,11:30" gives label "Mon" and map {10:00="10:30,11:00",
     * 11:00="11:30"}.
     */
    protected Object[] dealThreeTimeComponeData(String[] data) {
        ArrayList<String> weeks = new ArrayList<String>();

        ArrayList<HashMap> startToEndMapList = new ArrayList<HashMap>();

        if (data == null || data.length <= 0) {
            return null;
        }
        for (int i = 0; i < data.length; i++) {
            // The text before the first ";" is the label; each later part is one start,end pair.
            String[] dataOfDay = data[i].split(";");
            if (dataOfDay == null || dataOfDay.length <= 0) {
                continue;
            }
            weeks.add(dataOfDay[0]);
            HashMap<String, String> startToEndMap = new HashMap<String, String>();
            for (int j = 1; j < dataOfDay.length; j++) {
                // Each part must contain a comma, or reading startEndTime[1] throws
                // ArrayIndexOutOfBoundsException.
                String[] startEndTime = dataOfDay[j].split(",");
                // A repeated start keeps one key and appends its end times comma-joined, in entry
                // order.
                if (startToEndMap.containsKey(startEndTime[0])) {
                    String value = startToEndMap.get(startEndTime[0]);
                    value = value + "," + startEndTime[1];
                    startToEndMap.put(startEndTime[0], value);
                } else {
                    startToEndMap.put(startEndTime[0], startEndTime[1]);
                }

            }

            startToEndMapList.add(startToEndMap);
        }

        return new Object[]{weeks, startToEndMapList};
    }

    /**
     * @param index
     * @param list  {"星期一;10:00-10:30,10:30-11:00,11:00-11:30,11:30-12:00","星期二;12:00-12:30,13:00-13:30,13:30-14:00"};
     *              /* 日期 开始时间-结束时间；开始时间,结束时间
     * @return
     */
    protected String[] findstartTimesByWeek(int index, List list) {
        // Returns null for a null or empty list, an index past the end, or an empty map.
        if (list == null || list.size() <= 0 || index >= list.size()) {
            return null;
        }
        HashMap<String, String> startEndTimeMap = (HashMap<String, String>) list.get(index);
        if (startEndTimeMap == null || startEndTimeMap.size() <= 0) {
            return null;
        }
        Set<String> keySet = startEndTimeMap.keySet();
        String[] result = keySet.toArray(new String[keySet.size()]);
        // Sorts numerically by hour then minute, so "9:30" comes before "10:00", unlike a plain
        // string sort.
        Arrays.sort(result, new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {
                // Each key must have integers on both sides of a ":"; otherwise substring or
                // Integer.valueOf throws.
                int index = lhs.indexOf(":");
                int lHourNum = Integer.valueOf(lhs.substring(0, index));
                int lMinNum = Integer.valueOf(lhs.substring(index + 1));

                index = rhs.indexOf(":");
                int rHourNum = Integer.valueOf(rhs.substring(0, index));
                int rMinNum = Integer.valueOf(rhs.substring(index + 1));
                if (lHourNum < rHourNum) {
                    return -1;
                } else if (lHourNum > rHourNum) {
                    return 1;
                } else {
                    if (lMinNum < rMinNum) {
                        return -1;
                    } else if (lMinNum > rMinNum) {
                        return 1;
                    } else {
                        return 0;
                    }

                }
            }
        });

        return result;
    }

    /**
     * @param index
     * @param list      {"星期一;10:00-10:30,10:30-11:00,11:00-11:30,11:30-12:00","星期二;12:00-12:30,13:00-13:30,13:30-14:00"};
     *                  /* 日期 开始时间-结束时间；开始时间,结束时间
     * @param startTime 10:00
     * @return
     */
    protected String[] findEndTimesByStartTime(int index, List list, String startTime) {
        // Returns null when the list, index or start time has no match.
        if (list == null || list.size() <= 0 || index >= list.size()) {
            return null;
        }
        HashMap<String, String> startEndTimeMap = (HashMap<String, String>) list.get(index);
        if (startEndTimeMap == null || startEndTimeMap.size() <= 0 || !startEndTimeMap.containsKey(startTime)) {
            return null;
        }
        String endTimes = startEndTimeMap.get(startTime);
        if (TextUtils.isEmpty(endTimes)) {
            return null;
        }

        // End times come back in the order they were appended during parsing.
        return endTimes.split(",");
    }

    /**
     * 三个空间情况结果
     *
     * @param day
     * @param start
     * @param end
     */
    protected void makeResultForThree(WheelView day, WheelView start,
                                      WheelView end) {
        // Gives "label start-end", e.g. "Mon 10:00-10:30".
        String dateTime = data[0][day.getCurrentItem()] + " "
                + data[1][start.getCurrentItem()] + "-"
                + data[2][end.getCurrentItem()];

        System.out.println("dateTime" + " >>> " + dateTime);

        dateTimeChange.onDateTimeChange(dateTime);
        dialog.dismiss();
    }

    /**
     * two controller
     *
     * @param day
     * @param start
     */
    protected void makeResultForTwo(WheelView day, WheelView start) {
        // The label and start are joined with no separator, e.g. "Mon10:00".
        String dateTime = data[0][day.getCurrentItem()] + "" + data[1][start.getCurrentItem()];
        System.out.println("dateTime" + " >>> " + dateTime);

        dateTimeChange.onDateTimeChange(dateTime);
        dialog.dismiss();
    }

    /**
     * Called by every OK handler; must be set before OK is pressed.
     */
    protected DateTimeChange dateTimeChange;

    public void setOnDateTimeChanged(DateTimeChange dateTimeChanged) {
        this.dateTimeChange = dateTimeChanged;
    }

    /**
     * Receives the text built from the selected wheel items.
     */
    public interface DateTimeChange {
        /**
         * On date time change.
         */
        public abstract void onDateTimeChange(String dateTime);
    }

}
