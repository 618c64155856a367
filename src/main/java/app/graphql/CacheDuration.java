package app.graphql;

public enum CacheDuration {
    MINUTE_1(60000),
    MINUTE_30(1800000),
    HOUR(3600000),
    MINUTE_90(5400000),
    DAY(86400000),
    WEEK(604800000),
    /**
     * From MONTH on, values exceed int range and need the long suffix; MONTH counts 30 days.
     */
    MONTH(2592000000L),
    MONTHS_3(7776000000L),
    MONTHS_6(15552000000L),
    YEAR(31536000000L);
    
    private long millis;

    private CacheDuration(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return this.millis;
    }
}
