package com.library.tmpprobe;

import com.library.hdfclibrary.ssl.EncryptDecrypt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        long t0 = System.nanoTime();
        EncryptDecrypt ed = new EncryptDecrypt();
        long t1 = System.nanoTime();
        for (int i = 0; i < 10; i++) ed.encrypt("hello" + i);
        long t2 = System.nanoTime();
        System.out.println("PROBE init " + (t1 - t0) / 1000000 + " ms, 10 encrypts " + (t2 - t1) / 1000000 + " ms");
        System.out.println("PROBE release " + android.os.Build.VERSION.RELEASE + " providers " + java.util.Arrays.toString(java.security.Security.getProviders()));
    }
}
