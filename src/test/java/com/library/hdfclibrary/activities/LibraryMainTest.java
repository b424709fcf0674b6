package com.library.hdfclibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.library.hdfclibrary.common.CommonMethods;
import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.interfaces.ServiceListInterfaceCallBack;
import com.mibevo.vidyosample.MibevoSdkStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The library's API: initialising it, registering the customer, the list of services.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryMainTest extends VideoTestSupport {

    @Test
    public void initLibraryDerivesTheSocketUrlAndNeedsABaseUrl() {
        LibraryMain lib = new LibraryMain();
        assertTrue(lib.initLibrary("https://vb.bank.test/vbcms", "", "ca.crt", "/data/trust.bks"));
        assertEquals("https://vb.bank.test/vbcms/ws/vbcms?wsdl", CommonValues.WSDL);
        assertEquals("http://vb.bank.test:3000", CommonValues.socketURL);
        assertTrue(CommonValues.isClientInitialized);
        assertTrue(MibevoSdkStandIn.isLoaded("MibevoClientApp"));
        assertTrue(CommonValues.isNativeLibraryAlreadyLoaded);

        assertFalse(lib.initLibrary("  ", "", "ca.crt", "/data/trust.bks"));
        assertFalse(CommonValues.isClientInitialized);
        assertFalse(lib.initLibrary(null, "", "ca.crt", "/data/trust.bks"));
    }

    @Test
    public void registeringTheCustomerReachesTheServiceAndTheCallback() throws Exception {
        registerCustomer("Loans", "Video");

        Map<String, String> sent = standIns.bank.customers.get(CUSTOMER);
        assertEquals("Ravi", sent.get("firstName"));
        assertEquals("Kumar", sent.get("lastName"));
        assertEquals("50100012345678", sent.get("accountNo"));
        assertEquals("push-token-1", sent.get("registrationId"));
        assertEquals("ravi@example.in", sent.get("email"));
        assertEquals("9876543210", sent.get("cellPhone"));
        assertEquals("", sent.get("midName"));
        assertEquals("default", CommonValues.customerType);

        // the bank asks over the socket whether the customer can take a call
        standIns.bank.askLoginInfo(CUSTOMER);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !standIns.bank.loginInfo.isEmpty();
            }
        });
        assertEquals("yes", standIns.bank.loginInfo.get(0).get("status"));
        assertEquals(CUSTOMER, standIns.bank.loginInfo.get(0).get("userName"));
    }

    @Test
    public void registeringAgainReturnsAtOnceWhileTheOldLineWaitsForAMessage() throws Exception {
        registerCustomer("Loans", "Video");
        Thread.sleep(200); // the old line's reader is now blocked in readLine
        FutureTask<Void> again = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() {
                library.setCustomerDetailsWithHashMap(customer());
                return null;
            }
        });
        new Thread(again).start();
        again.get(2, TimeUnit.SECONDS);
    }

    @Test
    public void aMissingRequiredDetailIsRefused() {
        for (String key : new String[] {"custId", "customerFirstName", "customerLastName",
                "customerAccount", "deviceToken"}) {
            HashMap<String, String> map = customer();
            map.put(key, "");
            try {
                library.setCustomerDetailsWithHashMap(map);
                fail(key + " missing was accepted");
            } catch (NullPointerException expected) {
                assertTrue(expected.getMessage().toLowerCase().contains("missing"));
            }
        }
        assertFalse(standIns.socket.isConnected(CUSTOMER));
    }

    @Test
    public void theServiceListComesBackToItsCallback() throws Exception {
        final ArrayList<ArrayList<String>> got = new ArrayList<ArrayList<String>>();
        CommonMethods.serviceListInterfaceCallBack = new ServiceListInterfaceCallBack() {
            @Override
            public void onServiceListRetrievalCompleted(ArrayList<String> serviceList) {
                got.add(serviceList);
            }
        };
        library.getAllServiceList(host);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !got.isEmpty();
            }
        });
        assertEquals(standIns.bank.services, got.get(0));
        assertEquals(standIns.bank.services, CommonValues.categoryList);
    }
}
