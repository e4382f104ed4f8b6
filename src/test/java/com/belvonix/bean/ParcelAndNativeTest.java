/*
 * Checks three parts of the device-support code. Pose and posture Parcelables must come back
 * unchanged after a write and read through a Parcel, and callback stubs must work through their
 * binder proxies as if the callback came from another process. The library-update client must
 * extract the server app's dex only when that app's signer matches the SHA-256 pin in this app's
 * metadata. roundTrip and remote are the helpers for the first two checks. The third check moves
 * the shadow package manager through three states: no server app, a wrong signer, then the pinned
 * signer.
 */
package com.belvonix.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hvr.NLibUpdateClient;
import com.huawei.hwvrexternaldevice.DeviceInfo;
import com.huawei.hwvrexternaldevice.DeviceStateChangedCallback;
import com.huawei.hwvrexternaldevice.Posture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ParcelAndNativeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes with no flags, then rewinds to position 0 so the creator reads from the start;
     * without the rewind it would read past the written data. The copy is built before the parcel
     * is recycled.
     */
    private static <T> T roundTrip(android.os.Parcelable value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void poseAndDeviceTypesRoundTripThroughAParcel() {
        NTrackedDevicePose pose = new NTrackedDevicePose();
        pose.setPos(new NVector3(1f, 2f, 3f));
        pose.setRot(new NQuaternion(0f, 0.7071f, 0f, 0.7071f));
        pose.setVecVelocity(new NVector3(-1f, 0f, 0.5f));
        pose.setStatus(2);
        pose.setbDeviceIsConnected(true);
        NTrackedDevicePose poseCopy = roundTrip(pose, NTrackedDevicePose.CREATOR);
        // A zero delta demands exact equality, which holds because floats go through a Parcel bit
        // for bit.
        assertEquals(3f, poseCopy.getPos().getZ(), 0f);
        assertEquals(0.7071f, poseCopy.getRot().getY(), 0f);
        assertEquals(-1f, poseCopy.getVecVelocity().getX(), 0f);
        // Angular velocity was never set, so this checks that its default survives the trip as a
        // non-null vector with a zero Y.
        assertEquals(0f, poseCopy.getVecAngularVelocity().getY(), 0f);
        assertEquals(2, poseCopy.getStatus());
        assertTrue(poseCopy.isbDeviceIsConnected());

        Posture posture = new Posture();
        // Arrays of 4 and 3 floats; each copy must keep both lengths and every value.
        posture.quat = new float[]{0.1f, 0.2f, 0.3f, 0.9f};
        posture.gyro = new float[]{4f, 5f, 6f};
        Posture postureCopy = roundTrip(posture, Posture.CREATOR);
        assertArrayEquals(posture.quat, postureCopy.quat, 0f);
        assertArrayEquals(posture.gyro, postureCopy.gyro, 0f);
    }

    /** A binder from another process: no local interface, so callers get the proxy. */
    private static IBinder remote(Binder stub) {
        // Each transaction is forwarded to the stub's transact, so arguments are marshalled into a
        // Parcel by the proxy and unmarshalled by the stub, as across processes. Because
        // queryLocalInterface returns null, asInterface builds a proxy instead of handing back the
        // stub.
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void deviceStateCallbackCrossesABinderTransaction() throws RemoteException {
        List<String> heard = new ArrayList<>();
        DeviceStateChangedCallback.Stub stub = new DeviceStateChangedCallback.Stub() {
            @Override
            public void onAppendValueChanged(String keyString) {
                heard.add("append " + keyString);
            }

            @Override
            public void onAvailableStateChanged(DeviceInfo info) {
                // A null info is recorded as "state null", so the assertion below shows the proxy
                // sends null as null rather than as an empty DeviceInfo.
                heard.add(info == null ? "state null" : "state " + info.getDeviceName() + " " + info.getDeviceIdentify()
                        + " " + info.getDeviceIndex() + " " + info.getDeviceState() + " " + info.getDeviceType()
                        + " " + info.getDegreesOfFreedom());
            }
        };
        DeviceStateChangedCallback proxy = DeviceStateChangedCallback.Stub.asInterface(remote(stub));
        DeviceInfo info = new DeviceInfo();
        info.setDeviceName("controller-L");
        info.setDeviceIdentify("id-7");
        info.setDeviceIndex(1);
        info.setDeviceState(1);
        info.setDeviceType(1);
        info.setDegreesOfFreedom(6);

        proxy.onAvailableStateChanged(info);
        proxy.onAvailableStateChanged(null);
        proxy.onAppendValueChanged("{\"battery\":80}");

        // Entries arrive in call order because transact here runs onTransact synchronously on the
        // calling thread. The six values show that every DeviceInfo field crossed the transaction.
        assertEquals(List.of("state controller-L id-7 1 1 1 6", "state null", "append {\"battery\":80}"), heard);
        // For a local binder asInterface returns the stub itself, with no proxy in between.
        assertEquals(stub, DeviceStateChangedCallback.Stub.asInterface(stub));

        List<Integer> menu = new ArrayList<>();
        IMenuEventListener.Stub menuStub = new IMenuEventListener.Stub() {
            @Override
            public void onEventCallBack(int type) {
                menu.add(type);
            }
        };
        // The same check for a single-int callback: 3 arrives unchanged through the proxy.
        IMenuEventListener.Stub.asInterface(remote(menuStub)).onEventCallBack(3);
        assertEquals(List.of(3), menu);
    }

    @Test
    public void libUpdateNeedsTheTrustedServerAppAndExtractsItsDex() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No server package is installed yet, so the update fails and logs "can't find apk".
        assertFalse(new NLibUpdateClient(context).runUpdate());
        assertTrue(ShadowLog.getLogsForTag("LibUpdateCall").stream().anyMatch(l -> l.msg.equals("can't find apk")));

        // The bytes begin like a dex header but are not loadable, so extraction succeeds while
        // loading fails, as the last assertion checks.
        byte[] dex = "dex\n035\0 not a real dex".getBytes();
        File apk = folder.newFile("base.apk");
        // A minimal APK with a manifest entry and a classes.dex entry; sourceDir below points the
        // client at this file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(1);
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(dex);
        }
        PackageInfo server = new PackageInfo();
        server.packageName = "com.huawei.hvrsdkserverapp";
        server.applicationInfo = new ApplicationInfo();
        server.applicationInfo.packageName = server.packageName;
        server.applicationInfo.sourceDir = apk.getPath();
        // Signed with 0a0b0c0d, which differs from the signature whose digest is pinned below.
        server.signatures = new Signature[] {new Signature("0a0b0c0d")};
        shadowOf(context.getPackageManager()).installPackage(server);
        // The pin is the SHA-256 of the 01020304 signature's bytes as 64 lowercase hex digits.
        // BigInteger(1, ...) keeps the value positive, and %064x keeps leading zeros, so a digest
        // starting with byte 0x0f is written "0f..." and not "f...".
        byte[] trusted = MessageDigest.getInstance("SHA-256").digest(new Signature("01020304").toByteArray());
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("hvr_server_cert_sha256", String.format("%064x", new BigInteger(1, trusted)));

        // Another signer under the server app's name: its dex is not taken.
        assertFalse(new NLibUpdateClient(context).runUpdate());
        // getDir returns the private "SdkLibs" directory; the dex would be extracted there as
        // classes.dex.
        File extracted = new File(context.getDir("SdkLibs", Context.MODE_PRIVATE), "classes.dex");
        assertFalse(extracted.exists());

        // Reinstalling replaces the package, now with the pinned signer.
        server.signatures = new Signature[] {new Signature("01020304")};
        shadowOf(context.getPackageManager()).installPackage(server);
        // The result is still false: the dex is extracted, as the next line checks, but fails to
        // load.
        assertFalse(new NLibUpdateClient(context).runUpdate());
        assertArrayEquals(dex, Files.readAllBytes(extracted.toPath()));
        assertTrue(ShadowLog.getLogsForTag("LibUpdateCall").stream().anyMatch(l -> l.msg.equals("load dex fail")));
    }
}
