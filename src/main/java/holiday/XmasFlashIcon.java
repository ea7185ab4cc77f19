/*
 * Supplies the Christmas variant of HolidayFlashIcon: a fully qualified target class name string,
 * an EnableConfig read from "common_holiday" with key "xmas_enable", and a ScheduleWindow built
 * from six fixed integers.
 */
package holiday;

import db.EnableConfig;
import db.HolidayFlashIcon;
import db.ScheduleWindow;

public final class XmasFlashIcon extends HolidayFlashIcon {

    @Override
    public String getTargetClassName() {
        return "com.bratelio.sticker.moudle.flash.FlashActivityIconHolidayXmas";
    }

    @Override
    public EnableConfig getEnableConfig() {
        return new EnableConfig("common_holiday", "xmas_enable");
    }

    @Override
    public ScheduleWindow getScheduleWindow() {
        return new ScheduleWindow(12, 15, 20, 12, 27, 19);
    }
}
