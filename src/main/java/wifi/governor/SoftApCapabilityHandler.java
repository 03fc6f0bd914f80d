/*
 * Handles the capability proxy. Only the first onCapabilityChanged call does anything, and
 * capabilityReported gates it under the ApManager3 monitor. The framework's capability object is
 * copied through SoftApCapability's copy constructor, found by reflection, and the copy is passed
 * to WifiCapabilities.loadCapabilities. Every other method name returns null.
 */
package wifi.governor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SoftApCapabilityHandler implements InvocationHandler {
    public final ApManager3 manager;

    public SoftApCapabilityHandler(ApManager3 apManager) {
        this.manager = apManager;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        ApManager3 apManager = this.manager;
        if (method.getName().equals("onCapabilityChanged")) {
            synchronized (apManager) {
                if (apManager.capabilityReported) {
                    return null;
                }
                // The flag is set before the copy is tried, so a reflection failure still blocks
                // later reports; such failures are printed and swallowed.
                apManager.capabilityReported = true;
                try {
                    // Copy the framework's capability object through its copy constructor
                    Class<?> clzz = Class.forName("android.net.wifi.SoftApCapability");
                    Constructor<?> constructor = clzz.getConstructor(clzz);
                    WifiCapabilities.loadCapabilities(constructor.newInstance(args[0]));
                    return null;
                } catch (ClassNotFoundException
                        | NoSuchMethodException
                        | IllegalAccessException
                        | InstantiationException
                        | InvocationTargetException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
        return null;
    }
}
