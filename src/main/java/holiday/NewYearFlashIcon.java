/*
 * Supplies the New Year variant of HolidayFlashIcon: a fully qualified target class name string,
 * an EnableConfig read from "common_holiday" with key "new_year_enable", and a ScheduleWindow
 * built from six fixed integers.
 */
package holiday;

import db.EnableConfig;
import db.HolidayFlashIcon;
import db.ScheduleWindow;

public final class NewYearFlashIcon extends HolidayFlashIcon {

    @Override
    public String getTargetClassName() {
        return "com.bratelio.sticker.moudle.flash.FlashActivityIconHolidayNewYear";
    }

    @Override
    public EnableConfig getEnableConfig() {
        return new EnableConfig("common_holiday", "new_year_enable");
    }

    @Override
    public ScheduleWindow getScheduleWindow() {
        return new ScheduleWindow(12, 27, 20, 1, 5, 22);
    }
}
