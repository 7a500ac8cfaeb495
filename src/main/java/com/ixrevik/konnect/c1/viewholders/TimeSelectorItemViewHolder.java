/*
 * Edits a start and end date-time held in the item's HolderSchema. The constructor caches the
 * start and end containers, each with a date text on the left and a time text on the right. onBind
 * writes the titles and formatted values. It tags all four texts with the schema and wires them to
 * shared click listeners. A tap opens a date or time picker seeded from the current timestamp. The
 * picked fields are merged into that timestamp, written back to the schema and shown again. The
 * schema itself is the shared state, so edits survive a rebind. After each pick the code keeps the
 * start no later than the end.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class TimeSelectorItemViewHolder extends ViewHolderBase implements View.OnClickListener,IViewHolder {

    public static final int ViewType = 1078;
    private TextView mTimeStartLeftText;
    private TextView mTimeStartRightText;
    private TextView mTimeEndLeftText;
    private TextView mTimeEndRightText;

    private TextView mTimeStartTitle;
    private TextView mTimeEndTitle;

    private View mTimeStartContainer;
    private View mTimeEndContainer;

    private ImageView mHeaderImage;

    public TimeSelectorItemViewHolder(Context context, View itemView){
        super(context,itemView);
        // The row is made clickable; taps on the row itself go to the item click listener, and
        // taps on the date and time texts open pickers.
        itemView.setClickable(true);

        mHeaderImage = (ImageView) itemView.findViewById(R.id.headerIcon);

        mTimeStartContainer = itemView.findViewById(R.id.timeStartContainer);
        mTimeStartTitle = (TextView)itemView.findViewById(R.id.timeStartHeaderTitle);
        mTimeStartLeftText = (TextView)itemView.findViewById(R.id.timeStartLeftText);
        mTimeStartRightText = (TextView)itemView.findViewById(R.id.timeStartRightText);

        mTimeEndContainer = itemView.findViewById(R.id.timeEndContainer);
        mTimeEndTitle = (TextView)itemView.findViewById(R.id.timeEndHeaderTitle);
        mTimeEndLeftText = (TextView)itemView.findViewById(R.id.timeEndLeftText);
        mTimeEndRightText = (TextView)itemView.findViewById(R.id.timeEndRightText);

        itemView.setOnClickListener(this);
    }

    public static TimeSelectorItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener clickListener) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View rootView = layoutInflater.inflate(R.layout.time_selector_view_holder_item, parent, false);
        TimeSelectorItemViewHolder viewHolder = new TimeSelectorItemViewHolder(context, rootView);
        viewHolder.setOnItemClickListener(clickListener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        // The base bind runs first; the fields below are then filled from the schema.
        super.onBind(context, position, item);
        HolderSchema schema = (HolderSchema) item;

        setOnItemClickListener(mItemClickListener);
        mViewRoot.setTag(schema);

        mTimeStartTitle.setText(schema.timeStartTitle);
        mTimeEndTitle.setText(schema.timeEndTitle);

        setStartDate(schema.startTime);
        setEndDate(schema.endTime);

        // Each text carries the schema as its tag. The shared listeners read it back on click, so
        // they always act on the item currently bound to this holder.
        mTimeStartRightText.setTag(schema);
        mTimeStartRightText.setOnClickListener(onTimeViewClickListener);

        mTimeEndRightText.setTag(schema);
        mTimeEndRightText.setOnClickListener(onTimeViewClickListener);

        mTimeStartLeftText.setTag(schema);
        mTimeStartLeftText.setOnClickListener(onDateViewClickListener);

        mTimeEndLeftText.setTag(schema);
        mTimeEndLeftText.setOnClickListener(onDateViewClickListener);

        // Hiding the end container only removes it from view. endTime stays in the schema and is
        // still adjusted by start-time picks.
        if(schema.hasEndTime)
            mTimeEndContainer.setVisibility(View.VISIBLE);
        else
            mTimeEndContainer.setVisibility(View.GONE);

    }

    private View.OnClickListener onTimeViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            TextView textView = (TextView)view;
            final HolderSchema schema = (HolderSchema)view.getTag();

            final int viewId = view.getId();
            // The view id picks which timestamp to edit: the start time text edits startTime, and
            // every other view using this listener edits endTime.
            final long timestamp = viewId == R.id.timeStartRightText ? schema.startTime : schema.endTime;

            int hour = Utils.getHourOfDayFromDate(timestamp);
            int minute = Utils.getMinuteFromDate(timestamp);

            // The final false asks for a 12-hour picker, which matches the "hh:mm a" display
            // format.
            TimePickerDialog timePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int i, int i1) {
                    // The picker reports the hour of day and the minute. These replace the time
                    // part of the old timestamp and keep its date.
                    long newTimestamp = getUpdatedTimestamp(timestamp, i, i1);
                    if(viewId == R.id.timeStartRightText)
                        onStartTimePicked(view, newTimestamp);
                    else if(viewId == R.id.timeEndRightText)
                        onEndTimePicked(view, newTimestamp);
                }
            }, hour, minute, false);

            timePicker.show();
        }
    };

    private View.OnClickListener onDateViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            TextView textView = (TextView)view;
            final HolderSchema schema = (HolderSchema)view.getTag();

            final int viewId = view.getId();
            // Same id test as the time listener: the start date text edits startTime, and the
            // other date text edits endTime.
            final long timestamp = viewId == R.id.timeStartLeftText ? schema.startTime : schema.endTime;

            int year = Utils.getYearFromDate(timestamp);
            int month = Utils.getMonthFromDate(timestamp);
            int date = Utils.getDayOfMonthFromDate(timestamp);

            // The month read from the timestamp goes straight into the dialog. The month the
            // dialog reports goes straight back into Utils, with no adjustment either way.
            DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                    // Year, month and day from the picker replace the date part of the old
                    // timestamp and keep its hour and minute.
                    long newTimestamp = getUpdatedTimestamp(timestamp, i, i1, i2);
                    if(viewId == R.id.timeStartLeftText)
                        onStartTimePicked(view, newTimestamp);
                    else if(viewId == R.id.timeEndLeftText)
                        onEndTimePicked(view, newTimestamp);
                }
            }, year, month, date);

            datePickerDialog.show();

        }
    };

    /**
     * Keeps the date of oldTimestamp and sets a new hour (field1) and minute (field2). Java picks
     * this overload over the four-argument one by argument count.
     */
    long getUpdatedTimestamp(long oldTimestamp, int field1, int field2) {
        int year = Utils.getYearFromDate(oldTimestamp);
        int month = Utils.getMonthFromDate(oldTimestamp);
        int date = Utils.getDayOfMonthFromDate(oldTimestamp);

        return Utils.getTimestampInCurrentTimeZone(year, month, date, field1, field2);
    }

    /**
     * The reverse of the overload above: it keeps the hour and minute of oldTimestamp and sets a
     * new year, month and day.
     */
    long getUpdatedTimestamp(long oldTimestamp, int year, int month, int dayOfMonth) {
        int hour = Utils.getHourOfDayFromDate(oldTimestamp);
        int minute = Utils.getMinuteFromDate(oldTimestamp);

        return Utils.getTimestampInCurrentTimeZone(year, month, dayOfMonth, hour, minute);
    }

    String formatDate(long date) {
        // Abbreviated weekday, two-digit day of month and short month name, shown on the left-hand
        // date text.
        String str = Utils.getDateInFormat(date, "EE, dd MMM");
        return str;
    }

    String formatTime(long date) {
        String str = Utils.getDateInFormat(date, "hh:mm a");
        return str;
    }

    /**
     * Stores the new start and redraws it. If the old end now falls before the start, the end
     * moves to 30 minutes past the start. For example, a start picked at 10:00 with the end at
     * 09:45 moves the end to 10:30. An end equal to the start is left as it is.
     */
    void onStartTimePicked(final View view, long timestamp){
        TextView textView = (TextView)view;
        HolderSchema schema = (HolderSchema)view.getTag();
        long endTime = schema.endTime;

        schema.startTime = timestamp;
        setStartDate(schema.startTime);

        if(endTime < schema.startTime) {

            // push the end half an hour past the new start
            schema.endTime = schema.startTime + 1800000L;
            setEndDate(schema.endTime);
        }
    }

    /**
     * The mirror of onStartTimePicked. If the old start now lies after the new end, the start
     * moves to 30 minutes before it. For example, an end picked at 09:00 with the start at 09:20
     * moves the start to 08:30.
     */
    void onEndTimePicked(final View view, long timestamp){
        TextView textView = (TextView)view;
        HolderSchema schema = (HolderSchema)view.getTag();
        long startTime = schema.startTime;

        schema.endTime = timestamp;
        setEndDate(schema.endTime);

        if(startTime > schema.endTime) {

            // pull the start half an hour before the new end
            schema.startTime = schema.endTime - 1800000L;
            setStartDate(schema.startTime);
        }
    }

    /**
     * Both texts are drawn from one timestamp, so the date and time shown for the start never
     * disagree.
     */
    void setStartDate(long timestamp) {
        mTimeStartRightText.setText(formatTime(timestamp));
        mTimeStartLeftText.setText(formatDate(timestamp));
    }

    void setEndDate(long timestamp) {
        mTimeEndRightText.setText(formatTime(timestamp));
        mTimeEndLeftText.setText(formatDate(timestamp));
    }

    /**
     * Item model edited in place by the pickers. startTime and endTime are epoch timestamps that
     * the Utils helpers read back for date and time fields. The title fields default to "Starts
     * on" and "Ends on".
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String imageUri;
        public String subTitle;
        public String timeStartTitle = "Starts on";
        public String timeEndTitle = "Ends on";
        public boolean hasEndTime = true;

        public long startTime;
        public long endTime;
    }
}
