// Stand-in for the maker's widget library com.gikoo5lib (not served): told the date (and time) the
// user set in a SlideDateTimePicker.
package com.gikoo5lib.datetimepicker;

import java.util.Date;

public interface SlideDateTimeListener {
    void onDateTimeSet(Date date);
}
