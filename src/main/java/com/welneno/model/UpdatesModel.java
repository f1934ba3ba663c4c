/*
 * Holds one update's title, description and its date split into date, month, year and time parts,
 * all as plain strings with no parsing or checks. The implicit no-argument constructor leaves each
 * field null until its setter runs.
 */
package com.welneno.model;

public class UpdatesModel {

    /**
     * The date parts are stored separately, so nothing keeps DateOnly, MonthOnly and YearOnly
     * consistent with each other.
     */
    private String Title, Description, DateOnly, Time, YearOnly, MonthOnly;

    public String getDateOnly() {
        return DateOnly;
    }

    public void setDateOnly(String dateOnly) {
        DateOnly = dateOnly;
    }

    public String getYearOnly() {
        return YearOnly;
    }

    public void setYearOnly(String yearOnly) {
        YearOnly = yearOnly;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getMonthOnly() {
        return MonthOnly;
    }

    public void setMonthOnly(String monthOnly) {
        MonthOnly = monthOnly;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }
}
