/*
 * Builds the calendarList request for a given day and holds the calendar entries parsed from its
 * reply. create fixes the flag to "1", and the constructor reads the application's language.
 * getParams sends the day, flag and language as "ymd", "iit" and "lng". parseRows turns each reply
 * row after the first into a Calendar, keeping the last, estimate and result columns only when the
 * flag is "1". The list and its entries are both Parcelable, and each writeToParcel writes fields
 * in the order its Parcel constructor reads them back.
 */
package hk.com.vallania.fx.clicktrade.http;

import android.os.Parcel;
import android.os.Parcelable;

import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.trade.request.CalendarEvent;

public class CalendarList extends AbstractParam implements Parcelable {

    /**
     * One calendar row. Equality and hashing cover all seven string fields, while ordering uses
     * only date and time, so two entries with the same date and time but different other fields
     * compare as 0 yet are not equal.
     */
    public static class Calendar implements Parcelable, Comparable<Calendar>, CalendarEvent  {

        public static final Creator<Calendar> CREATOR = new Creator<Calendar>() {

            @Override
            public Calendar createFromParcel(Parcel source) {
                return new Calendar(source);
            }

            @Override
            public Calendar[] newArray(int size) {
                return new Calendar[size];
            }
        };
        /**
         * Shared by every entry. dateFormat parses the date alone, and dateTimeFormat parses the
         * date with the time appended, since compareTo joins them with no separator.
         */
        private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHH:mm");
        private final String date;
        private final String div;
        private final String estimate;
        private final String indexOrEvent;
        private final String last;
        private final String result;
        private final String time;

        private Calendar(Parcel source) {
            // Java evaluates the arguments left to right, so the seven reads fill div, date, time,
            // indexOrEvent, last, estimate and result in turn, the same order writeToParcel writes
            // them.
            this(source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString());
        }

        /**
         * The parameters start with div, unlike the field order; parseRows and the Parcel
         * constructor both rely on this order.
         */
        private Calendar(String div, String date, String time, String indexOrEvent, String last, String estimate, String result) {
            this.date = date;
            this.div = div;
            this.time = time;
            this.indexOrEvent = indexOrEvent;
            this.last = last;
            this.estimate = estimate;
            this.result = result;
        }

        @Override
        public String getResult() {
            return result;
        }

        @Override
        public String getDiv() {
            return div;
        }

        @Override
        public String getTime() {
            return time;
        }

        @Override
        public String getEstimate() {
            return estimate;
        }

        @Override
        public int describeContents() {
            return 0;
        }


        @Override
        public String getIndexOrEvent() {
            return indexOrEvent;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Calendar other = (Calendar) obj;
            if (date == null) {
                if (other.date != null)
                    return false;
            } else if (!date.equals(other.date))
                return false;
            if (div == null) {
                if (other.div != null)
                    return false;
            } else if (!div.equals(other.div))
                return false;
            if (estimate == null) {
                if (other.estimate != null)
                    return false;
            } else if (!estimate.equals(other.estimate))
                return false;
            if (indexOrEvent == null) {
                if (other.indexOrEvent != null)
                    return false;
            } else if (!indexOrEvent.equals(other.indexOrEvent))
                return false;
            if (last == null) {
                if (other.last != null)
                    return false;
            } else if (!last.equals(other.last))
                return false;
            if (result == null) {
                if (other.result != null)
                    return false;
            } else if (!result.equals(other.result))
                return false;
            if (time == null) {
                if (other.time != null)
                    return false;
            } else if (!time.equals(other.time))
                return false;
            return true;
        }

        @Override
        public String getDate() {
            return date;
        }

        /**
         * If only this date or date-time fails to parse, this entry sorts first (-1). If only the
         * other one fails, it returns 1. Two unparsable entries compare equal.
         */
        @Override
        public int compareTo(Calendar that) {
            Date date1;
            Date date2;
            Date dateTime1;
            Date dateTime2;

            try {
                date1 = dateFormat.parse(this.date);
            } catch (ParseException e) {
                date1 = null;
            }
            try {
                date2 = dateFormat.parse(that.date);
            } catch (ParseException e) {
                return date1 == null ? 0 : 1;
            }
            if (date1 == null) {
                return -1;
            }

            // Negating gives newest first: if this entry's date is one day after the other's,
            // Date.compareTo returns a positive value, and the negation makes this entry sort
            // before the other.
            int compareTo = -1 * date1.compareTo(date2);
            // Times are compared only for entries on the same day, using the same parse-failure
            // rules and the same descending order as the date step.
            if (compareTo == 0) {
                try {
                    dateTime1 = dateTimeFormat.parse(this.date + this.time);
                } catch (ParseException e) {
                    dateTime1 = null;
                }
                try {
                    dateTime2 = dateTimeFormat.parse(that.date + that.time);
                } catch (ParseException e) {
                    return dateTime1 == null ? 0 : 1;
                }
                if (dateTime1 == null) {
                    return -1;
                }
                compareTo = -1 * dateTime1.compareTo(dateTime2);
            }

            return compareTo;
        }

        @Override
        public String getLast() {
            return last;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((date == null) ? 0 : date.hashCode());
            result = prime * result + ((div == null) ? 0 : div.hashCode());
            result = prime * result + ((estimate == null) ? 0 : estimate.hashCode());
            result = prime * result + ((indexOrEvent == null) ? 0 : indexOrEvent.hashCode());
            result = prime * result + ((last == null) ? 0 : last.hashCode());
            result = prime * result + ((this.result == null) ? 0 : this.result.hashCode());
            result = prime * result + ((time == null) ? 0 : time.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "Calendar [date=" + date + ", div=" + div + ", estimate=" + estimate + ", indexOrEvent=" + indexOrEvent + ", last=" + last + ", result=" + result + ", time=" + time + "]";
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(div);
            dest.writeString(date);
            dest.writeString(time);
            dest.writeString(indexOrEvent);
            dest.writeString(last);
            dest.writeString(estimate);
            dest.writeString(result);
        }

    }

    /**
     * Always uses flag "1", so entries parsed from the reply keep their last, estimate and result
     * columns when the rows are long enough.
     */
    public static CalendarList create(String ymd) {
        return new CalendarList(ymd, "1");
    }

    public static final Creator<CalendarList> CREATOR = new Creator<CalendarList>() {

        @Override
        public CalendarList createFromParcel(Parcel source) {
            return new CalendarList(source);
        }

        @Override
        public CalendarList[] newArray(int size) {
            return new CalendarList[size];
        }
    };

    /**
     * Empty and unmodifiable until parseRows or the Parcel constructor replaces it.
     */
    private List<Calendar> calendars = Collections.emptyList();
    private String inputTime = "";
    private final String flag;
    private final String language;
    private final String ymd;


    /**
     * Reads the base fields, then ymd, flag, language, input time and entries, matching
     * writeToParcel. Here the language comes from the parcel rather than from the application.
     */
    private CalendarList(Parcel source) {
        readFromParcel(source);
        ymd = source.readString();
        flag = source.readString();
        language = source.readString();
        inputTime = source.readString();
        calendars = source.createTypedArrayList(Calendar.CREATOR);
    }

    /**
     * language is taken from the application's language when the object is built and is sent as
     * "lng".
     */
    private CalendarList(String ymd, String flag) {
        this.ymd = ymd;
        this.flag = flag;
        language = ForexAndroidApplication.getInstance().getLanguage();
    }

    @Override
    public String getPath() {
        return super.getPath() + "/calendarList";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only non-null fields are added; for example, a null language leaves just "ymd" and "iit".
     */
    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        if (ymd != null) {
            params.put("ymd", ymd);
        }
        if (flag != null) {
            params.put("iit", flag);
        }
        if (language != null) {
            params.put("lng", language);
        }
        return params;
    }

    @Override
    public String toString() {
        return "CalendarList [calendars=" + calendars + ", inputTime=" + inputTime + ", ymd=" + ymd + ", lng=" + language + "]";
    }

    @Override
    protected void parseRows(List<String[]> params) {
        List<Calendar> calendars = new ArrayList<Calendar>();
        // The first row carries only the input time. Removing it first means the loop sees only
        // data rows, and the caller's list shrinks by one.
        inputTime = params.remove(0)[0];
        for (String[] param : params) {
            int length = param.length;
            // Columns 0 to 3 are required, and a row with fewer than four cells throws
            // ArrayIndexOutOfBoundsException. Columns 4 to 6 fill last, estimate and result only
            // when the flag is "1" and the row reaches that column; otherwise they are null. For a
            // five-cell row with flag "1", last is set while estimate and result stay null.
            Calendar calendar = new Calendar(param[0], param[1], param[2], param[3]
                            , "1".equals(flag) && length >= 5 ? param[4] : null
                            , "1".equals(flag) && length >= 6 ? param[5] : null
                            , "1".equals(flag) && length >= 7 ? param[6] : null
                    );
            calendars.add(calendar);
        }
        // A fresh list replaces the old one, so a list obtained earlier from getCalendars keeps
        // its old contents.
        this.calendars = calendars;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBaseToParcel(dest, flags);
        dest.writeString(ymd);
        dest.writeString(flag);
        dest.writeString(language);
        dest.writeString(inputTime);
        dest.writeTypedList(calendars);
    }

    /**
     * Returns the held list itself; before parsing, it is the unmodifiable empty list.
     */
    public List<Calendar> getCalendars() {
        return calendars;
    }
}
