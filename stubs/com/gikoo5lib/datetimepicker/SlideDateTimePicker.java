// Stand-in for the maker's widget library com.gikoo5lib (not served): a date (and time) picker
// dialog within a minimum and maximum date; OK gives the listener the chosen date.
package com.gikoo5lib.datetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {
    private final Builder mBuilder;

    private SlideDateTimePicker(Builder builder) {
        mBuilder = builder;
    }

    public void show() {
        PickerFragment fragment = new PickerFragment();
        fragment.mBuilder = mBuilder;
        fragment.show(mBuilder.mFragmentManager, "gk5_date_time_picker");
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        private SlideDateTimeListener mListener;
        private Date mInitialDate;
        private Date mMinDate;
        private Date mMaxDate;
        private boolean mOnlyDate;

        public Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setInitialDate(Date date) {
            mInitialDate = date;
            return this;
        }

        public Builder setMinDate(Date date) {
            mMinDate = date;
            return this;
        }

        public Builder setMaxDate(Date date) {
            mMaxDate = date;
            return this;
        }

        public Builder setIsOnlyShowDate(boolean onlyDate) {
            mOnlyDate = onlyDate;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    public static class PickerFragment extends DialogFragment implements DialogInterface.OnClickListener {
        private Builder mBuilder;
        private DatePicker mDatePicker;
        private TimePicker mTimePicker;
        private final Calendar mCalendar = Calendar.getInstance();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (mBuilder == null) {
                // Re-created by the system without its builder: nothing to pick for.
                dismissAllowingStateLoss();
                return new Dialog(getActivity());
            }
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            mDatePicker = new DatePicker(getActivity());
            if (mBuilder.mMinDate != null) {
                mDatePicker.setMinDate(mBuilder.mMinDate.getTime());
            }
            if (mBuilder.mMaxDate != null) {
                mDatePicker.setMaxDate(mBuilder.mMaxDate.getTime());
            }
            if (mBuilder.mInitialDate != null) {
                mCalendar.setTime(mBuilder.mInitialDate);
            }
            mDatePicker.updateDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH));
            layout.addView(mDatePicker);
            if (!mBuilder.mOnlyDate) {
                mTimePicker = new TimePicker(getActivity());
                mTimePicker.setIs24HourView(true);
                mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
                mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
                layout.addView(mTimePicker);
            }
            return new AlertDialog.Builder(getActivity()).setView(layout)
                    .setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
            if (mTimePicker != null) {
                mCalendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
                mCalendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
            }
            if (mBuilder.mListener != null) {
                mBuilder.mListener.onDateTimeSet(mCalendar.getTime());
            }
        }
    }
}
