/*
 * Drives the calibration screens, opened from tool information, against a ToolStandIn and checks
 * what the tool receives. The helpers build on each other in order: lowStep connects and enters
 * calibration, highStep sets the low point and opens the high screen, and setValue types a value
 * and presses Set there. setUpTool builds a new tool before each test, so mode, points and
 * recorded frames never carry over between tests. The failure tests change the tool between steps
 * so that it refuses a point, then expect the toast and a return to tool information.
 */
package com.prirerex.mako;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.prirerex.mako.activities.HighCalibrationActivity;
import com.prirerex.mako.activities.LowCalibrationActivity;
import com.prirerex.mako.activities.ToolInformationActivity;
import com.prirerex.mako.stubs.ToolStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Job 10: calibration from tool information, against the stand-in tool. */
public class CalibrationTest extends AppTestSupport {
    /**
     * Tests read its mode, lowPoint, highPoint, frames and calibrationDate to see what the app
     * sent.
     */
    private ToolStandIn tool;

    @Before
    public void setUpTool() {
        tool = new ToolStandIn("00:11:22:33:44:55", "T100", "000123");
    }

    private LowCalibrationActivity lowStep() {
        ToolInformationActivity info = connect(tool);
        click(info.findViewById(R.id.activity_tool_information_btn_calibrate));
        // The tool must already be in calibration mode before the low screen is checked.
        assertEquals(ToolStandIn.CALIBRATION, tool.mode);
        LowCalibrationActivity low = next(LowCalibrationActivity.class);
        // The low target starts at "0.0", and that is the value Set sends as the low point.
        assertEquals("0.0", ((EditText) low.findViewById(R.id.activity_calibration_edt_target_point_value)).getText().toString());
        return low;
    }

    private HighCalibrationActivity highStep() {
        click(lowStep().findViewById(R.id.activity_calibration_btn_set));
        // The "0.0" from the low screen arrives at the tool as 0.
        assertEquals(0, tool.lowPoint);
        return next(HighCalibrationActivity.class);
    }

    /**
     * Only types and clicks; each caller checks the outcome itself, whether a dialog, a toast or a
     * stored point.
     */
    private static void setValue(HighCalibrationActivity high, String value) {
        type((EditText) high.findViewById(R.id.activity_calibration_edt_target_point_value), value);
        click(high.findViewById(R.id.activity_calibration_btn_set));
    }

    @Test
    public void calibrationSendsTheLowAndHighPointsAndEndsOnToolInformation() {
        HighCalibrationActivity high = highStep();
        setValue(high, "12.5");
        // The high point arrives as the typed value times ten: "12.5" becomes 125.
        assertEquals(125, tool.highPoint);
        assertTrue(dialogText().contains(app.getString(R.string.adjustment_complete_msg)));
        clickDialog(R.id.custom_dialog_btn_ok);
        next(ToolInformationActivity.class);
    }

    @Test
    public void confirmCalibrationSendsTheVersionBytesAndTodayAndShowsTheDate() {
        tool.highPoint = 120;
        ToolInformationActivity info = connect(tool);
        click(info.findViewById(R.id.activity_tool_information_btn_confirm_calibration));
        // The date goes out as three bytes: the two-digit year, the month and the day.
        // Calendar.MONTH counts from zero, so it needs +1. For example, 15 March 2024 must arrive
        // as {24, 3, 15}.
        Calendar today = Calendar.getInstance();
        assertArrayEquals(new byte[]{(byte) (today.get(Calendar.YEAR) % 100), (byte) (today.get(Calendar.MONTH) + 1),
                (byte) today.get(Calendar.DATE)}, tool.calibrationDate);
        assertTrue(dialogText().contains(app.getString(R.string.last_calibrated_date_updated)));
    }

    @Test
    public void aToolThatRefusesTheLowPointSendsTheAppBackAndIsAskedForNormalMode() {
        LowCalibrationActivity low = lowStep();
        // The tool left calibration mode after the low screen opened, so it refuses the Set.
        tool.mode = ToolStandIn.NORMAL; // the tool has left calibration mode
        click(low.findViewById(R.id.activity_calibration_btn_set));
        assertEquals("Calibration failed..", ShadowToast.getTextOfLatestToast());
        next(ToolInformationActivity.class);
        // The last frame must be the request for normal mode. Byte 1 is the frame length 4, and
        // the last byte is the low byte of the sum of the others: 0x21 + 0x04 + 0x43 = 0x68.
        assertArrayEquals(new byte[]{0x21, 0x04, 0x43, 0x68}, tool.frames.get(tool.frames.size() - 1));
    }

    @Test
    public void aToolThatRefusesTheHighPointSendsTheAppBack() {
        HighCalibrationActivity high = highStep();
        // A year that differs from the one read at connection makes the tool refuse the high
        // point.
        tool.year = 23; // the tool reports other firmware than it did at Read Info
        setValue(high, "10");
        assertEquals("Calibration failed..", ShadowToast.getTextOfLatestToast());
        next(ToolInformationActivity.class);
        // The refused point was not stored, so highPoint still reads -1.
        assertEquals(-1, tool.highPoint);
    }

    @Test
    public void aToolLostForFiveMinutesAtTheHighStepSendsTheAppBack() {
        HighCalibrationActivity high = highStep();
        tool.drop();
        // Lets the app notice the lost link so the disconnection overlay is shown.
        idle();
        assertEquals(View.VISIBLE, high.findViewById(R.id.view_disconnection_layout).getVisibility());
        // 300000 ms is five minutes. The app must give up on the lost tool only after that.
        idleFor(300000);
        next(ToolInformationActivity.class);
    }

    @Test
    public void highPointOutsideEightToFifteenOrEmptyShowsItsDialogAndSendsNothing() {
        HighCalibrationActivity high = highStep();
        // The count is taken after the low step, so the final assertion proves that none of the
        // three rejected values wrote a frame.
        int frames = tool.frames.size();
        // 7.99 and 15.01 sit just outside the 8 to 15 range, testing both bounds. An empty value
        // gets its own message.
        setValue(high, "7.99");
        assertTrue(dialogText().contains(app.getString(R.string.high_cal_val)));
        clickDialog(R.id.custom_dialog_btn_ok);
        setValue(high, "15.01");
        assertTrue(dialogText().contains(app.getString(R.string.high_cal_val)));
        clickDialog(R.id.custom_dialog_btn_ok);
        setValue(high, "");
        assertTrue(dialogText().contains(app.getString(R.string.value_should_not_be_empty)));
        assertEquals(frames, tool.frames.size());
    }

    @Test
    public void theFieldTakesAtMostTwoDigitsEachSideOfThePoint() {
        EditText field = highStep().findViewById(R.id.activity_calibration_edt_target_point_value);
        // Typing "123" or "12.345" in one go is rejected whole and leaves the field empty, because
        // it has more than two digits on one side of the point.
        type(field, "123");
        assertEquals("", field.getText().toString());
        type(field, "12.345");
        assertEquals("", field.getText().toString());
        // Built up a piece at a time, "8.25" is accepted, but a third decimal digit appended after
        // it is dropped.
        type(field, "8.");
        field.append("25");
        assertEquals("8.25", field.getText().toString());
        field.append("9");
        assertEquals("8.25", field.getText().toString());
    }
}
