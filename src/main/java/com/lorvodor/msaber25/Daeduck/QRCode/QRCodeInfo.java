/*
 * Holds the user id, name, phone and timestamp read from a QR code and judges whether the code is
 * still usable. All four fields must be non-empty, and the timestamp must parse and be no more
 * than 20 minutes old.
 */
package com.lorvodor.msaber25.Daeduck.QRCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QRCodeInfo {
    public String userid;
    public String name;
    public String tel;
    public String time;

    public boolean isValidData() {
        if (userid.isEmpty() ||
                name.isEmpty() ||
                tel.isEmpty() ||
                time.isEmpty()) {
            return false;
        }

        long localTime = 0;
        long qrCodeTime = 0;
        long interval = 0;
        long tenMin = 600000;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyy-MM-dd HH:mm:ss", Locale.KOREA);
            Date rcvTime = dateFormat.parse(time);

            localTime = new Date().getTime();
            qrCodeTime = rcvTime.getTime();
            interval = localTime - qrCodeTime;

            // tenMin * 2 is 1,200,000 ms, so a code stamped 19 minutes ago passes and one stamped
            // 21 minutes ago returns false.
            if (interval > (tenMin * 2)) {
                return false;
            }

        } catch (ParseException e) {
            return false;
        }

        return true;
    }
}
