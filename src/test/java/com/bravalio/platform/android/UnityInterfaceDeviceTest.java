package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Configuration;

import com.unity3d.player.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class UnityInterfaceDeviceTest {

    // U11: Unity's synchronous device queries answer from this machine.
    @Test
    public void deviceQueriesAnswerFromThisMachine() throws Exception {
        UnityHost.launch();
        assertEquals("=> testtest", UnityHost.command("UnityInterface.testReturn {}"));
        assertEquals("=> " + (TimeZone.getDefault().inDaylightTime(new Date()) ? 1 : 0),
                UnityHost.command("UnityInterface.isDaylightSavingTime {}"));
        long memTotalKb = 0;
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemTotal")) {
                memTotalKb = Long.parseLong(line.replaceAll("[^0-9]", ""));
            }
        }
        assertEquals("=> " + memTotalKb / 1024, UnityHost.command("UnityInterface.getSystemTotalMemory {}"));
        assertEquals("=> " + Configuration.ORIENTATION_LANDSCAPE, UnityHost.command("UnityInterface.getOrientation {}"));
        assertEquals("=> 0", UnityHost.command("UnityInterface.isGooglePlayGamesOnPC {}"));
    }

    // U12: the CPU check answers with this machine's CPU type (x86 runs Android only as an emulator).
    @Test
    public void cpuCheckAnswersMachineCpuType() throws Exception {
        UnityHost.launch();
        String arch = System.getProperty("os.arch");
        boolean x86 = arch.contains("86") || arch.contains("amd64");
        Constant.CPUType = "";
        UnityHost.command("UnityInterface.checkCpuType {}");
        assertNotNull(UnityHost.waitForMessage("\"checkCpuTypeCallback\",\"params\":{\"result\":\"" + (x86 ? "X86" : "ARM") + "\"}", 5000));
        assertEquals("=> " + (x86 ? 1 : 0), UnityHost.command("UnityInterface.isEmulator {}"));
    }
}
