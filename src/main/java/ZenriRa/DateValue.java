package ZenriRa;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * A date, time or date-time read from text (ISO forms, with or without a zone, and the JDBC
 * "yyyy-mm-dd hh:mm:ss" form); one without a zone is taken in the machine's zone.
 */
public class DateValue {
    private final ZonedDateTime value;

    private DateValue(ZonedDateTime value) {
        this.value = value;
    }

    public static DateValue parse(String text) throws MetadataException {
        String t = text == null ? "" : text.trim().replace(' ', 'T');
        ZoneId zone = ZoneId.systemDefault();
        try {
            if (t.indexOf('T') < 0 && t.indexOf(':') > 0) {
                return new DateValue(LocalTime.parse(t).atDate(LocalDate.of(1970, 1, 1)).atZone(zone));
            }
            if (t.indexOf('T') < 0) {
                return new DateValue(LocalDate.parse(t).atStartOfDay(zone));
            }
            if (t.endsWith("Z") || t.matches(".*[+-]\\d\\d:?\\d\\d$")) {
                return new DateValue(OffsetDateTime.parse(t).toZonedDateTime());
            }
            return new DateValue(LocalDateTime.parse(t).atZone(zone));
        } catch (RuntimeException ex) {
            throw ErrorBuilder.create(393220, ErrorCategory.SQL, "Invalid Date/Time format specified ({0})", new Object[] {text});
        }
    }

    /** The value in a date pattern where "zzz" stands for the ISO offset ("Z", "+09:00"). */
    public String format(String pattern) {
        return value.format(DateTimeFormatter.ofPattern(pattern.replace("zzz", "XXX")));
    }

    public java.time.Instant toInstant() {
        return value.toInstant();
    }
}
