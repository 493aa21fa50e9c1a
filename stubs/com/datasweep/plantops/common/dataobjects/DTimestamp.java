// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DTimestamp {
    private String timezone;
    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
