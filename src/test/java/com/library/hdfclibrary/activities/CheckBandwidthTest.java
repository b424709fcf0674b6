package com.library.hdfclibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.library.hdfclibrary.common.CommonValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The bandwidth check: the download from the bank's stand-in, the speed and its rating.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckBandwidthTest extends VideoTestSupport {

    @Test
    public void theCheckDownloadsAndRatesTheSpeed() throws Exception {
        standIns.bank.speedTestBytes = 2 * 1024 * 1024;
        final CheckBandwidth a = Robolectric.buildActivity(CheckBandwidth.class).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonValues.checkBandWidthComplete == 1;
            }
        });
        // a local download is fast: the best rating, and the speed shown is the one rated
        assertTrue(a.flagspeed > 300);
        assertEquals(a.flagspeed, Double.parseDouble(a.mTxtSpeed.getText().toString()), 0.001);
        assertTrue(a.errormessage.getText().toString().contains("very good"));
    }

    @Test
    public void aRetestDuringTheCheckLeavesTheScreenFreeAndStartsAgainTwoSecondsLater() throws Exception {
        standIns.bank.speedTestBytes = 2000 * 1024 * 1024; // still downloading when Retest is tapped
        CheckBandwidth a = Robolectric.buildActivity(CheckBandwidth.class).setup().get();
        Thread first = a.speed;
        assertTrue(first.isAlive());
        standIns.bank.speedTestBytes = 1024 * 1024;

        long tapped = System.nanoTime();
        a.Done.performClick();
        assertTrue(System.nanoTime() - tapped < TimeUnit.SECONDS.toNanos(1));
        first.join(5000);
        assertFalse(first.isAlive());
        assertEquals(Thread.State.NEW, a.speed.getState());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotEquals(Thread.State.NEW, a.speed.getState());
    }

    @Test
    public void aSpeedJustOverABoundaryStillGetsARating() throws Exception {
        CommonValues.WSDL = null; // no download: only the messages below
        CheckBandwidth a = Robolectric.buildActivity(CheckBandwidth.class).setup().get();
        ShadowLooper.idleMainLooper();
        a.speed.join(5000);
        ShadowLooper.idleMainLooper();

        // 103 bytes in 1 ms: 100.59 Kb/s
        CheckBandwidth.SpeedInfo info = a.calculate(1, 103);
        a.mHandler.sendMessage(Message.obtain(a.mHandler, 0, info));
        a.mHandler.sendMessage(Message.obtain(a.mHandler, 2, info));
        ShadowLooper.idleMainLooper();

        assertEquals("100.59", a.mTxtSpeed.getText().toString());
        assertTrue(a.errormessage.getText().toString().contains("seems to be ok"));
    }
}
