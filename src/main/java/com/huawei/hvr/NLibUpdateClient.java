/*
 * Finds the installed APK of the package named by LIB_PACKAGE_NAME, checks its signing certificate
 * against a SHA-256 digest from this app's manifest meta-data, copies its classes.dex into the
 * private SdkLibs directory and runs a class from that dex in this process. runUpdate drives the
 * whole path: getAppPath (with getAppPathBack as fallback and isSignedByServer as gate) sets
 * mApkPath, unzipApk reads that field, and then call loads the dex. The static methods pass
 * events, objects and library paths to native code.
 */
package com.huawei.hvr;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NLibUpdateClient {
    private Context mContext;

    private static final String LOG_TAG = "LibUpdateCall";

    private static final String LIB_PACKAGE_NAME = "com.huawei.hvrsdkserverapp";

    private static final String DEX_CLASS_NAME = "com.huawei.hvr.LibUpdate";
    private static final String DEX_METHOD_NAME = "updateAndLoad";

    private static final String DEX_NAME = "classes.dex";

    // Manifest meta-data: SHA-256 (hex) of the certificate that signs the server app. Its dex runs
    // in this app, so an APK that no such certificate signs is not used.
    private static final String SERVER_CERT_META_DATA = "hvr_server_cert_sha256";

    /**
     * Private app directory SdkLibs, which getDir creates if it is absent; the extracted dex is
     * written here.
     */
    private String mLibDirPath;
    /**
     * Set by runUpdate before unzipApk reads it; stays null until a server APK is found.
     */
    private String mApkPath;

    public NLibUpdateClient(Context context) {
        mContext = context;
        mLibDirPath = mContext.getDir("SdkLibs", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static void NotifyEvent(int i, long j1, long j2) {
        setEvent(i, j1, j2);
    }

    /**
     * Loads dexPath with the app's class loader as parent, builds DEX_CLASS_NAME through its
     * public Context constructor and invokes its no-argument DEX_METHOD_NAME. Any failure returns
     * false, including an exception thrown inside that method, which arrives wrapped as
     * InvocationTargetException.
     */
    private boolean call(String dexPath) {
        // Optimized output goes to the cache dir; null means no extra native library path.
        DexClassLoader classLoader = new DexClassLoader(dexPath, mContext.getCacheDir().getAbsolutePath(), null, mContext.getClassLoader());

        try {
            Class<?> dexClass = null;
            Log.d(LOG_TAG, "call:1 " );
            dexClass = classLoader.loadClass(DEX_CLASS_NAME);
            Log.d(LOG_TAG, "call: 2" );
            Constructor<?> ctor = dexClass.getConstructor(Context.class);
            Log.d(LOG_TAG, "call: 3" );
            Object dexObject = ctor.newInstance(mContext);
            Log.d(LOG_TAG, "call: 4" );
            Method update = dexClass.getDeclaredMethod(DEX_METHOD_NAME);
            Log.d(LOG_TAG, "call: 5" );
            // getDeclaredMethod can return a non-public method, so access is opened before
            // invoking.
            update.setAccessible(true);
            update.invoke(dexObject);
            Log.d(LOG_TAG, "call: 6" );
        } catch (Exception e) {
            Log.d(LOG_TAG, "call: Exception" );
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the server APK path only when isSignedByServer accepts it. Returns null if the
     * package is neither listed nor found on disk, or if it fails that check.
     */
    private String getAppPath(String appName) {
        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> allAppInfos = pm.getInstalledApplications(PackageManager.GET_SIGNATURES);
        String path = null;
        for (ApplicationInfo info : allAppInfos) {
            if (info.packageName.equals(appName)) {
                path = info.sourceDir;
                break;
            }
        }
        if (path == null) {
            Log.w(LOG_TAG, "can not find server app ,try another way");
            path = getAppPathBack(appName);
        }
        // The signature check parses the APK file at path itself, so paths found by the fallback
        // scan are checked too.
        if (path != null && !isSignedByServer(pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES))) {
            Log.e(LOG_TAG, "server app is not signed by the trusted certificate");
            return null;
        }
        return path;
    }

    /**
     * Accepts only when every signer certificate's SHA-256 hex equals the manifest value. One
     * mismatch or no signers gives false, and so does a missing value. Missing meta-data also
     * gives false: the null metaData throws and lands in the catch.
     */
    private boolean isSignedByServer(PackageInfo info) {
        try {
            String trusted = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(SERVER_CERT_META_DATA);
            if (info == null || info.signatures == null || info.signatures.length == 0 || trusted == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                // %064x keeps leading zeros, e.g. a digest starting with byte 0x0a yields a
                // 64-char string starting "0a"; the compare ignores case.
                if (!String.format("%064x", new BigInteger(1, digest)).equalsIgnoreCase(trusted)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Probes /data/app/<package>-0/base.apk through -4/base.apk and returns the first that exists.
     */
    private String getAppPathBack(String appName) {
        final String baseDir = "/data/app/";
        for (int i = 0; i < 5; i++) {
            String path = baseDir + appName + "-" + i + "/base.apk";
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    /**
     * Forwards to native setClass; exceptions are printed, not rethrown.
     */
    public static void loadClass(int i, Object clazz) {
        try {
            setClass(i, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * UnsatisfiedLinkError is an Error, not an Exception, so it is named in the catch for a
     * missing or unloadable library.
     */
    public static void loadSo(String soPath) {
        try {
            System.load(soPath);
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves name against dir and returns the canonical path only when it starts with dir's
     * canonical path, e.g. "a/../../x" under /d resolves to /x and throws.
     */
    private static String sanitizeFileName(String name, String dir) throws IOException {
        File f = new File(dir, name);
        String canonicalPath = f.getCanonicalPath();

        File dirObj = new File(dir);
        if (canonicalPath.startsWith(dirObj.getCanonicalPath())) {
            return canonicalPath;
        } else {
            throw new IllegalStateException("File is outside extraction target directory.");
        }
    }

    /**
     * Streams the APK as a zip and writes each entry whose path ends with dexName to
     * dexDir/dexName; each match overwrites the last, so the last matching entry wins, while
     * "classes2.dex" does not match "classes.dex". An error on one entry is printed and the scan
     * moves on. An error opening the APK ends the scan, and the caller sees either failure only as
     * a missing output file.
     */
    private void unzipApk(String dexName, String dexDir) {
        try (FileInputStream fis = new FileInputStream(mApkPath);
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    String entryPath = entry.getName();
                    validateFileName(entryPath, "../");
                    // With "." as dir, the entry is resolved against the process working
                    // directory.
                    String canonicalPath = sanitizeFileName(entryPath, ".");

                    if (canonicalPath.endsWith(dexName) ) {
                        int bufferSize = 4096;
                        int byteCount;
                        byte[] buffer = new byte[bufferSize];

                        String dexPath = dexDir + "/" + dexName;
                        validateFileName(dexPath, "../");
                        sanitizeFileName(dexPath, ".");

                        try (FileOutputStream fos = new FileOutputStream(new File(dexPath));
                             BufferedOutputStream bos = new BufferedOutputStream(fos, bufferSize)) {
                            // zis.read returns -1 at the end of the current entry, not of the
                            // whole zip, so only this entry's bytes are copied.
                            while ((byteCount = zis.read(buffer, 0, bufferSize)) != -1) {
                                bos.write(buffer, 0, byteCount);
                            }
                            bos.flush();
                        } catch (IOException e) {
                            // A partly written dex must not be loaded.
                            new File(dexPath).delete();
                            throw e;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws when fileName contains forbidden anywhere, so a name such as "a../b" is rejected too.
     */
    private static void validateFileName(String fileName, String forbidden) {
        if (fileName.contains(forbidden)) {
            throw new IllegalStateException("File is outside extraction target directory.");
        }
    }

    /**
     * Runs the full sequence and returns true only if three things hold: the server APK is found
     * and passes the signature check, a fresh dex is extracted, and its entry method returns
     * without throwing.
     */
    public boolean runUpdate() {
        mApkPath = getAppPath(LIB_PACKAGE_NAME);
        if (mApkPath == null) {
            Log.e(LOG_TAG, "can't find apk");
            return false;
        } else {
            Log.i(LOG_TAG, "get server apkpath ok");
        }

        String dexPath = mLibDirPath + "/" + DEX_NAME;
        // A dex left by an earlier run must not stand in for one that fails to extract now.
        new File(dexPath).delete();
        unzipApk(DEX_NAME, mLibDirPath);
        Log.d(LOG_TAG, "runUpdate: " + dexPath);
        if (!new File(dexPath).exists()) {
            Log.e(LOG_TAG, "can't get dex");
            return false;
        }
        Log.d(LOG_TAG, "before call: " + dexPath);
        if (!call(dexPath)) {
            Log.e(LOG_TAG, "load dex fail");
            return false;
        }
        Log.d(LOG_TAG, "sucess call: " + dexPath);
        return true;
    }

    /**
     * Implemented in native code; reached from NotifyEvent and loadClass.
     */
    private static native void setEvent(int i, long j1, long j2);

    private static native void setClass(int i, Object clazz);
}
