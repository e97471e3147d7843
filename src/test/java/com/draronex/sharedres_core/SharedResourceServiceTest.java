/*
 * Runs ResApplicant clients against SharedResourceService inside one process. Robolectric builds
 * the service, and its binder is registered with the shadow application for the service intent, so
 * bind connects locally once the main looper is idled. Return codes seen here are 0 for success
 * and 2 when another applicant holds the resource or the applicant is not connected. Events
 * broadcast through the server reach other applicants' listeners. The tests also check that a
 * listener leaving during dispatch, or a dead remote client, does not stop the others from hearing
 * an event.
 */
package com.draronex.sharedres_core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;

import com.draronex.sharedres_core.server.ResServerImpl;
import com.draronex.sharedres_core.server.SharedResourceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedResourceServiceTest {

    @Test
    public void applicantsShareTheBluetoothResourceThroughTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow returns this binder only to a bindService call whose intent matches this
        // action and package.
        Intent intent = new Intent("com.draronex.service.SHARED_RES").setPackage(app.getPackageName());
        SharedResourceService service = Robolectric.buildService(SharedResourceService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SharedResourceService.class), binder);

        ResApplicant first = new ResApplicant(app);
        ResApplicant second = new ResApplicant(app);
        Heard heard = new Heard();
        second.addEventListener(heard);
        assertTrue(first.bind());
        assertTrue(second.bind());
        // The connection callback is posted to the main looper, so it must be idled before either
        // applicant can make calls.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(0, first.registerResource(Resources.RESOURCE_BLUETOOTH, 1));
        assertEquals(0, first.lockResource(Resources.RESOURCE_BLUETOOTH, 60000));
        // The 60000 timeout does not help the second applicant while the first holds the lock; the
        // call returns 2 at once.
        assertEquals("held by the first applicant", 2, second.lockResource(Resources.RESOURCE_BLUETOOTH, 60000));

        assertEquals(0, first.unlockResource(Resources.RESOURCE_BLUETOOTH));
        // The second applicant's listener records the event as type, event and extra joined by
        // colons, which is the expected string below.
        assertEquals(0, first.broadcastEvent(Resources.RESOURCE_BLUETOOTH, Events.EVENT_RESOURCE_UNLOCKED, "free"));
        // After the unlock, the second applicant gets the lock.
        assertEquals(0, second.lockResource(Resources.RESOURCE_BLUETOOTH, 60000));
        assertEquals("[2021:101:free]", heard.events.toString());
    }

    /** Records each event it hears; removes itself from its applicant on its first one if told to. */
    static class Heard implements IResApplicantEventHandler {
        final List<String> events = new ArrayList<>();
        ResApplicant leave;

        @Override
        public void onResServerEvent(String eventFrom, int type, int event, String extra) {
            events.add(type + ":" + event + ":" + extra);
            if (leave != null) {
                leave.removeEventListener(this);
            }
        }

        @Override
        public void onResServiceConnected(IResServer service) {
        }

        @Override
        public void onResServiceDeath(ComponentName name) {
        }

        @Override
        public void onResServiceDisconnected(ComponentName name) {
        }
    }

    @Test
    public void everyListenerHearsAnEventThatOneOfThemLeavesOn() throws Exception {
        ResApplicant applicant = new ResApplicant(RuntimeEnvironment.getApplication());
        Heard leaving = new Heard();
        leaving.leave = applicant;
        Heard staying = new Heard();
        applicant.addEventListener(leaving);
        applicant.addEventListener(staying);
        // Delivers an event straight to the applicant, as the server's callback would, so no
        // binding is needed. The staying listener still hears it although the leaving one removes
        // itself during dispatch.
        applicant.onResServerEvent("other", Resources.RESOURCE_BLUETOOTH, Events.EVENT_RESOURCE_UNLOCKED, "free");
        assertEquals("[2021:101:free]", staying.events.toString());
    }

    @Test
    public void aDeadClientDoesNotStopTheEventReachingTheOthers() throws Exception {
        ResServerImpl server = new ResServerImpl();
        // This applicant throws DeadObjectException on every callback, which is what a call into a
        // dead remote process raises.
        server.registerApplicant("a", new IResApplicant.Stub() {
            @Override
            public void onResServerEvent(String eventFrom, int type, int event, String extra) throws RemoteException {
                throw new DeadObjectException();
            }
        });
        Heard b = new Heard();
        // ResApplicantProxy wraps a local handler as an IResApplicant so the server can call it
        // directly.
        server.registerApplicant("b", new ResApplicantProxy(b));
        // The event comes from "c", so both registered applicants are targets, and b still
        // receives it after a's callback throws.
        server.broadcastEvent("c", Resources.RESOURCE_BLUETOOTH, Events.EVENT_RESOURCE_UNLOCKED, "free");
        assertEquals("[2021:101:free]", b.events.toString());
    }

    @Test
    public void anApplicantUnboundBeforeItsConnectionNeverConnects() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.draronex.service.SHARED_RES").setPackage(app.getPackageName());
        SharedResourceService service = Robolectric.buildService(SharedResourceService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SharedResourceService.class), service.onBind(intent));

        ResApplicant applicant = new ResApplicant(app);
        // bind returns true because the request was accepted. unbind then runs before the looper
        // is idled, so the connection is never delivered and registerResource reports 2.
        assertTrue(applicant.bind());
        applicant.unbind();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("not connected", 2, applicant.registerResource(Resources.RESOURCE_BLUETOOTH, 1));
    }
}
