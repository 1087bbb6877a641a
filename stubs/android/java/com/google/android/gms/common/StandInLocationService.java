// Stand-in for the location service that Google Play services brings on a device (not a library that
// a registry serves): the location library (GoogleApiClient with LocationServices.API) connects to it
// for the settings check and the last known location. The host (the tests, the start) installs it,
// as a device would have Play services installed: Play services and the Play Store in the host's
// package manager, as the library checks for them (signed with the certificate that the library
// itself holds), and the library's connection to Play services' location service. This one finds the
// settings satisfied and hands on the host's own last known location (the newest of its location
// providers'); it answers nothing else.
package com.google.android.gms.common;

import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.GmsClientSupervisor;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;
import com.google.android.gms.internal.location.zzao;
import com.google.android.gms.internal.location.zzaq;
import com.google.android.gms.location.LocationSettingsResult;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Consumer;

public final class StandInLocationService {

    private static final String START_ACTION = "com.google.android.location.internal.GoogleLocationManagerService.START";

    private StandInLocationService() {}

    /**
     * Puts Play services and the Play Store into the host's package manager (through installPackage)
     * and hands the library this service, where it would otherwise bind to Play services.
     */
    public static void install(Context host, Consumer<PackageInfo> installPackage) throws ReflectiveOperationException {
        installPackage.accept(googleSigned(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_PACKAGE));
        installPackage.accept(googleSigned(GoogleApiAvailabilityLight.GOOGLE_PLAY_STORE_PACKAGE));
        Binder broker = binder(IGmsServiceBroker.class, "com.google.android.gms.common.internal.IGmsServiceBroker",
                (method, args) -> {
                    ((IGmsCallbacks) args[0]).onPostInitComplete(0, locationService(host), null);
                    return null;
                });
        Field supervisor = GmsClientSupervisor.class.getDeclaredField("zzdq");
        supervisor.setAccessible(true);
        supervisor.set(null, new GmsClientSupervisor() {
            @Override
            protected boolean zza(GmsClientSupervisor.zza service, ServiceConnection connection, String client) {
                if (!START_ACTION.equals(service.toString())) return false;
                new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(service.getComponentName(), broker));
                return true;
            }

            @Override
            protected void zzb(GmsClientSupervisor.zza service, ServiceConnection connection, String client) {}
        });
    }

    private static PackageInfo googleSigned(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        info.signatures = new Signature[] { new Signature(zzh.zzx[0].getBytes()) };
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    private static Binder locationService(Context host) {
        return binder(zzao.class, "com.google.android.gms.location.internal.IGoogleLocationManagerService", (method, args) -> {
            if (method.getReturnType() == Location.class) return lastKnownLocation(host);
            if (args.length > 1 && args[1] instanceof zzaq) ((zzaq) args[1]).zza(new LocationSettingsResult(Status.RESULT_SUCCESS));
            return null;
        });
    }

    private static Location lastKnownLocation(Context host) {
        LocationManager manager = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) newest = last;
        }
        return newest;
    }

    private interface Answer {
        Object answer(Method method, Object[] args) throws Exception;
    }

    /** A local binder for the library's service interface (whose methods return objects or nothing), answering by the given answer. */
    private static <T extends IInterface> Binder binder(Class<T> type, String descriptor, Answer answer) {
        Binder binder = new Binder();
        binder.attachInterface(type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            Object[] given = args == null ? new Object[0] : args;
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return proxy == given[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return descriptor;
                }
            }
            return method.getName().equals("asBinder") ? binder : answer.answer(method, given);
        })), descriptor);
        return binder;
    }
}
