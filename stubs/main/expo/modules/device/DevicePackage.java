// Stand-in for the Expo host's DevicePackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.device;

public class DevicePackage implements org.unimodules.core.interfaces.Package {
}
