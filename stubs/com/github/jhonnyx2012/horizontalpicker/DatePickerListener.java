/*
 * Stand-in for HorizontalPicker's DatePickerListener (see HorizontalPicker).
 */
package com.github.jhonnyx2012.horizontalpicker;

import org.joda.time.DateTime;

public interface DatePickerListener {
    void onDateSelected(DateTime dateSelected);
}
