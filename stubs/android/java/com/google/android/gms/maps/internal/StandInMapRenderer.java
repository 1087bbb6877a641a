// Stand-in for the map renderer that Google Play services brings on a device (not a library that a
// registry serves): the maps library asks it for the map of a SupportMapFragment, for camera updates
// and for marker icons. This one draws no map, only a grey area; it keeps the camera and the markers
// that the app gives it, so the app's own code around the map runs. The host (the tests, the start)
// installs it, as a device would have Play services installed.
package com.google.android.gms.maps.internal;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class StandInMapRenderer {

    private static final float BOUNDS_ZOOM = 10;

    private StandInMapRenderer() {}

    /** Hands the maps library this renderer, where it would otherwise look for Play services. */
    public static void install() throws ReflectiveOperationException {
        Field creator = zzbz.class.getDeclaredField("zzcl");
        creator.setAccessible(true);
        creator.set(null, delegate(zze.class, (method, args) -> {
            switch (method.getName()) {
                case "zzc": return mapFragment();
                // A camera update is what the camera shows afterwards (a CameraPosition, or bounds to
                // fit), and a marker icon is its bitmap: each the argument that made it.
                case "zze": return delegate(ICameraUpdateFactoryDelegate.class, StandInMapRenderer::firstArgument);
                case "zzf": return delegate(com.google.android.gms.internal.maps.zze.class, StandInMapRenderer::firstArgument);
                default: return null;
            }
        }));
    }

    private static Object firstArgument(Method method, Object[] args) {
        return ObjectWrapper.wrap(args.length > 0 ? args[0] : null);
    }

    private static IMapFragmentDelegate mapFragment() {
        IGoogleMapDelegate map = map();
        return delegate(IMapFragmentDelegate.class, (method, args) -> {
            switch (method.getName()) {
                case "onCreateView":
                    View area = new View(((LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) args[0])).getContext());
                    area.setBackgroundColor(Color.LTGRAY);
                    return ObjectWrapper.wrap(area);
                case "getMapAsync":
                    ((zzap) args[0]).zza(map);
                    return null;
                default: return null;
            }
        });
    }

    private static IGoogleMapDelegate map() {
        final CameraPosition[] camera = { CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0) };
        final int[] markers = { 0 };
        return delegate(IGoogleMapDelegate.class, (method, args) -> {
            switch (method.getName()) {
                case "getCameraPosition": return camera[0];
                case "animateCameraWithDurationAndCallback":
                    Object update = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    camera[0] = update instanceof LatLngBounds
                            ? CameraPosition.fromLatLngZoom(((LatLngBounds) update).getCenter(), BOUNDS_ZOOM)
                            : (CameraPosition) update;
                    if (args[args.length - 1] instanceof zzc) ((zzc) args[args.length - 1]).onFinish();
                    return null;
                case "addMarker": return marker("m" + markers[0]++);
                case "clear":
                    markers[0] = 0;
                    return null;
                case "getUiSettings": return delegate(IUiSettingsDelegate.class, (m, a) -> null);
                default: return null;
            }
        });
    }

    private static com.google.android.gms.internal.maps.zzt marker(String id) {
        return delegate(com.google.android.gms.internal.maps.zzt.class, (method, args) -> method.getName().equals("getId") ? id : null);
    }

    private interface Answer {
        Object answer(Method method, Object[] args) throws Exception;
    }

    /** An implementation of the library's interface that answers by method name, and with nothing (0, false, null) for the rest. */
    private static <T> T delegate(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            Object[] given = args == null ? new Object[0] : args;
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return proxy == given[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return type.getSimpleName();
                }
            }
            Object result = answer.answer(method, given);
            if (result != null || !method.getReturnType().isPrimitive()) return result;
            if (method.getReturnType() == boolean.class) return false;
            if (method.getReturnType() == void.class) return null;
            if (method.getReturnType() == float.class) return 0f;
            if (method.getReturnType() == double.class) return 0d;
            if (method.getReturnType() == long.class) return 0L;
            return 0;
        }));
    }
}
