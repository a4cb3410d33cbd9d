// Stands in for the app's modified GraphView DataPoint (not to be had): the real 4.2.2 DataPoint
// plus the time and date strings of the result the point shows.
package com.jjoe64.graphview.series;

import java.util.Date;

public class LabelledDataPoint extends DataPoint {
    private final String time;
    private final String date;

    public LabelledDataPoint(Date x, double y, String time, String date) {
        super(x, y);
        this.time = time;
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }
}
